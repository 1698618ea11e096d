package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class Compat {
    /**
     * API 33+: a receiver must say whether others may reach it; the download manager's
     * broadcast comes from the system.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}

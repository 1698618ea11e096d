/*
 * Sends a cancel button's click to the static UpdateManager handler chosen by index: 3 goes to
 * onInstallPermissionCancel, and any other value goes to onNewVersionCancel.
 */
package unnamed;

import android.content.DialogInterface;

import com.seltedex.center.update.UpdateManager;

/**
 * UpdateManager's cancel buttons, by index: 3 install-permission cancel, 4 new-version cancel.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    private final int index;

    public DismissListener(int index) {
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (index == 3) {
            UpdateManager.onInstallPermissionCancel(dialog, which);
        } else {
            UpdateManager.onNewVersionCancel(dialog, which);
        }
    }
}

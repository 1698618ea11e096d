/*
 * Reads the download id from the broadcast, using -1 when it is absent, and acts only when the id
 * equals the manager's downloadId. It stops progress polling first, then lets the manager handle
 * the finished download. Broadcasts for other downloads are ignored.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltedex.center.update.UpdateManager;

/**
 * Hands the completion of UpdateManager's own download to it.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    private final UpdateManager manager;

    public DownloadCompleteReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != -1 && id == manager.downloadId) {
            manager.stopProgressMonitoring();
            manager.handleDownloadComplete();
        }
    }
}

package unnamed;

import com.seltedex.center.update.UpdateManager;

/**
 * Polls the download's progress every PROGRESS_UPDATE_INTERVAL until stopProgressMonitoring
 * removes it.
 */
public final class ProgressRunnable implements Runnable {
    private final UpdateManager manager;

    public ProgressRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Posted before the query, so a query that stops monitoring also removes the next run.
        manager.progressHandler.postDelayed(this, UpdateManager.PROGRESS_UPDATE_INTERVAL);
        manager.queryDownloadProgress();
    }
}

/*
 * Holds the manager and APK path given at construction, and passes them with the click to
 * UpdateManager.onForceInstallConfirm.
 */
package unnamed;

import android.content.DialogInterface;

import com.seltedex.center.update.UpdateManager;

/**
 * The forced-install dialog's install button.
 */
public final class ForceInstallListener implements DialogInterface.OnClickListener {
    private final UpdateManager manager;
    private final String apkPath;

    public ForceInstallListener(UpdateManager manager, String apkPath) {
        this.manager = manager;
        this.apkPath = apkPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateManager.onForceInstallConfirm(manager, apkPath, dialog, which);
    }
}

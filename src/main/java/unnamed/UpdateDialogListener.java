/*
 * Lets one listener class serve several dialog buttons: the index fixed at construction picks
 * which static UpdateManager handler receives the click, along with the manager. Indexes 0 to 2
 * each have their own handler, and any other value, not only 3, falls through to
 * onNewVersionConfirm.
 */
package unnamed;

import android.content.DialogInterface;

import com.seltedex.center.update.UpdateManager;

/**
 * UpdateManager's dialog buttons, by index: 0 install-permission settings, 1 forced-install exit,
 * 2 download in the background, 3 new-version confirm.
 */
public final class UpdateDialogListener implements DialogInterface.OnClickListener {
    private final UpdateManager manager;
    private final int index;

    public UpdateDialogListener(UpdateManager manager, int index) {
        this.manager = manager;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                UpdateManager.onInstallPermissionSettings(manager, dialog, which);
                break;
            case 1:
                UpdateManager.onForceInstallExit(manager, dialog, which);
                break;
            case 2:
                UpdateManager.onProgressBackground(manager, dialog, which);
                break;
            default:
                UpdateManager.onNewVersionConfirm(manager, dialog, which);
                break;
        }
    }
}

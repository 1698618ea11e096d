/*
 * Follows an APK download from DownloadUtils through to installation. The file is named by the
 * URL's MD5 and saved in the app's external downloads folder. A successful completion broadcast
 * opens InstallActivity with that path. InstallActivity first requests permission to install from
 * unknown sources, then starts the install once the result returns with the permission granted,
 * and finishes. A failed download shows an error toast.
 */
package com.seltedex.center.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.seltedex.center.R;
import com.seltedex.center.TestSupport;
import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    private static final String URL = "https://gamecenter.example/download/center-1.2.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates a download, sets its request's status in the shadow DownloadManager, broadcasts
     * completion for its id, and idles the main looper so the receiver runs.
     */
    private ShadowRequest finish(String url, int status) {
        DownloadUtils download = new DownloadUtils(app, url, "game");
        ShadowRequest request = shadowOf(shadowOf(download.getDownloadManager()).getRequest(download.getDownloadId()));
        request.setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getDownloadId()));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void downloadOpensInstallActivityWhichInstallsOnReturnAndFailureToasts() {
        TestSupport.resetSingletons();
        // Install permission starts out denied, so InstallActivity has to ask for it.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        ShadowRequest request = finish(URL, DownloadManager.STATUS_SUCCESSFUL);
        // Expected file: MD5Encode of the URL with an empty second argument, plus ".apk".
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Utils.MD5Encode(URL, "") + ".apk");
        assertEquals(apk.getPath(), request.getDestination().getPath());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(apk.getAbsolutePath(), next.getStringExtra(CommParams.START_INSTALL_FILE_PATH));
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class, next).setup().get();
        ShadowActivity.IntentForResult permission = shadowOf(install).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.intent.getAction());
        // Permission is granted before the result is delivered, so the returned result leads
        // straight to the install intent that UpdateManagerTest.assertInstall checks.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(install).receiveResult(permission.intent, Activity.RESULT_OK, null);
        UpdateManagerTest.assertInstall(shadowOf(app).getNextStartedActivity(), "download", apk);
        assertTrue(install.isFinishing());
        // A different URL yields a new download; its failed status leads to the error toast.
        finish(URL + "?2", DownloadManager.STATUS_FAILED);
        assertEquals(app.getString(R.string.update_download_error_str), ShadowToast.getTextOfLatestToast());
    }
}

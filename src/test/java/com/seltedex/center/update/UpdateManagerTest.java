/*
 * Drives MainActivity's update flow under Robolectric: a local HTTPS portal from TestSupport, or a
 * direct checkUpdate call, offers a version. The tests then click the dialogs' buttons and move
 * the download along by editing the shadow DownloadManager request that downloadId names. Each
 * poll advances the paused main looper so the progress runnable reads that request, and the
 * completion broadcast the system would send is sent by hand. Checks cover install and settings
 * intents, toasts, the notification and the completion receiver. Edits to config must come before
 * startWithPortal, because the portal reads them when it starts.
 */
package com.seltedex.center.update;

import static android.app.DownloadManager.*;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltedex.center.R;
import com.seltedex.center.TestSupport;
import com.seltedex.center.module.main.MainActivity;
import com.seltedex.center.vo.UpdateVO;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import unnamed.UrlUtil;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * The same Application the activity runs in, so shadows of its services, started activities
     * and receivers are what the code under test touched.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never start the portal, which is why tearDown checks it.
     */
    private HttpsServer portal;
    private ActivityController<MainActivity> controller;
    private Properties config;

    @Before
    public void setUp() throws Exception {
        // Runs before each activity is built, because the singletons would otherwise keep the
        // previous test's Application and folders.
        TestSupport.resetSingletons();
        // Reloaded for every test, so a setProperty in one test does not reach the next.
        config = TestSupport.portalConfig();
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once and frees port 443 for the next test's portal.
        if (portal != null) portal.stop(0);
    }

    static void assertInstall(Intent intent, String folder, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.seltedex.center.fileprovider/" + folder + "/" + apk.getName(), intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    private void startWithPortal() throws Exception {
        portal = TestSupport.startPortal(config);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The check goes over the network, so the main looper is pumped until the prompt shows,
        // for at most ten seconds.
        TestSupport.idleUntil(() -> dialog() != null && dialog().isShowing());
    }

    private UpdateManager manager() {
        // Read through reflection from MainActivity's private field, so the test sees the instance
        // that holds downloadId.
        return ReflectionHelpers.getField(controller.get(), "mUpdateManager");
    }

    private AlertDialog dialog() {
        // Gives the dialog shown most recently, or null before any dialog. The progress dialog
        // therefore replaces the prompt once a download starts.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int which) {
        dialog().getButton(which).performClick();
        // Runs what the click posted to the main looper before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowRequest request() {
        // Looked up again on every call by the manager's current downloadId, so it only works
        // after a download has been enqueued.
        return shadowOf(shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequest(manager().downloadId));
    }

    /** Sets the download's state and lets the progress runnable poll it once. */
    private void poll(int status, long bytes, long total) {
        request().setStatus(status);
        request().setBytesSoFar(bytes);
        request().setTotalSize(total);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Writes the APK where the download put it and sends the system's completion broadcast. */
    private File complete(long id) throws Exception {
        File apk = new File(request().getDestination().getPath());
        // Gives the file one byte. A successful download with zero bytes is reported as an error
        // in the third test.
        Files.write(apk.toPath(), new byte[]{1});
        request().setStatus(STATUS_SUCCESSFUL);
        request().setBytesSoFar(1);
        // Takes the id from the caller so that a broadcast for another download can be sent as
        // well.
        app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return apk;
    }

    private Intent started() {
        // Returns the next started activity and removes it from the queue. Returns null if nothing
        // has started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerVersionFromPortalDownloadsWithProgressAndInstalls() throws Exception {
        startWithPortal();
        assertTrue(shadowOf(dialog()).isCancelable());
        assertEquals(View.VISIBLE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
        click(BUTTON_POSITIVE);
        String url = config.getProperty("update.downUrl");
        assertEquals(url, request().getUri().toString());
        assertEquals(UrlUtil.getApkPath(url), request().getDestination().getPath());
        assertTrue(request().getRequestHeaders().contains(Pair.create("Referer", "https://gamecenter.example/")));
        // Kept before polling, because dialog() later returns whatever dialog was shown last.
        AlertDialog progress = dialog();
        // Example: 50 bytes of 200 gives 50 * 100 / 200 = 25, shown as "25%".
        poll(STATUS_RUNNING, 50, 200);
        assertEquals("25%", ((TextView) progress.findViewById(R.id.tv_download_percent)).getText().toString());
        // Install permission is granted before completion, so completion goes straight to the
        // install intent and not to the settings prompt.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        long id = manager().downloadId;
        // A broadcast for id + 1 is someone else's download: nothing starts and the progress
        // dialog stays open.
        complete(id + 1);
        assertNull(started());
        assertTrue(progress.isShowing());
        File apk = complete(id);
        assertFalse(progress.isShowing());
        assertInstall(started(), "apk", apk);
        poll(STATUS_FAILED, 0, 0); // monitoring has stopped
        // A poll still running would turn the FAILED status above into an error toast, so no toast
        // proves the runnable was removed.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void requiredUpdateAsksForUnknownSourcesThenForcesInstallOrExit() throws Exception {
        // needUpdate 2 marks the update as required: the prompt cannot be cancelled and has no
        // negative button.
        config.setProperty("update.needUpdate", "2");
        startWithPortal();
        assertFalse(shadowOf(dialog()).isCancelable());
        assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
        click(BUTTON_POSITIVE);
        // The progress dialog of a required update hides its negative button too.
        assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = complete(manager().downloadId);
        // Without install permission, completion starts nothing and shows a dialog asking for it.
        assertNull(started());
        // The positive button there opens the unknown-sources settings page for this package.
        click(BUTTON_POSITIVE);
        Intent settings = started();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.seltedex.center"), settings.getData());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // After permission is granted, resuming the activity is enough to start the install.
        controller.pause().resume();
        assertInstall(started(), "apk", apk);
        assertFalse(shadowOf(dialog()).isCancelable());
        // The required-update dialog stays up and cannot be cancelled, so its positive button can
        // start the install again.
        click(BUTTON_POSITIVE);
        assertInstall(started(), "apk", apk);
        controller.pause().resume();
        // The negative button ends the app: the activity finishes and the process is killed.
        click(BUTTON_NEGATIVE);
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sameVersionShowsNothingAndFailedOrEmptyDownloadsShowTheError() {
        // No portal is started here. Updates are fed straight into checkUpdate.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        String url = config.getProperty("update.downUrl");
        // Version 130 shows no dialog and 131 shows the prompt. The test name treats 130 as the
        // installed version.
        manager().checkUpdate(new UpdateVO(1, 130, url, null));
        assertNull(dialog());
        manager().checkUpdate(new UpdateVO(1, 131, url, null));
        click(BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Notifications are allowed before the progress dialog's negative button is pressed. After
        // that press, progress goes to notification 1001: 30 of 100 bytes gives 30.
        click(BUTTON_NEGATIVE);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        poll(STATUS_RUNNING, 30, 100);
        assertEquals(30, shadowOf(nm).getNotification(1001).extras.getInt(Notification.EXTRA_PROGRESS));
        // A failed download shows the error toast and removes the notification.
        poll(STATUS_FAILED, 0, 0);
        String error = app.getString(R.string.update_download_error_str);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(nm).size());
        manager().checkUpdate(new UpdateVO(1, 131, url, null));
        click(BUTTON_POSITIVE);
        AlertDialog progress = dialog();
        assertTrue(progress.isShowing());
        // A success with zero bytes closes the progress dialog but counts as a failure, which is
        // the second error toast.
        poll(STATUS_SUCCESSFUL, 0, 0);
        assertFalse(progress.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Context.RECEIVER_EXPORTED, receiver().flags); // the download manager's broadcast is another app's
        controller.destroy();
        // Destroying the activity unregisters the completion receiver.
        assertNull(receiver());
    }

    private ShadowApplication.Wrapper receiver() {
        // Returns the receiver registered for ACTION_DOWNLOAD_COMPLETE, or null when none is
        // registered.
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(ACTION_DOWNLOAD_COMPLETE)).findFirst().orElse(null);
    }
}

/*
 * Tests which screen the splash opens, under Robolectric, with a local HTTPS portal started from
 * the configuration file. Each test first resets the app's singletons, so preferences and clients
 * from an earlier test do not carry over, and it stops the portal afterwards. Helpers launch the
 * splash and deny its permissions, advance the looper clock until it finishes, and switch the
 * device offline.
 */
package com.seltedex.center.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.seltedex.center.TestSupport;
import com.seltedex.center.module.main.MainActivity;
import com.seltedex.center.module.webview.WebActivity;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Robolectric's application for this test; its system services are shadowed, so setOffline and
     * the notification switch act on it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpsServer portal;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // A test that stops the portal itself sets the field to null, so the portal is not stopped
        // twice.
        if (portal != null) portal.stop(0);
    }

    /** Starts the splash and answers its permission request (denied), as the system would. */
    private ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        answerPermissions(controller.get());
        return controller;
    }

    private void answerPermissions(SplashActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Unlike AppLauncher, this assumes a request was made; with none, request is null and the
        // call throws.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    /** Lets the splash run (clock included) until it leaves; returns the screen it opened. */
    private Intent nextScreen(SplashActivity splash) throws InterruptedException {
        TestSupport.idleUntil(() -> {
            // Each pass moves the clock 500 ms, so a three-second stay takes about six passes;
            // idleUntil's ten-second limit counts real time, not looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        // Returns the earliest started activity not yet read and removes it, so each launch is
        // read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void setOffline() {
        // A null active network is what Utils.isNetWorkAvaiable and SystemUtil.getAPNType treat as
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void configuredGameAddressOpensTheGameHomePageAfterTheDelay() throws Exception {
        Properties config = TestSupport.portalConfig();
        portal = TestSupport.startPortal(config);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The portal's answer is in, but the splash waits for the permission and notification check,
        // then, with notifications on, stays for its three seconds.
        TestSupport.idleUntil(() -> ReflectionHelpers.<Boolean>getField(splash, "isRequestGameUrl"));
        assertFalse(splash.isFinishing());
        answerPermissions(splash);
        // 2.9 seconds after the permission answer is just short of the three-second stay, so the
        // splash must still be open; nextScreen then moves the clock past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        Intent next = nextScreen(splash);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(config.getProperty("channel.menghuanqiyue2716"), next.getStringExtra("start_web_url"));
        assertFalse(next.getBooleanExtra("start_web_isskip", true));
        assertTrue(next.getBooleanExtra("start_web_ishomepage", false));
    }

    @Test
    public void portalErrorOpensTheHomeScreen() throws Exception {
        Properties config = TestSupport.portalConfig();
        // With this channel's entry removed before the portal starts, its answer is the error
        // case, and the splash must fall back to MainActivity.
        config.remove("channel.menghuanqiyue2716");
        portal = TestSupport.startPortal(config);
        assertEquals(MainActivity.class.getName(), nextScreen(launch().get()).getComponent().getClassName());
    }

    @Test
    public void cachedAnswerIsReplayedWhenThePortalIsUnreachableButNotOffline() throws Exception {
        Properties config = TestSupport.portalConfig();
        portal = TestSupport.startPortal(config);
        String gameUrl = config.getProperty("channel.menghuanqiyue2716");
        // This first launch succeeds online and leaves the answer that the second launch replays.
        assertEquals(gameUrl, nextScreen(launch().get()).getStringExtra("start_web_url"));
        portal.stop(0);
        portal = null;
        Intent replayed = nextScreen(launch().get());
        assertEquals(WebActivity.class.getName(), replayed.getComponent().getClassName());
        assertEquals(gameUrl, replayed.getStringExtra("start_web_url"));
        // Offline the portal is not asked and nothing is replayed.
        setOffline();
        assertEquals(MainActivity.class.getName(), nextScreen(launch().get()).getComponent().getClassName());
    }

    @Test
    public void notificationPromptShowsOnceAndLeavingWaitsForTheSettings() throws Exception {
        // Being offline keeps the portal out of this test, so only the notification prompt decides
        // the timing.
        setOffline();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ActivityController<SplashActivity> controller = launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button leads to the settings intent checked below, with its action and
        // package extra.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five seconds is well past the three-second stay, yet the splash must stay open while the
        // settings screen is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(controller.get().isFinishing());
        // Back from the settings the splash leaves.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextScreen(controller.get()).getComponent().getClassName());

        // The next start does not ask again; it leaves after the delay.
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals(MainActivity.class.getName(), nextScreen(launch().get()).getComponent().getClassName());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}

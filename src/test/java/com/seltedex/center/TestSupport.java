package com.seltedex.center;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.seltedex.center.okhttp.OKHttpUtils;
import com.seltedex.center.util.PreferenceUtil;
import com.sun.net.httpserver.HttpsServer;
import com.umeng.socialize.UMShareAPI;

import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Shared test set-up: the stand-in portal, the main looper, the app's singletons. */
public final class TestSupport {

    /** The README's portal configuration. */
    public static Properties portalConfig() throws Exception {
        Properties config = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(System.getProperty("portal.config")), StandardCharsets.UTF_8)) {
            config.load(in);
        }
        return config;
    }

    /** Starts the stand-in portal on 127.0.0.1:443 (gamecenter.example through the test hosts file). */
    public static HttpsServer startPortal(Properties config) throws Exception {
        return PortalServer.start(443, config, System.getProperty("portal.keystore"));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Calls the web view's bridge on a thread of its own, as the web view does; fails with what that thread threw. */
    public static void onBridgeThread(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(call);
        thread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        thread.start();
        thread.join();
        if (thrown[0] != null) throw new AssertionError("the bridge thread failed", thrown[0]);
    }

    /** Drops the app's singletons and FileProvider's cached paths (per-test folders), which outlive the application Robolectric makes for each test. */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "mPreferenceUtil", null);
        ReflectionHelpers.setStaticField(OKHttpUtils.class, "mHttpUtils", null);
        ReflectionHelpers.setStaticField(UMShareAPI.class, "instance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}

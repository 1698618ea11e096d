package com.seltedex.center.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowApplication;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private HttpsServer portal;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        if (portal != null) portal.stop(0);
    }

    @Test
    public void configuredGameAddressOpensTheGameHomePage() throws Exception {
        Properties config = TestSupport.portalConfig();
        portal = TestSupport.startPortal(config);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestSupport.idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) next = app.getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(config.getProperty("channel.menghuanqiyue2716"), next.getStringExtra("start_web_url"));
        assertFalse(next.getBooleanExtra("start_web_isskip", true));
        assertTrue(next.getBooleanExtra("start_web_ishomepage", false));
    }
}

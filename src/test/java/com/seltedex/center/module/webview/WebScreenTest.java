/*
 * Exercises MainActivity and WebActivity as screens wrapped around one web view. It checks the URL
 * and headers they load, how the title and back button follow the route, and how
 * shouldOverrideUrlLoading handles links: loaded in place, opened as a new WebActivity, handed to
 * another app, or dropped. It also checks what each "fqweb" bridge call does. Each screen is
 * started through its static start method and then built by launch from the recorded intent. route
 * fakes a WebResourceRequest with a dynamic proxy so the client can be called directly, optionally
 * after a touch, because routing depends on whether the page was touched.
 */
package com.seltedex.center.module.webview;

import static com.seltedex.center.TestSupport.onBridgeThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.mg.webview.web.X5WebView;
import com.seltedex.center.BuildConfig;
import com.seltedex.center.R;
import com.seltedex.center.TestSupport;
import com.seltedex.center.module.main.MainActivity;
import com.seltedex.center.util.CommParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * Home page URL loaded by MainActivity; route checks match it with a query string appended.
     */
    private static final String HOME = BuildConfig.BASE_URL + CommParams.MAIN_URL;
    private static final String PAGE = "https://gamecenter.example/h5/app#/list";
    private static final String LINK = "https://gamecenter.example/h5/app#/detail?id=7";

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void homeScreenShowsHomePageUnderToolbarAndSendsBackToThePage() throws Exception {
        MainActivity.start();
        MainActivity main = launch(MainActivity.class);
        WebView web = web(main);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertHeaders(shadowOf(web).getLastAdditionalHttpHeaders());
        // The page's menu item shows on the toolbar, which is the action bar.
        onBridgeThread(() -> bridge(main).showRightMenu(1, "Share", "c", null, "e", PAGE));
        idle();
        assertEquals("Share", main.mToolbar.getMenu().findItem(1).getTitle().toString());
        // Links on the home page open as new pages once it was touched.
        assertTrue(route(main, LINK, true));
        // The link opens a new WebActivity that skips and is not the home page, as assertStarted
        // reads the extras.
        assertStarted(next(), LINK, true, false);
        // Back key and back button step back through the page, then the button closes the screen.
        for (String url : new String[]{HOME, PAGE, LINK}) shadowOf(web).pushEntryToHistory(url);
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        clickBack(main);
        // The back key and the first button click each call goBack once, giving 2, and the screen
        // stays open.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        clickBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageLoadsWithHeadersAndSetsTitleAndBackButtonByRoute() throws Exception {
        WebActivity.start(PAGE);
        WebActivity page = launch(WebActivity.class);
        WebView web = web(page);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertHeaders(shadowOf(web).getLastAdditionalHttpHeaders());
        // The chrome client's title callback goes straight into the activity's title view.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Game list");
        assertEquals("Game list", page.mTitleTextView.getText().toString());
        // Home hides the back button, feedback shows it, other routes leave it as it is.
        String[] urls = {HOME + "?from=1", PAGE, BuildConfig.BASE_URL + CommParams.FEEDBACK_URL + "?a=b", PAGE};
        // Expected visibility after each URL finishes. The second PAGE stays GONE after home, and
        // the last PAGE stays VISIBLE after feedback, so other routes keep the previous state.
        int[] shown = {View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < urls.length; i++) {
            shadowOf(web).getWebViewClient().onPageFinished(web, urls[i]);
            idle();
            assertEquals(urls[i], shown[i], page.mBackImageButton.getVisibility());
        }
    }

    @Test
    public void linksLoadInPlaceGoToOtherAppsOrOpenNewPages() throws Exception {
        WebActivity.start(PAGE, false);
        WebActivity noSkip = launch(WebActivity.class);
        // Before a touch the client returns false and leaves the load to the web view. After a
        // touch it loads LINK itself with the headers and returns true.
        assertFalse(route(noSkip, LINK, false));
        assertTrue(route(noSkip, LINK, true));
        assertEquals(LINK, shadowOf(web(noSkip)).getLastLoadedUrl());
        assertHeaders(shadowOf(web(noSkip)).getLastAdditionalHttpHeaders());
        // intent:// is dropped: nothing opens, the page stays.
        assertTrue(route(noSkip, "intent://platformapi/startapp#Intent;scheme=x;end", true));
        // A null next intent means nothing was started.
        assertNull(next());
        assertFalse(noSkip.isFinishing());
        // A game address reached before a touch stops the skipping page from opening new pages.
        WebActivity.start(PAGE);
        WebActivity skip = launch(WebActivity.class);
        // Before any touch, a game play address is left to the web view. After that, touched links
        // load in place on this page and no new page is started.
        assertFalse(route(skip, "https://gamecenter.example/game/h5Play?id=1", false));
        assertTrue(route(skip, LINK, true));
        assertNull(next());
        assertEquals(LINK, shadowOf(web(skip)).getLastLoadedUrl());
        // Each app scheme is handed off in an ACTION_VIEW intent that carries the exact URL, and
        // the page then finishes.
        for (String app : new String[]{"alipays://platformapi/startApp?appId=1", "weixin://wap/pay?x=1", "mqqopensdkapi://bizAgent/qm/qr?u=1"}) {
            WebActivity.start(PAGE);
            WebActivity page = launch(WebActivity.class);
            assertTrue(route(page, app, true));
            Intent out = next();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(app, out.getDataString());
            assertTrue(app, page.isFinishing());
        }
        // A platform-app link's selector is dropped, so it can't name a component to start.
        WebActivity.start(PAGE);
        // SEL in the intent URI syntax introduces a selector; the started intent must come out
        // without one.
        assertTrue(route(launch(WebActivity.class), "intent:platformapi/startapp#Intent;SEL;component=com.other/.Inner;end", true));
        assertNull(next().getSelector());
    }

    @Test
    public void bridgeCallsOnTheGameHomePage() throws Exception {
        // The third flag marks the page as the game home page, which changes what finish does.
        WebActivity.start(PAGE, false, true);
        WebActivity game = launch(WebActivity.class);
        WebView web = web(game);
        JavaScriptInterface js = bridge(game);
        JSONObject info = new JSONObject(js.getBaseInfo());
        assertEquals("1.3.0", info.getString("client_ver"));
        // device_id is 32 lowercase hex digits and does not change between calls.
        assertTrue(info.getString("device_id").matches("[0-9a-f]{32}"));
        assertEquals(info.getString("device_id"), new JSONObject(js.getBaseInfo()).getString("device_id"));
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals("menghuanqiyue2716", info.getString("channel"));
        assertEquals(Build.MODEL, info.getString("mv"));
        assertEquals(Build.VERSION.RELEASE, info.getString("sys"));
        // netenv is positive while the default network is up, and 0 once there is no active
        // network.
        assertTrue(info.getInt("netenv") > 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, new JSONObject(js.getBaseInfo()).getInt("netenv"));

        onBridgeThread(() -> js.skipToUrl(LINK));
        idle();
        // skipToUrl opens a skipping page and toNewActivityNoSkip a non-skipping one; neither is
        // marked as the home page.
        assertStarted(next(), LINK, true, false);
        onBridgeThread(() -> js.toNewActivityNoSkip(LINK));
        idle();
        assertStarted(next(), LINK, false, false);
        onBridgeThread(() -> {
            js.reloadCurPage();
            js.clearHistory();
        });
        // A web view may only be used on its own (main) thread, not on the bridge's.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        idle();
        // After idling, the reload and the history clear that were posted from the bridge have
        // each run once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        onBridgeThread(js::finish);
        idle();
        assertTrue(game.isFinishing());
        // Finishing the game home page also opens MainActivity.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void freshHomePageReloadsOnlyTheOpenHomePage() throws Exception {
        MainActivity.start();
        MainActivity main = launch(MainActivity.class);
        WebActivity.start(PAGE);
        WebActivity page = launch(WebActivity.class);
        onBridgeThread(bridge(page)::freshHomePage);
        idle();
        // freshHomePage reloads only MainActivity's web view, not the web view of the page that
        // called it.
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());
        assertEquals(0, shadowOf(web(page)).getReloadInvocations());
        // Closing a page that is not the game home page opens nothing.
        onBridgeThread(bridge(page)::finish);
        idle();
        assertTrue(page.isFinishing());
        assertNull(next());
    }

    private static Intent next() {
        // Pops the next recorded start, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends WebActivity> T launch(Class<T> type) {
        // launch consumes the intent, so each start call must be followed by its own launch.
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebView web(WebActivity activity) {
        return (WebView) ((X5WebView) ((ViewGroup) activity.mWebFragment.getView()).getChildAt(0)).getView();
    }

    private static JavaScriptInterface bridge(WebActivity activity) {
        return (JavaScriptInterface) shadowOf(web(activity)).getJavascriptInterface("fqweb");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Routes a link through the web view's client as the web view does, after a touch if asked. */
    private static boolean route(WebActivity activity, String url, boolean touch) {
        WebView web = web(activity);
        // A down event at the origin serves as the user touch that the client checks for.
        if (touch) web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getReturnType() == boolean.class ? method.getName().equals("isForMainFrame") : null);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    private static void clickBack(WebActivity activity) {
        activity.mBackImageButton.performClick();
        idle();
    }

    private static void assertHeaders(Map<String, String> headers) {
        assertEquals("android", headers.get("from"));
        assertEquals("menghuanqiyue2716", headers.get("channel"));
    }

    private static void assertStarted(Intent intent, String url, boolean isSkip, boolean isHomePage) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("start_web_url"));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing by accident.
        assertEquals(isSkip, intent.getBooleanExtra("start_web_isskip", !isSkip));
        assertEquals(isHomePage, intent.getBooleanExtra("start_web_ishomepage", !isHomePage));
    }
}

/*
 * Opens a WebActivity on a game-center URL and drives it through the "fqweb" bridge and its
 * fragment's auth listener. It checks the javascript: callback URL the page receives after
 * third-party logins, the toasts shown when a client app is missing, and the share requests logged
 * under "ShareAction". setUp resets singletons, calls WebActivity.start and builds the activity
 * from the intent that call recorded, so each test starts with a fresh fragment and bridge.
 */
package com.seltedex.center.module.webview;

import static com.seltedex.center.TestSupport.onBridgeThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.seltedex.center.TestSupport;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareAndLoginTest {
    /**
     * Platform order on the board for link and URL-image shares; a byte-array image share uses a
     * different list that ends with MORE.
     */
    private static final String BOARD = " to [WEIXIN, WEIXIN_CIRCLE, QQ, QZONE]";
    /**
     * Expected start of a link share's log; each test appends the thumbnail source and the closing
     * braces.
     */
    private static final String LINK = "share UMWeb{url=https://link, title=Title, description=Text, thumb=UMImage{";
    private WebActivity activity;
    private WebFragment fragment;
    private JavaScriptInterface js;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        WebActivity.start("https://gamecenter.example/h5app/index");
        // WebActivity.start only records a started intent; that intent is taken here and built
        // into a running activity.
        activity = Robolectric.buildActivity(WebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        fragment = activity.mWebFragment;
        js = (JavaScriptInterface) shadowOf(webView()).getJavascriptInterface("fqweb");
    }

    private WebView webView() {
        // The fragment's first child is the SDK web view wrapper, and getView unwraps the platform
        // WebView whose shadow records loads and bridges.
        return (WebView) ((com.tencent.smtt.sdk.WebView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0)).getView();
    }

    private String page() {
        // Login results reach the page through posted work, so the main looper is idled before the
        // last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * For example, login(false, "'null','null','null'", 1) yields
     * javascript:hfapp.thirdLoginSuccess(false,'null','null','null','1'), with the type quoted as
     * a string.
     */
    private static String login(boolean ok, String values, int type) {
        return "javascript:hfapp.thirdLoginSuccess(" + ok + "," + values + ",'" + type + "')";
    }

    private static String shared() {
        // Only the newest ShareAction line is returned; with no line logged, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Registers a package under the platform's app package name, so that client counts as
     * installed.
     */
    private static void install(SHARE_MEDIA platform) {
        PackageInfo info = new PackageInfo();
        info.packageName = platform.appPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void toLoginDeletesTheOldAuthorisationAndTellsThePageAndUser() {
        SharedPreferences tokens = activity.getSharedPreferences("umeng_socialize", 0);
        // Both stored authorisations are planted so the test can show that toLogin removes them.
        tokens.edit().putString("QQ", "old").putString("WEIXIN", "old").commit();
        // With no client installed, the login fails at once: the page gets a false callback with
        // 'null' values, and a toast names the missing client.
        js.toLogin(1);
        assertEquals(login(false, "'null','null','null'", 1), page());
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        js.toLogin(2);
        assertEquals(login(false, "'null','null','null'", 2), page());
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(tokens.contains("QQ") || tokens.contains("WEIXIN"));
    }

    @Test
    public void signInListenerSucceedsOnlyWithAllThreeValues() {
        Map<String, String> data = new HashMap<>();
        data.put("openid", "o");
        data.put("access_token", "t");
        data.put("unionid", "u");
        // A QQ completion with openid, access_token and unionid all present reports success with
        // those values and type 1.
        fragment.authListener.onComplete(SHARE_MEDIA.QQ, 0, data);
        assertEquals(login(true, "'o','t','u'", 1), page());
        // An empty unionid counts as missing, so this WEIXIN completion reports failure with type
        // 2.
        data.put("unionid", "");
        fragment.authListener.onComplete(SHARE_MEDIA.WEIXIN, 0, data);
        assertEquals(login(false, "'null','null','null'", 2), page());
        fragment.authListener.onCancel(SHARE_MEDIA.QQ, 0);
        assertEquals(login(false, "'null','null','null'", 1), page());
        install(SHARE_MEDIA.WEIXIN);
        // With the client installed, onError still reports failure to the page, and the toast
        // carries the exception's message.
        fragment.authListener.onError(SHARE_MEDIA.WEIXIN, 0, new IllegalStateException("refused"));
        assertEquals(login(false, "'null','null','null'", 2), page());
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromThePageOpensTheBoardWithTheLink() throws Exception {
        // share runs on the bridge thread as a page call would; the board opens only after the
        // main looper is idled.
        onBridgeThread(() -> js.share("Title", "Text", "https://img", "https://link"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LINK + "https://img}}" + BOARD, shared());
        // No client is installed here, so the share also toasts the missing WEIXIN client.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightMenuItemSharesWhatThePageGave() {
        // The toolbar starts empty; showRightMenu adds one item with the given title, and tapping
        // it shares the same link that share would.
        assertEquals(0, activity.mToolbar.getMenu().size());
        js.showRightMenu(1, "Title", "Text", "https://img", "ev", "https://link");
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = activity.mToolbar.getMenu();
        assertEquals("Title", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(LINK + "https://img}}" + BOARD, shared());
    }

    @Test
    public void shareFallsBackToTheIconAndSharesImagesAlone() throws Exception {
        onBridgeThread(() -> js.share("Title", "Text", "", "https://link"));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty image URL falls back to the app icon resource as the thumbnail.
        assertEquals(LINK + "com.seltedex.center:mipmap/app_icon}}" + BOARD, shared());
        onBridgeThread(() -> js.shareImage("https://img"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("share UMImage{https://img}" + BOARD, shared());
        // Shared bytes go out as an image of that length on a board with a different order plus
        // MORE, and the toast then names the QQ client.
        fragment.shareImageDeal(new byte[3]);
        assertEquals("share UMImage{3 bytes} to [QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, MORE]", shared());
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }
}

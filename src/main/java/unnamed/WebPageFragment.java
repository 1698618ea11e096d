/*
 * Web content fragment that reads a home-page flag and loads its page on create, then sets up the
 * web view once the view is ready. It reports page titles and toolbar visibility to a parent that
 * implements WebHost and exposes a JavaScript bridge named fqweb. It opens a share board through
 * the social-share SDK, posting share tasks to the main thread. On destroy it drops pending
 * main-thread work and tears the web view down.
 */
package unnamed;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.seltedex.center.MyApplication;
import com.seltedex.center.module.webview.WebActivity;
import com.seltedex.center.vo.MenuVO;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WebPageFragment extends BaseWebFragment {

    /**
     * Main-looper handler used by postOnMain; onDestroy empties its queue so no share task runs
     * after teardown.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final WebPageListener pageListener = new WebPageListener(this);
    public MenuVO menu;
    public FragmentCore fragmentHost;
    public final ShareListener shareListener = new ShareListener(this);
    public WebHost webHost;
    /**
     * Set from the arguments in onCreate; stays false when there are no arguments.
     */
    public boolean isHomePage;

    @Override
    public final void onCreate() {
        super.onCreate();
        BaseBundle args = this.arguments;
        if (args != null) {
            isHomePage = args.getBoolean("start_web_ishomepage", false);
        }
        loadPage();
    }

    @Override
    public final void onViewCreated() {
        super.onViewCreated();
        FragmentCore host = this.fragmentHost = getHost();
        HostCallback callback = new HostCallback(1, this);
        ViewLifecycleOwner owner = viewLifecycleOwner;
        if (owner != null) {
            CallbackRegistry registry = host.callbackRegistry;
            Lifecycle lifecycle = owner.getLifecycle();
            HashMap containers = (HashMap) registry.containers;
            // 先移除同一回调之前绑定的生命周期观察者
            LifecycleContainer previous = (LifecycleContainer) containers.remove(callback);
            // Any container already stored under an equal callback is first detached from its
            // lifecycle, so the callback is never observed by two lifecycles at once.
            if (previous != null) {
                previous.lifecycle.removeObserver(previous.observer);
                previous.observer = null;
            }
            UnregisterObserver observer = new UnregisterObserver(registry, callback);
            containers.put(callback, new LifecycleContainer(lifecycle, observer));
            return;
        }
        // This branch runs only when viewLifecycleOwner is null.
        ExceptionHelper.throwIllegalState(this, " when getView() is null i.e., before onCreateView() or after onDestroyView()",
                "Can't access the Fragment View's LifecycleOwner for ");
    }

    @Override
    public final void onViewReady() {
        initWebView();
    }

    @Override
    public final Map<String, String> getQueryParams() {
        // Returns two query parameters: from=android, and channel, read from the app context.
        NameValuePair param1 = new NameValuePair("from", "android");
        MyApplication app = MyApplication.instance;
        NameValuePair param2 = new NameValuePair("channel", HeaderUtils.getChannel(CommonUtils.getAppContext()));
        Map<String, String> result = MapUtils.mapOf(param1, param2);
        return result;
    }

    @Override
    public final boolean isGameUrl(String url) {
        // An empty URL is never a game URL; otherwise any keyword found inside the URL makes it
        // one, e.g. ".../game/play?id=3" matches "game/play".
        if (url.length() == 0) {
            return false;
        }
        List<String> keywords = ListUtils.listOf(new String[]{
                "play?gameId",
                "game/h5Play",
                "game/h5CommonPlay",
                "game/play"
        });
        if (!keywords.isEmpty()) {
            Iterator<String> iter = keywords.iterator();
            while (iter.hasNext()) {
                String keyword = iter.next();
                boolean contains = StringUtils.contains(url, keyword, false);
                if (contains) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onUrlChanged(String url) {
        if (url.length() == 0) {
            return;
        }

        String path = null;

        int hashIndex = StringUtils.indexOf(6, url, "#", false);
        if (hashIndex == -1) {
            path = "";
        } else {
            int nextIndex = url.length();
            path = url.substring(hashIndex + 1, nextIndex);
        }

        int queryIndex = StringUtils.indexOf(6, path, "?", false);
        if (queryIndex != -1) {
            path = path.substring(0, queryIndex);
        }

        // A URL with no fragment, or an empty one, leaves the toolbar unchanged.
        if (path.length() == 0) {
            return;
        }

        String targetPath = "#" + path;
        // Home-only paths hide the toolbar and return early, so a path listed in both sets stays
        // hidden; a path in neither set leaves the toolbar as it is.
        boolean onlyShowHomePage = UrlRules.ONLY_SHOW_HOME_PAGE_PATH.contains(targetPath);
        if (onlyShowHomePage) {
            if (webHost != null) {
                webHost.setToolbarVisible(false);
            }
            return;
        }

        // 根据url更新toolbar
        boolean isShowToolbarPage = UrlRules.SHOW_TOOLBAR_PAGE_PATH.contains(targetPath);
        if (isShowToolbarPage) {
            if (webHost != null) {
                webHost.setToolbarVisible(true);
            }
        }
    }

    @Override
    public final void addJsInterface() {
        // Page scripts reach the bridge through the global name "fqweb".
        getWebView().addJavascriptInterface(new JsBridge(new PrefsHelper(this)), "fqweb");
    }

    @Override
    public final void onPageTitle(String title) {
        // webHost is null unless the parent implements WebHost, so in that case titles are
        // dropped.
        if (webHost != null) {
            webHost.setTitle(title);
        }
    }

    @Override
    public final void openExternal(String url) {
        // Opens only while the fragment is added, because navigation needs the host activity.
        if (isAdded()) {
            int requestCode = WebActivity.requestCode;
            WebNavigator.open(getHost(), url, true);
        }
    }

    public final void postOnMain(boolean enabled, String title, String desc, String iconUrl, int platform) {
        ShareTask task = new ShareTask(this, enabled, title, desc, iconUrl, platform);
        mainHandler.post(task);
    }

    public final void share(String desc, String title, String iconUrl, String url) {
        // Skips sharing when the fragment is detached or its host is finishing or destroyed, since
        // the share action and images are built on that host.
        if (!isAdded() || getHost().isFinishing() || getHost().isDestroyed()) {
            return;
        }

        try {
            ShareBoardConfig config = new ShareBoardConfig();
            config.setIndicatorVisibility(false);

            UMWeb urlMedia = null;
            // With a URL, the share is a web card: null title or description become empty strings
            // and the image becomes its thumbnail. Without a URL, only the image is shared.
            if (url != null && url.length() != 0) {
                urlMedia = new UMWeb(url);
                title = title == null ? "" : title;
                urlMedia.setTitle(title);
                desc = desc == null ? "" : desc;
                urlMedia.setDescription(desc);
            }

            UMImage umImage;
            // A missing or empty icon URL falls back to the bundled app icon.
            if (iconUrl == null || iconUrl.length() == 0) {
                umImage = new UMImage(getHost(), com.seltedex.center.R.mipmap.app_icon);
            } else {
                umImage = new UMImage(getHost(), iconUrl);
            }

            ShareAction shareAction = new ShareAction(getHost());
            if (urlMedia != null) {
                urlMedia.setThumb(umImage);
                shareAction.withMedia(urlMedia);
            } else {
                shareAction.withMedia(umImage);
            }
            shareAction.setDisplayList(
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE)
                    .setCallback(shareListener).open(config);

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            // Any failure while building or opening the board is printed and shown as a toast
            // instead of propagating.
            showToast("分享失败，请稍后重试");
        }
    }

    @Override
    public final void onAttach(FragmentCore fragment) {
        super.onAttach(fragment);
        FragmentCore parent = getParentHost();
        // Recomputed on every attach, so a parent that is not a WebHost clears any earlier host.
        if (parent instanceof WebHost) {
            webHost = (WebHost)parent;
        } else {
            webHost = null;
        }
    }

    @Override
    public final void onDestroy() {
        this.destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        // The web view is blanked, its clients detached, JavaScript disabled and its data cleared,
        // and it is removed from its parent before destroy() is called last.
        getWebView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        getWebView().setWebChromeClient(null);
        getWebView().setWebViewClient(null);
        getWebView().getSettings().setJavaScriptEnabled(false);
        getWebView().clearCache(true);
        getWebView().clearHistory();
        ((ViewGroup) getWebView().getParent()).removeView(getWebView());
        getWebView().clearFormData();
        getWebView().destroy();
    }
}

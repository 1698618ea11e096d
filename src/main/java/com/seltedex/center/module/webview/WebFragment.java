/*
 * Hosts one web page in an X5 web view and bridges it to native features: start and back
 * navigation, third-party login and a share board. The page calls back through the JavaScript
 * interface registered in setJavascriptInterface, and most of those calls are posted to mHandler
 * so that the native work runs on that handler's looper. Login results go back into the page by
 * loading a javascript: URL, and an optional share item in the options menu is driven by mMenuVO.
 * A LiveEventBus key lets one page ask every main-URL fragment to reload, and onDestroy tears the
 * web view down and sets it to null, which later callbacks check for.
 */
package com.seltedex.center.module.webview;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.seltedex.center.BuildConfig;
import com.seltedex.center.R;
import com.seltedex.center.module.main.MainActivity;
import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.Constants;
import com.seltedex.center.util.LogManager;
import com.seltedex.center.util.RouterUtil;
import com.seltedex.center.util.Utils;
import com.seltedex.center.vo.MenuVO;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.mg.webview.base.BaseX5WebFragment;
import com.mg.webview.web.X5WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.HashMap;
import java.util.Map;

public class WebFragment extends BaseX5WebFragment {

    /**
     * Message code on mHandler that asks for a third-party login, with the login type carried in
     * arg1.
     */
    public static final int THIRD_LOGIN_FLAG = 1000;

    /**
     * Stays null until the page calls showRightMenu. While it is null, no share item is added to
     * the options menu.
     */
    public MenuVO mMenuVO;

    /**
     * Read from the arguments. When set, closing the page from script also starts MainActivity.
     */
    private boolean mIsHomePage;
    /**
     * Checked and cleared in onResume, so each time it is set it causes one reload.
     */
    private boolean mIsNeedFresh;

    /**
     * Set only when the host activity implements FragmentListener. Otherwise it stays null and
     * title or back-button updates are skipped.
     */
    private FragmentListener mFragmentListener;

    @Override
    public void onAttach(Activity context) {
        // Casting the host here gives later callbacks a listener without looking it up again.
        super.onAttach(context);
        if (context instanceof FragmentListener)
            mFragmentListener = (FragmentListener) context;
    }

    @Override
    public void onCreate(Bundle bd) {
        super.onCreate(bd);
        // Without this, the fragment's onCreateOptionsMenu is not called, and the share item could
        // never appear.
        setHasOptionsMenu(true);
    }

    public static WebFragment newInstance(String url, boolean isSkip) {
        // Uses false for isHomePage, so finishing from script only closes the host activity.
        return newInstance(url, isSkip, false);
    }

    public static WebFragment newInstance(String url, boolean isSkip, boolean isHomePage) {
        WebFragment fragment = new WebFragment();
        // The keys must match the ones read in onActivityCreated. A fragment built without these
        // arguments has none to read there.
        Bundle b = new Bundle();
        b.putString("start_web_url", url);
        b.putBoolean("start_web_isskip", isSkip);
        b.putBoolean("start_web_ishomepage", isHomePage);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Remote web debugging is turned on only for debuggable builds on API 19 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
                X5WebView.setWebContentsDebuggingEnabled(true);
        }

        // mUrl must be set before the observer below can fire, because the observer reads it, and
        // before loadUrl.
        mUrl = getArguments().getString("start_web_url");
        mIsSkip = getArguments().getBoolean("start_web_isskip");
        mIsHomePage = getArguments().getBoolean("start_web_ishomepage");

        // The observer is bound to this fragment's lifecycle. A post from freshHomePage in any
        // page reloads only the fragments whose start URL begins with BASE_URL plus MAIN_URL.
        LiveEventBus.get(CommParams.LIVE_FRESH_KEY, String.class)
                .observe(this, (String data) -> {
                    if (mUrl.startsWith(BuildConfig.BASE_URL + CommParams.MAIN_URL)) {
                        mWebview.reload();
                    }
                });

        loadUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pauses the web view together with the fragment, and onResume resumes it in the same
            // way.
            mWebview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebview.onResume();
        }
        // The flag is cleared even when it is false, so one set flag gives exactly one reload.
        if (mIsNeedFresh) {
            mWebview.reload();
        }
        mIsNeedFresh = false;
    }

    @Override
    public boolean isGameUrl(String url) {
        // A null or empty URL, or one that contains none of the four game flags, is decided by the
        // base class.
        if (!TextUtils.isEmpty(url)
                && (url.contains(CommParams.GAME_FLAG) || url.contains(CommParams.GAME_FLAG1) || url.contains(CommParams.GAME_FLAG2) || url.contains(CommParams.GAME_FLAG3)))
            return true;
        return super.isGameUrl(url);
    }

    @Override
    public Map getWebViewHeader() {
        // Each call builds a new map with two entries, the platform name and the app channel from
        // Utils.
        Map header = new HashMap();
        header.put("from", "android");
        header.put("channel", Utils.getChannel(mContext));
        return header;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued runnables and login messages are dropped first, so none of them touch the web
        // view during or after teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebview != null) {
            // Loading a blank page and detaching the clients before destroy stops page callbacks
            // while the view is cleared. The view is removed from its parent before destroy, and
            // the field is set to null so later callbacks can check it.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.setWebChromeClient(null);
            mWebview.setWebViewClient(null);
            mWebview.getSettings().setJavaScriptEnabled(false);
            mWebview.clearCache(true);
            mWebview.clearHistory();
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.clearFormData();
            mWebview.destroy();
            mWebview = null;
        }
    }

    @Override
    protected void setJavascriptInterface() {
        super.setJavascriptInterface();
        // Every page method lands in this listener. All except finish, freshHomePage and
        // showRightMenu are posted to mHandler, and toLogin is sent as a message.
        mWebview.addJavascriptInterface(new JavaScriptInterface(getActivity(), new JavaScriptListen() {
            @Override
            public void finish() {
                // A home-page fragment starts MainActivity before its host finishes.
                if (mIsHomePage) {
                    MainActivity.start();
                }
                mActivity.finish();
            }

            @Override
            public void toLogin(int type) {
                // The login type goes in arg1, and handleMessage sends it on to loginByWxOrQQ.
                Message message = mHandler.obtainMessage();
                message.what = THIRD_LOGIN_FLAG;
                message.arg1 = type;
                mHandler.sendMessage(message);
            }

            @Override
            public void clearHistory() {
                mHandler.post(() -> mWebview.clearHistory());
            }

            @Override
            public void freshHomePage() {
                LiveEventBus.get(CommParams.LIVE_FRESH_KEY).post("");
            }

            @Override
            public void reloadCurPage() {
                mHandler.post(() -> mWebview.reload());
            }

            @Override
            public void skipToUrl(String url) {
                mHandler.post(() -> skipOtherActivity(url));
            }

            @Override
            public void toNewActivityNoSkip(String url) {
                mHandler.post(() -> skipOtherActivityNoSkip(url));
            }

            @Override
            public void shareMessage(String title, String slogon, String imageUrl, String url) {
                // The title and slogan swap places here to match shareMessageDeal's order, with
                // the slogan first.
                mHandler.post(() -> shareMessageDeal(slogon, title, imageUrl, url));
            }


            @Override
            public void showRightMenu(int type, String title, String content, String imageurl, String event, String url) {
                // The URL moves from last to third place to match showRightMenuView's order.
                showRightMenuView(type, title, url, content, imageurl, event);
            }

            @Override
            public void shareImage(String imageurl) {
                // Only an image is given, so shareMessageDeal shares an image with no web link.
                mHandler.post(() -> shareMessageDeal(null, null, imageurl, null));
            }

        }), CommParams.WEB_NAMESPACE);
    }

    @Override
    protected void skipOtherActivity(String url) {
        super.skipOtherActivity(url);
        // The base class runs first, whatever the URL. A null or empty URL then starts nothing,
        // and the activity starts only while the fragment is attached.
        if (url == null || url.length() == 0) return;
        try {
            if (isAdded())
                WebActivity.start(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void skipOtherActivityNoSkip(String url) {
        super.skipOtherActivityNoSkip(url);
        // Same as skipOtherActivity, but it uses the WebActivity.start variant that takes false.
        if (url == null || url.length() == 0) return;
        try {
            if (isAdded())
                WebActivity.start(url, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pageFinished(String url) {
        super.pageFinished(url);
        if (TextUtils.isEmpty(url)) return;

        String tmp = url;
        int index = tmp.indexOf("#");
        if (index != -1) {
            tmp = tmp.substring(index);
        }
        index = tmp.indexOf("?");
        if (index != -1) {
            tmp = tmp.substring(0, index);
        }
        // A key that is in neither list leaves the back button as it is.
        if (RouterUtil.HideBackRoterUrl.contains(tmp)) {
            showOrHideBackBtn(false);
        } else if (RouterUtil.ShowBackRoterUrl.contains(tmp)) {
            showOrHideBackBtn(true);
        }
    }

    public void showOrHideBackBtn(final boolean isShow) {
        // The posted runnable checks the listener when it runs, not when it is posted.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mFragmentListener != null) {
                    mFragmentListener.showOrHideBackBtn(isShow);
                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This consumes back only when skipping is on and the page has history. Returning false
        // lets the caller handle back itself.
        if (mIsSkip && (keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return false;

    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // The title also reaches the host activity, but only while the fragment is attached and
        // has a listener.
        if (isAdded() && mFragmentListener != null) {
            mFragmentListener.setViewTitle(title);
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. Only THIRD_LOGIN_FLAG is handled, and any other message code is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THIRD_LOGIN_FLAG:
                    int type = msg.arg1;
                    loginByWxOrQQ(type);
                    break;
            }
        }
    };

    // type 1: QQ, type 2: WeChat
    public void loginByWxOrQQ(int type) {
        // Any existing authorization is deleted first. Every deleteOauth result except onStart
        // then asks for platform info, so the user always goes through a new authorization. A type
        // that is neither QQ nor WEIXIN does nothing.
        if (type == Constants.LoginType.QQ) {
            if (UMShareAPI.get(mContext).isAuthorize(mActivity, SHARE_MEDIA.QQ)) {
                UMShareAPI.get(mContext).deleteOauth(mActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.QQ, authListener);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.QQ, authListener);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.QQ, authListener);
                    }
                });
            } else {
                UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.QQ, authListener);
            }
        } else if (type == Constants.LoginType.WEIXIN) {
            if (UMShareAPI.get(mContext).isAuthorize(mActivity, SHARE_MEDIA.WEIXIN)) {
                UMShareAPI.get(mContext).deleteOauth(mActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, authListener);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, authListener);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, authListener);
                    }
                });
            } else {
                UMShareAPI.get(mContext).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, authListener);
            }
        }
    }

    /**
     * Shared by both login types. Every outcome except onStart reports back to the page, and any
     * platform other than QQ is reported as the WEIXIN type.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            String openid = map.get("openid");
            String accessToken = map.get("access_token");
            String unionId = map.get("unionid");
            // Success needs all three of openid, access_token and unionid to be non-empty. If any
            // one is missing, the page gets a failure with null values.
            if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(unionId)) {
                callThirdLoginInfo(false, null, null, null, share_media == SHARE_MEDIA.QQ ? Constants.LoginType.QQ : Constants.LoginType.WEIXIN);
            } else {
                callThirdLoginInfo(true, openid, accessToken, unionId, share_media == SHARE_MEDIA.QQ ? Constants.LoginType.QQ : Constants.LoginType.WEIXIN);
            }


        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            throwable.printStackTrace();
            callThirdLoginInfo(false, null, null, null, share_media == SHARE_MEDIA.QQ ? Constants.LoginType.QQ : Constants.LoginType.WEIXIN);

            // The toast names the missing app when it is not installed. Otherwise it shows the
            // error's own message.
            if (!UMShareAPI.get(mActivity).isInstall(mActivity, share_media)) {
                String str = share_media == SHARE_MEDIA.QQ ? getString(R.string.qq_str) : getString(R.string.wx_str);
                showToast(String.format(getString(R.string.login_third_not_install_str), str));
            } else {
                showToast(throwable.getMessage());

            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            callThirdLoginInfo(false, null, null, null, share_media == SHARE_MEDIA.QQ ? Constants.LoginType.QQ : Constants.LoginType.WEIXIN);

        }
    };

    public void callThirdLoginInfo(boolean success, String openid, String accessToken, String unionid, int type) {
        // The field is checked again inside the runnable, because onDestroy may set it to null
        // between posting and running.
        if (mWebview != null)
            mWebview.post(() -> {
                // Java string concatenation turns null values into the text 'null'. So a failed QQ
                // login calls thirdLoginSuccess(false,'null','null','null','<QQ type>'), with the
                // type passed as a quoted string.
                if (mWebview != null)
                    mWebview.loadUrl("javascript:hfapp.thirdLoginSuccess(" + success + ",'" + openid + "','" + accessToken + "','" + unionid + "','" + type + "')");
            });
    }

    public void showRightMenuView(int type, String title, String weburl, String content, String imageurl, String event) {
        // A new menu replaces the previous one. Invalidating the options menu makes
        // onCreateOptionsMenu add the item with the new title.
        mMenuVO = new MenuVO();
        mMenuVO.setType(type);
        mMenuVO.setTitle(title);
        mMenuVO.setUrl(weburl);
        mMenuVO.setContent(content);
        mMenuVO.setImageurl(imageurl);
        mMenuVO.setMenuTitle(event);
        mActivity.invalidateOptionsMenu();
    }

    //Create Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mMenuVO != null) {
            // Item id 1 is the id that onOptionsItemSelected checks for.
            MenuItem item = menu.add(Menu.NONE, 1, 0, mMenuVO.getTitle());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.setGroupVisible(0, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Shares using the content, title, image and URL that showRightMenu stored.
            shareMessageDeal(mMenuVO.getContent(), mMenuVO.getTitle(), mMenuVO.getImageurl(), mMenuVO.getUrl());
        }
        return super.onOptionsItemSelected(item);
    }

    public void shareMessageDeal(String slogon, String title, String imageUrl, String url) {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setIndicatorVisibility(false);

        UMWeb web = null;
        // With a URL, a web card is shared with the image as its thumbnail. Without one, the image
        // alone is shared. An empty image URL falls back to the app icon.
        if (!TextUtils.isEmpty(url)) {
            web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(slogon);
        }
        UMImage image = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            image = new UMImage(mContext, imageUrl);
        } else {
            image = new UMImage(mContext, R.mipmap.app_icon);
        }
        ShareAction action = new ShareAction(mActivity);
        if (web != null) {
            web.setThumb(image);
            action.withMedia(web);
        } else {
            action.withMedia(image);
        }
        // The board lists only WEIXIN, WEIXIN_CIRCLE, QQ and QZONE, and its indicator is hidden by
        // the config above.
        action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(shareListener).open(config);
    }

    public void shareImageDeal(byte[] data) {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setIndicatorVisibility(false);

        // Shares raw image bytes with no web card. This board also includes the MORE entry.
        UMImage image = new UMImage(mContext, data);
        ShareAction action = new ShareAction(mActivity);

        action.withMedia(image).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.MORE)
                .setCallback(shareListener).open(config);
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogManager.i("onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogManager.i("成功了");

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            throwable.printStackTrace();
            LogManager.i("失败");

            // A toast appears only when the target app is not installed. QQ gets not_install_qq,
            // and every other platform gets not_install_wx.
            if (!UMShareAPI.get(mContext).isInstall(mActivity, share_media)) {
                if (share_media == SHARE_MEDIA.QQ) {
                    showToast(R.string.not_install_qq);
                } else {
                    showToast(R.string.not_install_wx);
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
}

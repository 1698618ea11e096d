/*
 * Builds a web page fragment around an X5WebView. onAttach keeps the activity as mActivity and
 * mContext. initRootView then creates the web view from mContext with JavaScript and DOM storage
 * on, sends page events to FragmentWebViewClient and received titles to setTitle, records the
 * first touch in isTouched, calls setJavascriptInterface, and wraps the view in a full-size
 * FrameLayout that becomes mRootView. loadUrl loads mUrl with the headers from getWebViewHeader,
 * so it works only after initRootView. The other hooks do nothing here, or return false or an
 * empty map.
 */
package com.mg.webview.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.mg.webview.web.X5WebView;
import com.seltedex.center.module.base.BaseFragment;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页Fragment基类：X5 WebView、页面跳转与标题
 */
public abstract class BaseX5WebFragment extends BaseFragment {

    protected Activity mActivity;
    protected Context mContext;
    protected String mUrl;
    protected boolean mIsSkip;
    protected X5WebView mWebview;
    /**
     * Set once the user has touched the page; until then links load in place.
     */
    protected boolean isTouched;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields hold the same activity; initRootView builds its views from mContext, so it
        // relies on this having run first.
        mActivity = activity;
        mContext = activity;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void initRootView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebview = new X5WebView(mContext);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebview.setWebViewClient(new FragmentWebViewClient(this, 0));
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                setTitle(title);
            }
        });
        // Only ACTION_DOWN sets the flag, and nothing here clears it; returning false leaves every
        // event to the web view, so scrolling and taps still work.
        mWebview.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouched = true;
            }
            return false;
        });
        // Runs once both clients are set, before the view is placed in its frame.
        setJavascriptInterface();
        // The web view sits in its own frame, so it still has a parent when the fragment is destroyed.
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.addView(mWebview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView = frameLayout;
    }

    public void loadUrl() {
        // mWebview is null until initRootView has run.
        mWebview.loadUrl(mUrl, getWebViewHeader());
    }

    /**
     * Whether the address is a game page, which clears skipping; the base knows none.
     */
    public boolean isGameUrl(String url) {
        return false;
    }

    /**
     * 请求网页时附带的请求头
     */
    public Map getWebViewHeader() {
        // A new empty map on each call, so the request carries no extra headers unless a subclass
        // returns some.
        return new HashMap();
    }

    protected void setJavascriptInterface() {
    }

    /**
     * 在新页面打开链接
     */
    protected void skipOtherActivity(String url) {
    }

    /**
     * 在新页面打开链接，新页面内的链接不再跳转
     */
    protected void skipOtherActivityNoSkip(String url) {
    }

    public void pageFinished(String url) {
    }

    public void setTitle(String title) {
    }

    /**
     * Load states: 2 started, 1 finished, 0 error.
     */
    void setLoadState(int state) {
        // For example, setLoadState(2) makes mIsLoading true, while 1 and 0 both make it false, so
        // an error ends loading the same way a finish does.
        mIsLoading = state == 2;
    }
}

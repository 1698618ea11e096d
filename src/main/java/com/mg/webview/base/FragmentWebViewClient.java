package com.mg.webview.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public final class FragmentWebViewClient extends WebViewClient {

    // 0: full handling for the fragment's page; any other mode hands every URL to skipOtherActivity
    public final int mode;
    public final BaseX5WebFragment fragment;

    public FragmentWebViewClient(BaseX5WebFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onReceivedError(WebView view, int i, String str, String str2) {
        if (mode != 0) {
            super.onReceivedError(view, i, str, str2);
            return;
        }
        super.onReceivedError(view, i, str, str2);
        // Load states used here are 2 on start, 1 on finish and 0 on error.
        fragment.setLoadState(0);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mode != 0) {
            super.onPageStarted(view, url, favicon);
            return;
        }
        super.onPageStarted(view, url, favicon);
        Log.e("BaseX5WebFragment", "onPageStarted:" + url);
        fragment.setLoadState(2);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mode != 0) {
            super.onPageFinished(view, url);
            return;
        }
        // Throws on a null URL before the fragment is notified.
        url.getClass();
        super.onPageFinished(view, url);
        BaseX5WebFragment target = fragment;
        target.setLoadState(1);
        target.pageFinished(url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        webView.getClass();
        str.getClass();
        // A non-zero mode never lets this WebView navigate; every URL opens as a new page.
        if (mode != 0) {
            fragment.skipOtherActivity(str);
            return true;
        }
        Log.e("BaseX5WebFragment", "shouldOverrideUrlLoading:" + str + ", isSkip:" + fragment.mIsSkip + ", isTouched:" + fragment.isTouched + ", webView.url:" + webView.getUrl());
        if (str.contains("intent://")) {
            return true;
        }
        Context context = fragment.mActivity;
        if (str.length() != 0 && (str.contains("alipays://platformapi/startApp") || str.contains("platformapi/startapp") || (Build.VERSION.SDK_INT > 23 && str.contains("platformapi") && str.contains("startapp")))) {
            try {
                // Flag 1 parses the intent: scheme. The browsable category and the cleared
                // component and selector leave resolution to browsable intent filters. Failures
                // are only logged.
                Intent parseUri = Intent.parseUri(str, 1);
                parseUri.getClass();
                parseUri.addCategory("android.intent.category.BROWSABLE");
                parseUri.setComponent(null);
                parseUri.setSelector(null);
                context.startActivity(parseUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((str.length() != 0 && str.contains("weixin:"))) {
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "请检查是否安装客户端", 0).show();
            }
        } else {
            if (str.length() == 0 ? true : !str.contains("mqqopensdkapi://")) {
                if (str.startsWith("http://") || str.startsWith("https://")) {
                    // The start URL, with or without a trailing slash, always gets the default
                    // handling.
                    if (str.endsWith(fragment.mUrl) || str.endsWith(fragment.mUrl + "/")) {
                        return super.shouldOverrideUrlLoading(webView, str);
                    }
                    // Before the user touches the page, redirects load in place and may clear
                    // isSkip.
                    if (!fragment.isTouched) {
                        if (fragment.isGameUrl(str)) {
                            fragment.mIsSkip = false;
                        }
                        return super.shouldOverrideUrlLoading(webView, str);
                    }
                    if (fragment.mIsSkip) {
                        fragment.skipOtherActivity(str);
                        return true;
                    } else {
                        // Loaded here with the fragment's headers; returning true stops a second
                        // default load.
                        webView.loadUrl(str, fragment.getWebViewHeader());
                        return true;
                    }
                }
                // Other schemes are dropped without finishing the activity.
                return true;
            }
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(context, "未安装手Q或安装的版本不支持", 0).show();
            }
        }
        // Reached after every app-scheme launch attempt, whether it succeeded or not, so the host
        // activity closes even when the app is missing.
        fragment.mActivity.finish();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (mode != 0) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
        Log.e("BaseX5WebFragment", "shouldOverrideUrlLoading new:" + (webResourceRequest != null ? webResourceRequest.getUrl() : null));
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }
}

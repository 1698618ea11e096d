/*
 * Reports page loading to a BaseX5WebFragment and decides where each navigation goes. In mode 0,
 * page start, finish and error set load states 2, 1 and 0, and finish also calls pageFinished. The
 * string overload of shouldOverrideUrlLoading launches matched app URLs as external intents and
 * then finishes the activity, loads http and https URLs in place or through skipOtherActivity, and
 * blocks other schemes. The request overload only logs and defers to the default.
 */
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

import java.util.Objects;

public final class FragmentWebViewClient extends WebViewClient {

    // 0: full handling for the fragment's page; any other mode hands every URL to skipOtherActivity
    public final int mode;
    public final BaseX5WebFragment fragment;

    public FragmentWebViewClient(BaseX5WebFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mode != 0) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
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
        // A null url throws here, before super runs, so the fragment gets neither the finished
        // state nor pageFinished.
        Objects.requireNonNull(url);
        super.onPageFinished(view, url);
        fragment.setLoadState(1);
        fragment.pageFinished(url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Objects.requireNonNull(webView);
        Objects.requireNonNull(url);
        if (mode != 0) {
            fragment.skipOtherActivity(url);
            return true;
        }
        Log.e("BaseX5WebFragment", "shouldOverrideUrlLoading:" + url + ", isSkip:" + fragment.mIsSkip + ", isTouched:" + fragment.isTouched + ", webView.url:" + webView.getUrl());
        if (url.contains("intent://")) {
            return true;
        }
        Context context = fragment.mActivity;
        if (url.length() != 0 && (url.contains("alipays://platformapi/startApp") || url.contains("platformapi/startapp") || (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp")))) {
            try {
                // URI_INTENT_SCHEME parses the intent: scheme. The browsable category and the
                // cleared component and selector leave resolution to browsable intent filters.
                // Failures are only logged.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.length() != 0 && url.contains("weixin:")) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (url.length() == 0 || !url.contains("mqqopensdkapi://")) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (url.endsWith(fragment.mUrl) || url.endsWith(fragment.mUrl + "/")) {
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                    // With no recorded touch the WebView keeps the navigation. A game URL reached
                    // this way clears mIsSkip, so later touched links load here instead of going
                    // to skipOtherActivity.
                    if (!fragment.isTouched) {
                        if (fragment.isGameUrl(url)) {
                            fragment.mIsSkip = false;
                        }
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                    if (fragment.mIsSkip) {
                        fragment.skipOtherActivity(url);
                        return true;
                    } else {
                        // Returning true after this manual load keeps the WebView from issuing a
                        // second load without the fragment's headers.
                        webView.loadUrl(url, fragment.getWebViewHeader());
                        return true;
                    }
                }
                return true;
            }
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached after an app-launch branch completes, whether or not the launch succeeded.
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

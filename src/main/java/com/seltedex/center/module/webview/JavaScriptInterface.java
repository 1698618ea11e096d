/*
 * Bridge object whose @JavascriptInterface methods page script can call once it is registered on a
 * WebView. Every method except getBaseInfo forwards straight to the JavaScriptListen given at
 * construction and does nothing when that listener is null; getBaseInfo answers directly with a
 * JSON string of device and app details. Android runs these calls on a WebView background thread,
 * not the UI thread, so listener implementations must move any view work to the main thread.
 */
package com.seltedex.center.module.webview;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.seltedex.center.util.LogManager;
import com.seltedex.center.util.SystemUtil;
import com.seltedex.center.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5和原生交互接口
 */

public class JavaScriptInterface {
    /**
     * Used only by getBaseInfo to read the version, phone id and channel.
     */
    private Activity mContext;
    private JavaScriptListen mJavaScriptListen;
    public JavaScriptInterface(Activity context, JavaScriptListen listen){
        mContext = context;
        mJavaScriptListen = listen;
    }

    @JavascriptInterface
    public void toLogin(int channel){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.toLogin(channel);
        }
    }

    @JavascriptInterface
    public void freshHomePage(){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.freshHomePage();
        }
    }


    @JavascriptInterface
    public void clearHistory(){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.clearHistory();
        }
    }

    @JavascriptInterface
    public void reloadCurPage(){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.reloadCurPage();
        }
    }


    @JavascriptInterface
    public void skipToUrl(String url){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.skipToUrl(url);
        }
    }

    @JavascriptInterface
    public void toNewActivityNoSkip(String url){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.toNewActivityNoSkip(url);
        }
    }

    @JavascriptInterface
    public String getBaseInfo(){
        // Returns a flat JSON object with the keys client_ver, device_id, brand, channel, mv, sys
        // and netenv.
        JSONObject jsonObject = new JSONObject();
        try {
            // device_id is the MD5 of the phone id rather than the raw id. The puts are chained,
            // so if one throws, the keys already added stay, the rest are missing, and the partial
            // object is still returned.
            jsonObject.put("client_ver", Utils.getVersionName(mContext))
                    .put("device_id", Utils.MD5Encode(Utils.getPhoneId(mContext),""))
                    .put("brand", Build.BRAND).put("channel", Utils.getChannel(mContext))
                    .put("mv", SystemUtil.getSystemModel()).put("sys",SystemUtil.getSystemVersion())
                    .put("netenv", SystemUtil.getAPNType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged at error level on every call.
        LogManager.e(jsonObject.toString());
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void finish(){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.finish();
        }
    }

    @JavascriptInterface
    public void share(String shareTitle, String shareContent, String imageUrl, String evnetId){
        if(mJavaScriptListen!=null){
            // Script calls this as share, but the listener receives it as shareMessage with the
            // arguments in the same order.
            mJavaScriptListen.shareMessage(shareTitle,shareContent,imageUrl,evnetId);
        }
    }

    @JavascriptInterface
    public void shareImage(String url){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.shareImage(url);
        }
    }

    /**
     * 显示自定义分享菜单
     */
    @JavascriptInterface
    public void showRightMenu(int channel,String shareTitle, String shareContent, String imageUrl, String evnetId,String linkUrl){
        if(mJavaScriptListen!=null){
            mJavaScriptListen.showRightMenu(channel,shareTitle,shareContent,imageUrl,evnetId,linkUrl);
        }
    }

}

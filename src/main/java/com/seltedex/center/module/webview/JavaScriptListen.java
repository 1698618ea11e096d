/*
 * Actions the page can request, carried out by the hosting screen: login, reloads and history
 * clearing, navigation, closing, and sharing. JavaScriptInterface invokes each of these from its
 * bridge methods, off the UI thread.
 */
package com.seltedex.center.module.webview;

/**
 * H5交互时事件监听
 */

public interface JavaScriptListen {
    void toLogin(int channel);
    void freshHomePage();
    void clearHistory();
    void skipToUrl(String url);
    void reloadCurPage();
    void finish();
    void shareMessage(String shareTitle, String shareContent, String imageUrl, String evnetId);
    void shareImage(String url);

    /**
     * 打开新页面，但是不关闭当前页面
     */
    void toNewActivityNoSkip(String url);

    /**
     * 显示自定义分享菜单
     */
    void showRightMenu(int  channel,String shareTitle, String shareContent, String imageUrl, String event_id,String linkUrl);

}

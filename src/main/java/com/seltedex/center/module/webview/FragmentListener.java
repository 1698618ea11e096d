/*
 * Callbacks through which a web page fragment asks its host to show or hide the back button and to
 * set the title.
 */
package com.seltedex.center.module.webview;

/**
 * 处理界面Fragment与webView之前的交互
 */

public interface FragmentListener {
    void showOrHideBackBtn(boolean isShow);
    void setViewTitle(String title);
}

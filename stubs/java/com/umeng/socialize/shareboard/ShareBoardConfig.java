/*
 * Stand-in for Umeng's share/sign-in SDK (not served here): the share board's look.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    private boolean indicatorVisibility = true;

    public void setIndicatorVisibility(boolean visible) {
        indicatorVisibility = visible;
    }
}

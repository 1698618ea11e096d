/*
 * Stand-in for Umeng's share/sign-in SDK (not served here). No share board or share service
 * stands behind it: open() logs what would be offered (tag "ShareAction") and reports an error
 * for the board's first platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.Arrays;

public class ShareAction {
    private final Activity activity;
    private Object media;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        Log.i("ShareAction", "share " + media + " to " + Arrays.toString(platforms));
        if (listener != null && platforms.length > 0) {
            SHARE_MEDIA platform = platforms[0];
            listener.onStart(platform);
            String reason = UMShareAPI.get(activity).isInstall(activity, platform) ? "no share service" : platform + " is not installed";
            listener.onError(platform, new IllegalStateException(reason));
        }
    }
}

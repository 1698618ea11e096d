/*
 * Stand-in for Umeng's share/sign-in SDK (not served here): an image to share, from an address,
 * a drawable resource or bytes.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, int resId) {
        source = context.getResources().getResourceName(resId);
    }

    public UMImage(Context context, byte[] data) {
        source = data.length + " bytes";
    }

    @Override
    public String toString() {
        return "UMImage{" + source + "}";
    }
}

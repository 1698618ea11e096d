/*
 * Stand-in for Umeng's share/sign-in SDK (not served here). No sign-in service stands behind it:
 * it tells whether a platform's app is installed, keeps the authorisations stored on this device
 * (preferences "umeng_socialize", one key per platform) and reports every sign-in as an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    private SharedPreferences tokens() {
        return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (platform.appPackage == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return tokens().contains(platform.name());
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        tokens().edit().remove(platform.name()).apply();
        listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<>());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String reason = isInstall(activity, platform) ? "no sign-in service" : platform + " is not installed";
        listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new IllegalStateException(reason));
    }
}

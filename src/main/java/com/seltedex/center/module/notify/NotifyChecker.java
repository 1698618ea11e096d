/*
 * Checks whether the app may post notifications, and opens a settings screen where the user can
 * turn them on. gotoAppDetailActivity tries the app's notification settings first. If starting
 * that fails, it tries the app details page, then tells the listener, when one is given, whether
 * either screen opened.
 */
package com.seltedex.center.module.notify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限检测
 */
public class NotifyChecker {

    public interface StartActivityListen {
        void onResult(boolean isOpened);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings, or its details page where there are none.
     */
    public static void gotoAppDetailActivity(Context context, StartActivityListen listen) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // NEW_TASK lets this start from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isOpened = start(context, intent);
        if (!isOpened) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            isOpened = start(context, intent);
        }
        if (listen != null) {
            listen.onResult(isOpened);
        }
    }

    /**
     * Turns a failed start, such as no activity for the intent, into false instead of an
     * exception.
     */
    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

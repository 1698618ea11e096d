/*
 * Stand-in for Tencent's push SDK (not served here; no push service stands behind it). A
 * receiver for the stand-in's own broadcasts: ACTION_FEEDBACK carries results (EXTRA_TYPE
 * register, unregister, settag, deletetag; EXTRA_ERROR_CODE, EXTRA_TOKEN, EXTRA_TAG) and
 * ACTION_PUSH_MESSAGE messages (EXTRA_TYPE text, showed, clicked; EXTRA_TITLE, EXTRA_CONTENT,
 * EXTRA_CUSTOM_CONTENT), each turned into its callback.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra(EXTRA_TYPE));
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String tag = intent.getStringExtra(EXTRA_TAG);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            switch (type) {
                case "register":
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                    break;
                case "unregister":
                    onUnregisterResult(context, errorCode);
                    break;
                case "settag":
                    onSetTagResult(context, errorCode, tag);
                    break;
                case "deletetag":
                    onDeleteTagResult(context, errorCode, tag);
                    break;
            }
        } else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            switch (type) {
                case "text":
                    onTextMessage(context, new XGPushTextMessage(content));
                    break;
                case "showed":
                    onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
                    break;
                case "clicked":
                    onNotifactionClickedResult(context, new XGPushClickedResult(customContent));
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}

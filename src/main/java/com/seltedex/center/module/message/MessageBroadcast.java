/*
 * Receiver for Tencent XG push callbacks that only logs: registration results, in-app text
 * messages, and notification clicks and displays go to LogManager. Unregister and tag results are
 * ignored, and no callback starts a screen or changes stored state.
 */
package com.seltedex.center.module.message;

import android.content.Context;

import com.seltedex.center.util.LogManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 消息广播
 */

public class MessageBroadcast extends XGPushBaseReceiver {
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        // Logs the full registration result as JSON; the int argument is not read.
        LogManager.d("注册结果：" + xgPushRegisterResult.toJson().toString());
    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        LogManager.e("接到应用内消息：" + xgPushTextMessage.getContent());
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        // Only the custom payload attached to the notification is logged; the click opens nothing
        // here.
        LogManager.e("onNotifactionClickedResult:"+xgPushClickedResult.getCustomContent());
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        LogManager.e("onNotifactionShowedResult:"+xgPushShowedResult.getCustomContent()+"\t"+
                xgPushShowedResult.getTitle()+"\t"+xgPushShowedResult.getContent());
    }
}

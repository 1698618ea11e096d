/*
 * Keeps the running Application in a static field, which is null until onCreate, for code without
 * a context, and reads the install channel into CommParams.UMENG_CHANNEL.
 */
package com.seltedex.center;

import android.app.Application;

import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.Utils;

public class MyApplication extends Application {

    private static MyApplication mInstance;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        CommParams.UMENG_CHANNEL = Utils.getChannel(this);
    }
}

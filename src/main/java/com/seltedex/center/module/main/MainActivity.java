/*
 * Home screen: a WebActivity whose fragment loads BuildConfig.BASE_URL plus CommParams.MAIN_URL
 * with skipping on, and which also asks the server for an update. The answer is parsed as JSON;
 * only when errno equals Constants.HTTP_SUCCESSFULL is the msg object turned into an UpdateVO and
 * passed to UpdateManager.checkUpdate. On each resume the manager checks for a pending install and
 * a forced update, and on destroy it is released. The manager is created right after
 * super.onCreate, so it exists before any resume or network answer reaches it.
 */
package com.seltedex.center.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.seltedex.center.BuildConfig;
import com.seltedex.center.MyApplication;
import com.seltedex.center.R;
import com.seltedex.center.module.webview.WebActivity;
import com.seltedex.center.module.webview.WebFragment;
import com.seltedex.center.okhttp.HttpUtils;
import com.seltedex.center.okhttp.OnResultListen;
import com.seltedex.center.update.UpdateManager;
import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.Constants;
import com.seltedex.center.util.JSONUtil;
import com.seltedex.center.util.LogManager;
import com.seltedex.center.vo.UpdateVO;

import org.json.JSONObject;

/**
 * 首页：显示首页网页，并检查更新
 */
public class MainActivity extends WebActivity {

    public LinearLayout mRootLinearLayout;

    private UpdateManager mUpdateManager;

    public static void start() {
        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
        // Needed because the start comes from the application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected WebFragment createWebFragment() {
        // Replaces the intent-based fragment, so the home screen needs no extras to start.
        return WebFragment.newInstance(BuildConfig.BASE_URL + CommParams.MAIN_URL, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateManager = new UpdateManager(this);
        HttpUtils.requestUpdate(this, new OnResultListen() {
            @Override
            public void successfull(String json) {
                LogManager.e(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("errno") == Constants.HTTP_SUCCESSFULL) {
                        UpdateVO updateVO = JSONUtil.jsonToObject(jsonObject.getJSONObject("msg").toString(), UpdateVO.class);
                        mUpdateManager.checkUpdate(updateVO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpError() {
                LogManager.e("httpError");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdateManager.checkPendingInstall();
        mUpdateManager.checkForceUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUpdateManager.destroy();
    }
}

/*
 * Launch screen that decides which screen opens first. onCreate starts two independent tasks:
 * fetching the game URL, with the cached response as a fallback, through dealGameUrl; and the
 * permission-then-notification check through checkPermission and checkNotify. Each task sets its
 * own flag and posts MAINFLAG to mHandler. isSkip leaves only once both flags are true, opening
 * WebActivity with the fetched URL or MainActivity when none was found. When the notification
 * prompt sends the user to system settings, the final jump waits for onResume.
 */
package com.seltedex.center.module;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.seltedex.center.R;
import com.seltedex.center.module.base.BaseActivity;
import com.seltedex.center.module.main.MainActivity;
import com.seltedex.center.module.notify.NotifyChecker;
import com.seltedex.center.module.webview.WebActivity;
import com.seltedex.center.okhttp.HttpUtils;
import com.seltedex.center.okhttp.OnResultListen;
import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.Constants;
import com.seltedex.center.util.DialogUtil;
import com.seltedex.center.util.LogManager;
import com.seltedex.center.util.PreferenceUtil;
import com.seltedex.center.util.Utils;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;

/**
 * 开屏页
 */

public class SplashActivity extends BaseActivity{
    /**
     * Message code that makes the handler run isSkip; it can be posted several times, and only a
     * post that finds both flags set actually leaves.
     */
    public static final int MAINFLAG = 1000;
    private String mGameUrl ;
    private final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_AND_PHONE_PERMISSIONS = 10002;
    private boolean isGoToSetting;
    private boolean isRequireCheck;
    /**
     * Starts true, but checkPermission sets it false during onCreate, so posts processed later see
     * false until checkNotify finishes.
     */
    private boolean mPermissionState = true;
    private boolean isRequestGameUrl; //请求完gameUrl后设置为true

    /**
     * Created on the main thread, so its messages run there after onCreate returns; by then
     * checkPermission has already cleared mPermissionState, so the immediate post from the offline
     * branch cannot leave on its own.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
          switch (msg.what){
              case MAINFLAG :
                  isSkip();
                  break;
          }
        }
    };

    /**
     * Delay in milliseconds (3 s) before leaving when no notification prompt is shown, so the
     * splash stays visible.
     */
    private int TIME_SPACE = 3*1000;

    @Override
    protected int getLayoutId() {
        return R.layout.splash_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        UMConfigure.setLogEnabled(true);
        // An instance relaunched while the task already exists just closes, so the running screens
        // come back instead of a second splash flow.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ) {
            finish();
            return;
        }
        if(Utils.isNetWorkAvaiable(SplashActivity.this)){
            HttpUtils.requestGameUrl(this, new OnResultListen() {
                @Override
                public void successfull(String json) {
                    LogManager.e(json);
                    dealGameUrl(json);

                }

                @Override
                public void httpError() {
                    LogManager.e("httpError");
                    // On failure the last successful response stored by dealGameUrl is parsed
                    // instead; if none was stored, null reaches dealGameUrl, fails there and still
                    // marks the request done.
                    dealGameUrl(PreferenceUtil.getInstance(getApplicationContext()).getString("gameUrl",null));
                }
            });
        }else{
            // Offline: no URL is fetched, so mGameUrl stays empty and isSkip will open
            // MainActivity.
            isRequestGameUrl = true;
            mHandler.sendEmptyMessage(MAINFLAG);
        }
        // Runs synchronously right after the request is started; the network callbacks arrive
        // later.
        checkPermission();
    }

    /**
     * 通知权限检测
     */
    public void checkNotify(){
     // The prompt appears at most once: the preference defaults to true and is set false before
     // the dialog is shown, so later launches take the else branch.
     if(!NotifyChecker.isNotificationEnabled(getApplicationContext()) &&
             PreferenceUtil.getInstance(getApplicationContext()).getBoolean(CommParams.PRE_NOTIFY_KEY, true)){
         PreferenceUtil.getInstance(getApplicationContext()).setPrefrence(CommParams.PRE_NOTIFY_KEY, false);
         DialogUtil.showConfirmDialog(this, getString(R.string.notify_title_str),
                 getString(R.string.notify_tips_str),getString(R.string.notify_setting_str), getString(R.string.cancel),new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialogInterface, int i) {
                         NotifyChecker.gotoAppDetailActivity(getApplicationContext(), new NotifyChecker.StartActivityListen() {
                             @Override
                             public void onResult(boolean isOpened) {
                                 if(isOpened){
                                     isGoToSetting = true;
                                 }
                             }
                         });
                     }
                 }, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialogInterface, int i) {
                     }
                 }, new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialogInterface) {
                         // Dismissal follows either button; if settings was opened, leaving is
                         // deferred to onResume on return, otherwise it happens at once.
                         mPermissionState = true;
                         if(!isGoToSetting) {
                             mHandler.sendEmptyMessage(MAINFLAG);
                         }
                     }
                 });
     }else{
         mPermissionState = true;
         // No prompt needed: leave after TIME_SPACE, provided the URL request is done by then; if
         // not, its own later post completes the jump.
         mHandler.sendEmptyMessageDelayed(MAINFLAG, TIME_SPACE);
     }
    }



    /**
     * Expects a body like {"errno": ..., "msg": {"gameUrl": "..."}}; only when errno equals
     * Constants.HTTP_SUCCESSFULL is the whole body cached under "gameUrl" and the URL kept. Any
     * other errno, a parse error or null input leaves mGameUrl unset, and finally still marks the
     * request complete so the splash never waits on it forever.
     */
    public void dealGameUrl(String json){
        try{
            JSONObject jsonObject = new JSONObject(json);
            int errno = jsonObject.getInt("errno");
            if(errno==Constants.HTTP_SUCCESSFULL){
                PreferenceUtil.getInstance(this).setPrefrence("gameUrl",json);
                JSONObject obj = jsonObject.getJSONObject("msg");
                mGameUrl = obj.getString("gameUrl");
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            isRequestGameUrl = true;
            mHandler.sendEmptyMessage(MAINFLAG);
        }
    }

    @Override
    public void setFullScreen() {
        super.setFullScreen();
        // Android requires requestWindowFeature before any content is added to the window, so this
        // must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    public void checkPermission() {
        mPermissionState = false;
        // When CALL_PHONE and WRITE_EXTERNAL_STORAGE are both granted, the request dialog is
        // skipped and the notification check runs directly.
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
           checkNotify();
        } else {
            permissionManager();
        }
    }

    public void permissionManager(){
        // The user's answer arrives in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                REQUEST_CODE_ASK_EXTERNAL_STORAGE_AND_PHONE_PERMISSIONS);
    }

    @Override
    public void onResume() {
        super.onResume();
            if (isRequireCheck) {
                isRequireCheck = false;
                permissionManager();
            }
            // Back from the settings screen opened by checkNotify: post the leave message that the
            // dismiss listener held back.
            if (isGoToSetting) {
                isGoToSetting = false;
                mHandler.sendEmptyMessage(MAINFLAG);
            }
    }

    public void isSkip(){
        // Both flags must be set; checkPermission clears mPermissionState until checkNotify is done,
        // so leaving waits for both the game URL request and the notification check.
        if(mPermissionState && isRequestGameUrl) {
            // An empty or null URL covers offline start, failed requests and a non-success errno.
            if (TextUtils.isEmpty(mGameUrl)) {
                MainActivity.start();
            } else {
                WebActivity.start(mGameUrl, false, true);
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            // Moves on to the notification check whatever the grant results are, so denied
            // permissions do not stop startup.
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_AND_PHONE_PERMISSIONS:
                checkNotify();
                break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

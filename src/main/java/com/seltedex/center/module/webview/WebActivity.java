/*
 * Screen that shows one WebFragment under a toolbar. Callers use the static start methods, which
 * put the address, the skip flag (default true) and the home-page flag (default false) into the
 * intent. onCreate reuses a fragment the manager already holds in fl_content, or else builds one
 * with createWebFragment from those same extras. As FragmentListener it lets the fragment show or
 * hide the back button and set the title. The back key and the back button go to the fragment
 * first, and the activity handles them only when the fragment does not.
 */
package com.seltedex.center.module.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltedex.center.MyApplication;
import com.seltedex.center.R;
import com.seltedex.center.module.base.BaseActivity;

/**
 * 网页界面：工具栏下显示一个WebFragment
 */
public class WebActivity extends BaseActivity implements FragmentListener {
    /**
     * Intent extra keys; createWebFragment reads them with the same defaults start(url) writes, so
     * a missing extra behaves like that call.
     */
    private static final String START_WEB_URL = "start_web_url";
    private static final String START_WEB_ISSKIP = "start_web_isskip";
    private static final String START_WEB_ISHOMEPAGE = "start_web_ishomepage";

    public Toolbar mToolbar;
    public TextView mTitleTextView;
    public ImageButton mBackImageButton;

    protected WebFragment mWebFragment;

    public static void start(String url) {
        start(url, true);
    }

    public static void start(String url, boolean isSkip) {
        start(url, isSkip, false);
    }

    public static void start(String url, boolean isSkip, boolean isHomePage) {
        Intent intent = new Intent(MyApplication.getInstance(), WebActivity.class);
        intent.putExtra(START_WEB_URL, url);
        intent.putExtra(START_WEB_ISSKIP, isSkip);
        intent.putExtra(START_WEB_ISHOMEPAGE, isHomePage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is the action bar so that the page's menu item shows; the title is our own view.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mWebFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // After a configuration change the manager has already restored the fragment, so adding
        // another would stack two pages.
        if (mWebFragment == null) {
            mWebFragment = createWebFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mWebFragment).commit();
        }
    }

    protected WebFragment createWebFragment() {
        Intent intent = getIntent();
        return WebFragment.newInstance(intent.getStringExtra(START_WEB_URL),
                intent.getBooleanExtra(START_WEB_ISSKIP, true), intent.getBooleanExtra(START_WEB_ISHOMEPAGE, false));
    }

    @Override
    public void showOrHideBackBtn(boolean isShow) {
        mBackImageButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setViewTitle(String title) {
        mTitleTextView.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mWebFragment != null && mWebFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回按钮：与返回键相同
     */
    public void onViewClick(View view) {
        // The fragment gets a null event here; if it returns false, onBackPressed runs as it would
        // for the back key.
        if (view.getId() == R.id.back_btn && !mWebFragment.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
            onBackPressed();
        }
    }
}

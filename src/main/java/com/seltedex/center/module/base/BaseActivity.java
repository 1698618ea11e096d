/*
 * Base for the app's activities: onCreate applies full-screen mode, inflates the layout from
 * getLayoutId and binds views with ButterKnife, and onDestroy releases that binding.
 */
package com.seltedex.center.module.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView, or the annotated views would not exist yet.
        mUnbinder = ButterKnife.bind(this);
    }

    /**
     * 全屏设置，子类按需覆盖
     */
    public void setFullScreen() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears the view references ButterKnife set, so the activity stops holding its
        // views.
        mUnbinder.unbind();
    }
}

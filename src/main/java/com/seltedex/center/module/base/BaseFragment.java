/*
 * Base for fragments whose subclasses build the root view: onCreateView asks initRootView to
 * create mRootView, then ButterKnife binds the annotated fields against it. Each onResume
 * refreshes myApplication from the host activity and then calls the paddingData hook, so
 * subclasses can reload content on every return.
 */
package com.seltedex.center.module.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.seltedex.center.MyApplication;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    /**
     * Set only by initData here; subclasses read them through isLoading and isInit.
     */
    protected boolean mIsLoading;
    protected boolean mIsInit;

    protected MyApplication myApplication;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initRootView must assign mRootView, since both the bind call and the return value use
        // it.
        initRootView(inflater,container,savedInstanceState);
        ButterKnife.bind(this,mRootView);
        return mRootView;
    }

    protected abstract void initRootView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    public void initData(){
        mIsLoading = true;
        mIsInit = true;
    }

    public boolean isLoading(){
        return mIsLoading;
    }

    public boolean isInit(){
        return mIsInit;
    }

    @Override
    public void onResume() {
        super.onResume();
        initUserInfo();
        paddingData();
    }

    /**
     * Empty hook run on every resume after initUserInfo, so myApplication is already set when it
     * runs.
     */
    public void paddingData() {
    }

    public void initUserInfo(){
        myApplication = (MyApplication) getActivity().getApplication();
    }

    /**
     * 显示Toast
     */
    protected void showToast(String content) {
        // A null message becomes an empty toast instead of being passed on.
        if (content == null) {
            content = "";
        }
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     */
    protected void showToast(int rid) {
        showToast(getString(rid));
    }
}

/*
 * Template for the chat screens: onCreate sets the subclass's layout, then calls initView, then
 * initData, so the views exist before data is bound to them.
 */
package com.ralrotix.youbu.rong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 聊天界面的基类：子类给出布局，在 initView 里取控件，在 initData 里填数据
 */
public abstract class RongBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewResId());
        initView();
        initData();
    }

    protected abstract int setContentViewResId();

    protected abstract void initView();

    protected abstract void initData();

    protected View getViewById(int id) {
        return findViewById(id);
    }
}

/*
 * Shows the chat service's groups as a plain one-line list, with a back button that finishes the
 * activity. Views are looked up in initView and filled in initData, in the order RongBaseActivity
 * calls them.
 */
package com.ralrotix.youbu.rong;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrotix.youbu.R;

import io.rong.imkit.RongIM;

/**
 * 群组：聊天服务给出的群组列表
 */
public class GroupListActivity extends RongBaseActivity {

    private ListView listView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_group_list;
    }

    @Override
    protected void initView() {
        listView = (ListView) getViewById(R.id.group_list);
        // While the adapter has no items, the list is hidden and group_empty is shown in its
        // place.
        listView.setEmptyView(getViewById(R.id.group_empty));
        getViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                RongIM.getInstance().getGroups()));
    }
}

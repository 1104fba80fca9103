/*
 * Shows the IM feature menu with the unread message count and opens a screen for each row.
 * initView registers a receiver for ACTION_DMEO_RECEIVE_MESSAGE. Both onResume and that receiver
 * call initData, which builds a fresh adapter from the function_list string array and the current
 * count. The receiver stays registered until onDestroy.
 */
package com.ralrotix.youbu.rong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrotix.youbu.FriendRequestActivity;
import com.ralrotix.youbu.R;
import com.ralrotix.youbu.SearchFriendActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.view.ActionBar;

/**
 *  融云主界面
 */
public class RongMainActivity extends RongBaseActivity implements AdapterView.OnItemClickListener,
View.OnClickListener{

    public static final String ACTION_DMEO_RECEIVE_MESSAGE = "action_demo_receive_message";
    private ListView mListView;
    private ActionBar mAction;
    /**
     * This is the unread count passed to the adapter. initData overwrites it from
     * getTotalUnreadCount whenever the SDK instance exists, so a count from the broadcast survives
     * only when that instance is null or the query throws.
     */
    private int numbermessage=0;
    private FunctionListAdapter mFunctionListAdapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_functioan_list;
    }

    @Override
    protected void initView() {
        mListView = (ListView) getViewById(android.R.id.list);
        mAction = (ActionBar) getViewById(R.id.action_bar);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DMEO_RECEIVE_MESSAGE);
        // The receiver is created once and kept in a field so that onDestroy unregisters the same
        // instance.
        if (mBroadcastReciver == null) {
            mBroadcastReciver = new ReceiveMessageBroadcastReciver();
        }
        registerReceiver(mBroadcastReciver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initData() {
        if (RongIM.getInstance() != null) {
            try {
                // If the query throws, the previous count is kept and shown.
                numbermessage = RongIM.getInstance().getTotalUnreadCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String[] titleNameArray = getResources().getStringArray(R.array.function_list);
        // A new adapter is built on every call, so the list always reflects the latest titles and
        // count.
        mFunctionListAdapter = new FunctionListAdapter(this, titleNameArray, numbermessage);
        mListView.setAdapter(mFunctionListAdapter);
        mFunctionListAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(this);
        // The back button and the title text both route to onClick, which closes the screen.
        mAction.setOnBackClick(this);
        mAction.getTitleTextView().setOnClickListener(this);
        mAction.getTitleTextView().setText("返回");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the function_list array: 0 opens the conversation list, 1
        // friend search, 2 friend requests, 3 groups, and 4 the customer service chat. Any other
        // position does nothing.
        switch (position) {
            case 0:
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversationList(this);
                }
                break;
            case 1:
                startActivity(new Intent(this, SearchFriendActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, FriendRequestActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, GroupListActivity.class));
                break;
            case 4:
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startCustomerServiceChat(this, "kefu114", "客服");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }


    /**
     * 接受未读消息
     */
    private ReceiveMessageBroadcastReciver mBroadcastReciver;

    private class ReceiveMessageBroadcastReciver extends BroadcastReceiver {
        public ReceiveMessageBroadcastReciver() { }
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_DMEO_RECEIVE_MESSAGE)) {
                // If the extra is missing, the count becomes -1.
                numbermessage = intent.getIntExtra("rongCloud",-1);
                initData();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // The null check covers the case where initView never ran, so no receiver was registered.
        if (mBroadcastReciver != null) {
            unregisterReceiver(mBroadcastReciver);
        }
        super.onDestroy();
    }
}

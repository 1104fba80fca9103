/*
 * Runs the band-binding screen by showing exactly one of three panels at a time through show: the
 * searching view, the bound view, or a container that holds a fragment. onCreate picks the first
 * panel from the saved band address. search starts a scan and arms the searchFail timeout. The
 * receiver either cancels that timeout when a device is found or refreshes the bound view when the
 * connection state changes. onDestroy removes the pending timeout and unregisters the receiver.
 */
package com.ralrotix.youbu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrotix.base.bluetooth.DeviceService;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;

/**
 * 绑定手环：未绑定（UnboundFragment）、搜索中、已绑定（地址与连接状态，可解绑）、搜索失败
 * （SearchFailFragment）。A search that finds no band within one scan interval fails.
 */
public class ConnectBTActivity extends BaseActivity {

    /**
     * Labels looked up by the number getBleState returns, so a state of 5 shows 已连接; the order of
     * entries must match those numbers.
     */
    private static final String[] BLE_STATES = {"未连接", "正在搜索设备", "正在配对", "正在连接", "正在获取蓝牙服务", "已连接"};

    private final Handler handler = new Handler();
    private View searchingView, boundView, container;

    /**
     * Timeout path of search: it stops the scan through a broadcast and shows the failure
     * fragment, unless an ACTION_DEVICE_FOUND broadcast removed it first.
     */
    private final Runnable searchFail = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(DeviceService.ACTION_STOP_SCANNING));
            showFragment(new SearchFailFragment());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bt);
        searchingView = findViewById(R.id.connect_searching);
        boundView = findViewById(R.id.connect_bound);
        container = findViewById(R.id.connect_container);
        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.connect_unbind).setOnClickListener(onClickListener);
        IntentFilter filter = new IntentFilter(DeviceService.ACTION_DEVICE_FOUND);
        filter.addAction(YoubuApplication.ACTION_BLE_STATE_CHANGE);
        // The receiver listens for found devices and state changes for the whole life of the
        // activity, until onDestroy.
        registerReceiver(receiver, filter);
        if (TextUtils.isEmpty(Preferences.getBLeAddress(this))) {
            showFragment(new UnboundFragment());
        } else {
            showBound();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending timeout so searchFail cannot show a fragment after the activity is
        // gone.
        handler.removeCallbacks(searchFail);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Scans for a band through DeviceService.
     */
    public void search() {
        show(searchingView);
        BTManager.instances(this).startScanning();
        // Removing before posting keeps only one timeout pending when search is called repeatedly,
        // so failure comes one full STOP_INTERVAL after the latest call.
        handler.removeCallbacks(searchFail);
        handler.postDelayed(searchFail, DeviceService.STOP_INTERVAL);
    }

    private void showFragment(android.app.Fragment fragment) {
        show(container);
        replaceFragment(R.id.connect_container, fragment);
    }

    private void showBound() {
        show(boundView);
        ((TextView) findViewById(R.id.connect_address)).setText("手环：" + Preferences.getBLeAddress(this));
        int state = YoubuApplication.getYoubuContext().getBleState();
        ((TextView) findViewById(R.id.connect_state)).setText(BLE_STATES[state]);
    }

    /**
     * Shows the given panel and hides the other two with GONE; a view that is none of the three
     * hides all of them.
     */
    private void show(View view) {
        searchingView.setVisibility(view == searchingView ? View.VISIBLE : View.GONE);
        boundView.setVisibility(view == boundView ? View.VISIBLE : View.GONE);
        container.setVisibility(view == container ? View.VISIBLE : View.GONE);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unbinding is only requested by broadcast, and the screen switches to the unbound
            // fragment at once without waiting for a reply; the only other view with this listener
            // is the back button, which closes the activity.
            if (v.getId() == R.id.connect_unbind) {
                sendBroadcast(new Intent(DeviceService.ACTION_BLE_UNBUNDING));
                showFragment(new UnboundFragment());
            } else {
                finish();
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DeviceService.ACTION_DEVICE_FOUND.equals(intent.getAction())) {
                handler.removeCallbacks(searchFail);
                showBound();
            } else if (boundView.getVisibility() == View.VISIBLE) {
                showBound();
            }
        }
    };
}

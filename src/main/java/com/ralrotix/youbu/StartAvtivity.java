/*
 * Startup screen that shows a plain TextView and, three seconds after each onResume, opens
 * MainActivity and finishes.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

/**
 * 启动
 */
public class StartAvtivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setText("正在启动");

        setContentView(textView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume and removed in onPause, so leaving early cancels the launch and
        // coming back restarts the full 3000 ms wait.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message starts MainActivity; msg.what is not checked.
            Intent intent = new Intent(StartAvtivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };
}

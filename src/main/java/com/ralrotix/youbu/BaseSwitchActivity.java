package com.ralrotix.youbu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * 开关界面的基类：标题、开关与状态文字；打开或关闭时调用 open() / close()
 */
public class BaseSwitchActivity extends Activity {

    private TextView stateText;
    private CompoundButton switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);
        stateText = (TextView) findViewById(R.id.switch_state);
        switchButton = (CompoundButton) findViewById(R.id.switch_button);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setInfo(String info) {
        ((TextView) findViewById(R.id.switch_info)).setText(info);
    }

    /**
     * Shows the saved state; only the user's later changes call open or close.
     */
    protected void setSwitch(boolean isOpen) {
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(isOpen);
        showState(isOpen);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    protected void open() {
        showState(true);
    }

    protected void close() {
        showState(false);
    }

    private void showState(boolean isOpen) {
        stateText.setText(isOpen ? "已开启" : "未开启");
    }
}

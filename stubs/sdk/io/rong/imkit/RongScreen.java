package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.view.ActionBar;

/**
 * STAND-IN for the RongCloud IM kit's chat screens (see RongIM): a plain screen, built in code,
 * naming what was opened (the conversation list or a customer-service chat) with a line of text.
 */
public class RongScreen extends Activity {

    static final String EXTRA_TITLE = "io.rong.imkit.TITLE";
    static final String EXTRA_TEXT = "io.rong.imkit.TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ActionBar bar = new ActionBar(this, null);
        bar.getTitleTextView().setText(getIntent().getStringExtra(EXTRA_TITLE));
        bar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}

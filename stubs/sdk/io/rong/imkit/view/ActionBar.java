/*
 * The back arrow keeps its own width, the title fills the rest of the row with 12dp padding around
 * both, and the arrow does nothing until setOnBackClick.
 */
package io.rong.imkit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the RongCloud IM kit's title bar (see io.rong.imkit.RongIM): a back button and a
 * title, built in code.
 */
public class ActionBar extends LinearLayout {

    private final TextView backView;
    private final TextView titleView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        backView = new TextView(context);
        backView.setText("\u2039");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backView.setPadding(0, 0, pad, 0);
        backView.setContentDescription("back");
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnBackClick(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public TextView getTitleTextView() {
        return titleView;
    }
}

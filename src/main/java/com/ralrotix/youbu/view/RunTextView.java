/*
 * Animates numeric text changes. setText reads the number now shown, cancels any running count,
 * and then either sets the text directly or starts a ValueAnimator whose frames go through show.
 * show raises running, so those inner setText calls skip the animation logic, and the end listener
 * puts the exact target text in place.
 */
package com.ralrotix.youbu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字滚动的 TextView：设置数字文字时，从当前显示的数字（非数字按 0）用约 0.5 秒数到目标值，
 * 结束时显示的正是所设的文字；其他文字（如 "--"）直接显示。
 */
public class RunTextView extends TextView {

    /**
     * Stays false while the TextView constructor runs and may call setText, so text set during
     * inflation appears at once.
     */
    private boolean ready;
    private boolean running;
    private ValueAnimator animator;

    public RunTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RunTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ready = true;
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        if (running) {
            super.setText(text, type);
            return;
        }
        // Read before the old animator is cancelled, so a new count continues from the
        // intermediate number on screen.
        int from = toNumber(getText());
        if (animator != null) {
            // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
            // otherwise show the old target over the new text.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        int to = toNumber(text);
        // Non-numeric targets and unchanged numbers are set directly: going from "--" to "120"
        // counts up from 0, while going from "120" to "120" just sets the text.
        if (!ready || to < 0 || to == Math.max(from, 0)) {
            super.setText(text, type);
            return;
        }
        animator = ValueAnimator.ofInt(Math.max(from, 0), to).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show(String.valueOf(animation.getAnimatedValue()), type);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                show(text, type);
            }
        });
        animator.start();
    }

    private void show(CharSequence text, BufferType type) {
        running = true;
        super.setText(text, type);
        running = false;
    }

    /** 非负整数文字的值，不是数字时为 -1 */
    private static int toNumber(CharSequence text) {
        // At most nine digits, so the value always fits in an int.
        if (text == null || !text.toString().trim().matches("\\d{1,9}")) {
            return -1;
        }
        return Integer.parseInt(text.toString().trim());
    }
}

/*
 * Snaps a horizontal scroll view to whole pages when a touch ends. onTouchEvent lets the normal
 * scrolling handle the gesture, then on release or cancel picks the nearest page and scrolls to
 * it. It reports the page only when it differs from currentPage, which starts at 0.
 */
package com.ralrotix.youbu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 横向分页滚动：页宽等于本视图宽度，松手时滑到较近的一页，页变化时通知 OnPageChangedListener。
 */
public class PagerScrollView extends HorizontalScrollView {

    public interface OnPageChangedListener {
        void onPageChanged(int currentPage);
    }

    private OnPageChangedListener onPageChangedListener;
    private int currentPage;

    public PagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        int width = getWidth();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && width > 0
                && getChildCount() > 0) {
            // Page count from the child's width, rounded to the nearest page: a width of 300 and a
            // child of 900 give (900+150)/300-1 = 2, so pages 0 to 2.
            int lastPage = Math.max(0, (getChildAt(0).getWidth() + width / 2) / width - 1);
            // Rounds the scroll position to the nearest page and clamps it to 0..lastPage: with
            // width 300, scrollX 400 gives (400+150)/300 = 1 and scrollX 460 gives 2.
            int page = Math.min(lastPage, Math.max(0, (getScrollX() + width / 2) / width));
            smoothScrollTo(page * width, 0);
            if (page != currentPage) {
                currentPage = page;
                if (onPageChangedListener != null) {
                    onPageChangedListener.onPageChanged(page);
                }
            }
        }
        return handled;
    }
}

/*
 * A ViewPager whose swiping can be switched off, with paging enabled at the start. While
 * pagingEnabled is false, both touch handling and interception return false. The user then cannot
 * drag between pages, and touches are left to the children.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NonSwipeableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so the base pager never sees the event while paging is disabled.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public final void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}

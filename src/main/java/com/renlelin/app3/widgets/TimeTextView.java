/*
 * A text view that shows a timestamp as relative-time text from RelativeTime. setTimestamp stores
 * the time, renders it and registers the view with the TimeTicker obtained at construction.
 * updateText re-renders from the stored timestamp, and detaching from the window unregisters the
 * view. updateText uses relativeTime, which only setTimestamp assigns, so setTimestamp must have
 * run first.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlelin.app3.time.RelativeTime;
import com.renlelin.app3.time.TimeTicker;

public final class TimeTextView extends AppCompatTextView {
    private long timestamp;
    private RelativeTime relativeTime;
    private final TimeTicker ticker;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void updateText() {
        // The existing RelativeTime is updated in place with the same stored timestamp rather than
        // rebuilt.
        this.relativeTime.update(this.timestamp);
        this.setText(this.relativeTime.getText());
    }

    public final void setTimestamp(long timestamp, boolean isSec) {
        this.timestamp = timestamp;
        RelativeTime utils = new RelativeTime(timestamp, isSec);
        this.relativeTime = utils;
        this.setText(utils.getText());
        this.ticker.addView(this);
    }

    public final void setTimestamp(long timestamp) {
        setTimestamp(timestamp, false);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.ticker.removeView(this);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ticker = TimeTicker.companion.obtain();
    }
}

package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The scrolling body of the item page, below its collapsing header.
 */
public final class ContentScrollView extends NestedScrollView {
    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

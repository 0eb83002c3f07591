/*
 * A `RelativeLayout` with no behaviour of its own, built from XML through its attribute
 * constructor.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class PlaceholderLayout extends RelativeLayout {
    public PlaceholderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.renlelin.app3.widgets;

import android.widget.RelativeLayout;

/**
 * A RelativeLayout with no behaviour of its own.
 */
public final class PlaceholderLayout extends RelativeLayout {
    protected PlaceholderLayout() {
        super(null);
    }
}

package com.renlelin.app3.fragments.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Container of the main content screens: hands the window insets to every child, not only to the
 * first one that consumes them, since the screens are stacked on top of each other.
 */
public class FitsSystemWindowsFrameLayout extends FrameLayout {

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchApplyWindowInsets(new WindowInsets(insets));
        }
        return insets;
    }
}

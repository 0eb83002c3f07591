/*
 * After inflation, finds the first direct `AppCompatTextView` child and marks it selected. A
 * marquee-ellipsized `TextView` needs that state to scroll.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

public final class SubTitleLayout extends RelativeLayout {

    private AppCompatTextView subTitle;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops at the first match and searches direct children only. If no child matches, the
        // check below throws.
        for (int i = 0; i < getChildCount() && subTitle == null; i++) {
            if (getChildAt(i) instanceof AppCompatTextView) {
                subTitle = (AppCompatTextView) getChildAt(i);
            }
        }
        AppCompatTextView subTitleView = this.subTitle;
        if (subTitleView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("subTitle");
            throw null;
        } else {
            subTitleView.setSelected(true);
        }
    }

    public SubTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

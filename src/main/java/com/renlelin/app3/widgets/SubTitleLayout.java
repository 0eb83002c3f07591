package com.renlelin.app3.widgets;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public final class SubTitleLayout extends RelativeLayout {

    private AppCompatTextView subTitle;

    @Override
    protected void onFinishInflate() {
        // A TextView must be selected for its marquee ellipsis to scroll, so it is selected right
        // after inflation.
        super.onFinishInflate();
        AppCompatTextView subTitleView = this.subTitle;
        if (subTitleView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("subTitle");
            throw null;
        } else {
            ((TextView) subTitleView).setSelected(true);
        }
    }

    protected SubTitleLayout() {
        super(null);
    }

}

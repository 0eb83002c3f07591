/*
 * Image view whose height is derived from its measured width times aspectRatio, but only when the
 * ratio is enabled; otherwise the normal measurement stands. Each setter requests a new layout, so
 * changes take effect on the next measure pass.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width times the aspect ratio, while that is enabled.
 */
public class AspectRatioImageView extends AppCompatImageView {
    private boolean aspectRatioEnabled;
    private float aspectRatio = 1f;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int width = getMeasuredWidth();
            // The width comes from the normal measure, and the height is width times ratio,
            // rounded. For example, a width of 400 with a ratio of 0.75 gives a height of 300.
            setMeasuredDimension(width, Math.round(width * aspectRatio));
        }
    }
}

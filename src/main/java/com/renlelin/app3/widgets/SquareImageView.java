/*
 * An image view measured as a square whose side is the width chosen by the normal measure pass.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        // Height is replaced by width, so a view measured 300 wide and 180 tall ends up 300 by
        // 300.
        this.setMeasuredDimension(width, width);
    }
}

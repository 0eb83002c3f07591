/*
 * A text view that reads four drawable attributes (left, top, right, bottom) from its XML and sets
 * them as compound drawables at their intrinsic sizes. On Lollipop and newer, the drawables come
 * straight from the TypedArray. On older platforms the resource ids are read and each one is
 * loaded through AppCompatResources. Without an attribute set, nothing is read and no drawables
 * are set.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.renlelin.app3.R;
import com.renlelin.app3.Styleables;

public class WTextView extends AppCompatTextView {

    public WTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    void initAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // The TypedArray holds the values for the WTextView styleable set and must be recycled
            // after use, which happens at the end of this block.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.WTextView);
            boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

            Drawable rightDrawable;
            Drawable leftDrawable;
            Drawable topDrawable = null;
            Drawable bottomDrawable;
            if(isLollipop) {
                leftDrawable = typedArray.getDrawable(R.styleable.WTextView_wtvDrawableLeft);
                rightDrawable = typedArray.getDrawable(R.styleable.WTextView_wtvDrawableRight);
                bottomDrawable = typedArray.getDrawable(R.styleable.WTextView_wtvDrawableBottom);
                topDrawable = typedArray.getDrawable(R.styleable.WTextView_wtvDrawableTop);
            } else {
                // Older platforms need AppCompat to inflate vector drawables
                int leftId = typedArray.getResourceId(R.styleable.WTextView_wtvDrawableLeft, -1);
                // -1 is the default id when an attribute is absent. Each -1 below becomes a null
                // drawable, leaving that side empty.
                int rightId = typedArray.getResourceId(R.styleable.WTextView_wtvDrawableRight, -1);
                int bottomId = typedArray.getResourceId(R.styleable.WTextView_wtvDrawableBottom, -1);
                int topId = typedArray.getResourceId(R.styleable.WTextView_wtvDrawableTop, -1);
                leftDrawable = leftId != -1 ? AppCompatResources.getDrawable(context, leftId) : null;
                rightDrawable = rightId != -1 ? AppCompatResources.getDrawable(context, rightId) : null;
                bottomDrawable = bottomId != -1 ? AppCompatResources.getDrawable(context, bottomId) : null;
                if(topId != -1) {
                    topDrawable = AppCompatResources.getDrawable(context, topId);
                }
            }


            // The arguments go left, top, right, bottom, and a null in any position leaves that
            // side without a drawable.
            this.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
            typedArray.recycle();
        }

    }

}

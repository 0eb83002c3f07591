/*
 * A ViewPager of GreenEntitySlide pages whose height follows its content. setSlides builds a new
 * SlidePagerAdapter from the list and the autoplay flag and installs it. getSlide reads slides
 * back through that adapter. onMeasure then sizes the pager to the tallest of the pages currently
 * present as child views.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide;

import java.util.ArrayList;

public final class GalleryView extends ViewPager {

    public final GreenEntitySlide getSlide(int position) {
        PagerAdapter adapter = this.getAdapter();
        // Returns null when no adapter is set or the adapter is of another type.
        SlidePagerAdapter slideAdapter = adapter instanceof SlidePagerAdapter ? (SlidePagerAdapter) adapter : null;
        if(slideAdapter != null) {
            return slideAdapter.getSlide(position);
        } else {
            return null;
        }
    }

    public final void refresh() {
        this.requestLayout();
    }

    public final void setSlides(ArrayList<GreenEntitySlide> slides, boolean isAutoPlay) {
        SlidePagerAdapter adapter = new SlidePagerAdapter();
        Context context = this.getContext();
        adapter.setData(context, slides, isAutoPlay);
        // A fresh adapter replaces the old one on each call, and requestLayout makes onMeasure run
        // again for the new pages.
        this.setAdapter(adapter);
        this.requestLayout();
    }

    // Sizes the pager to the height of its tallest child
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightResult = 0;
        int i = 0;

        for(int childCount = this.getChildCount(); i < childCount; ++i) {
            View child = this.getChildAt(i);
            // Each child is measured with unlimited height to learn its natural height. For
            // example, children of 200 and 340 pixels give heightResult 340, and the pager is
            // measured at exactly 340.
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if(h > heightResult) {
                heightResult = h;
            }
        }

        // With no children, or only zero-height ones, the parent's own height spec is used
        // unchanged.
        if(heightResult != 0) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(heightResult, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

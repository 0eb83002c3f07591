/*
 * Moves a PlaceholderLayout along with an AppBarLayout as it collapses, recomputing its y
 * position, left padding and visibility each time the app bar changes. The collapse fraction is
 * the app bar's absolute y divided by its total scroll range: 0 when fully expanded and 1 when
 * fully collapsed. Dimensions are loaded lazily on the first change and kept in fields.
 */
package com.renlelin.app3.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.renlelin.app3.R;
import com.renlelin.app3.widgets.PlaceholderLayout;

/**
 * Behavior class which animates the header view while scrolling of app bar layout content.
 */
public class HeaderViewExpandedBehavior extends CoordinatorLayout.Behavior<PlaceholderLayout> {

	private int endMarginLeft;
	private int actionBarSize;
	private Context context;
	/**
	 * Tracks the last visibility set, so setVisibility is only called when the child switches
	 * between hidden and shown.
	 */
	private boolean wasHidden = false;
	private int rightMargin;
	private int scrollRange;
	private int horizontalPadding;

	public HeaderViewExpandedBehavior(Context context, AttributeSet attrs) {
		this.context = context;
	}

	private int getActionBarSize() {
		final TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	/**
	 * A cached value of 0 counts as not loaded, so a dimension that really is 0 is read again on
	 * every call.
	 */
	private void initDimensions(PlaceholderLayout child, View dependency) {
		if (endMarginLeft == 0) {
			endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
		}
		if (actionBarSize == 0) {
			actionBarSize = getActionBarSize();
		}
		if (rightMargin == 0) {
			rightMargin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).rightMargin;
		}
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, PlaceholderLayout child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, PlaceholderLayout child, View dependency) {
		initDimensions(child, dependency);
		int actionBarSize = getActionBarSize();
		int totalScrollRange = ((AppBarLayout) dependency).getTotalScrollRange();
		// For a scroll range of 400 and a y of -200, the fraction is 0.5.
		float currentPercentage = Math.abs(dependency.getY()) / totalScrollRange;
		// Starts at the app bar's bottom edge less the child's height, then rises by half the gap
		// between action bar size and child height times the fraction, and by the cached action
		// bar size less scrollRange times the fraction.
		float childPosition = dependency.getHeight() + dependency.getY() - child.getMeasuredHeight()
								- (actionBarSize - child.getHeight()) * currentPercentage / 2
								- (this.actionBarSize - scrollRange * currentPercentage);
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
		lp.rightMargin = rightMargin;
		child.setLayoutParams(lp);
		// Left padding grows with the fraction from horizontalPadding up to endMarginLeft plus
		// horizontalPadding; at 0.5 with a 72 px margin it adds 36 px.
		child.setPadding((int)(endMarginLeft * currentPercentage) + horizontalPadding, 0, 0, 0);
		child.setY(childPosition);
		// The child is gone only at exactly full collapse and is shown again as soon as the
		// fraction drops below 1.
		if (wasHidden && currentPercentage < 1) {
			child.setVisibility(View.VISIBLE);
			wasHidden = false;
		} else if (!wasHidden && currentPercentage == 1) {
			child.setVisibility(View.GONE);
			wasHidden = true;
		}
		return true;
	}
}

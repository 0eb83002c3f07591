/*
 * Keeps a LinearLayout at the bottom of an AppBarLayout as it collapses. It lifts the layout by
 * half the gap between the action bar size and the layout's own height, and widens its left
 * padding in proportion to the collapse fraction. On the first change it brings itself and the
 * toolbar to the front and records its original padding.
 */
package com.renlelin.app3.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.renlelin.app3.R;

/**
 * Behavior class which animates the social bar view while scrolling of app bar layout content.
 */
public class SocialBarBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

	private int extraOffset;
	private int actionBarSize = 0;
	private Context context;
	private int paddingLeft;
	private int paddingRight;

	public SocialBarBehavior(Context context, AttributeSet attrs) {
		this.context = context;
	}

	private int getActionBarSize() {
		// A cached 0 means unresolved, so a theme without the attribute is queried again on every
		// call.
		if (actionBarSize == 0) {
			final TypedValue value = new TypedValue();
			if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
				actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
			}
		}
		return actionBarSize;
	}

	private void initDimensions(LinearLayout child, View dependency) {
		// Setup repeats while extraOffset is 0, which includes the case where the margin dimension
		// equals the original left padding.
		if (extraOffset == 0) {
			child.bringToFront();
			// Called with the CoordinatorLayout as dependency, so the toolbar is looked up among
			// the parent's descendants.
			dependency.findViewById(R.id.toolbar).bringToFront();
			paddingLeft = child.getPaddingLeft();
			paddingRight = child.getPaddingRight();
			// The extra padding needed to reach the header's end margin from the original left
			// padding.
			extraOffset = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left) - paddingLeft;
		}
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
		initDimensions(child, parent);
		int totalScrollRange = ((AppBarLayout) dependency).getTotalScrollRange();
		float currentPercentage = Math.abs(dependency.getY()) / totalScrollRange;
		float childPosition = dependency.getHeight() + dependency.getY() - child.getMeasuredHeight()
			- (getActionBarSize() - child.getHeight()) * currentPercentage / 2;
		// Left padding moves from paddingLeft at fraction 0 to the end-margin dimension at 1. With
		// a 72 px dimension and 16 px padding, extraOffset is 56 and a fraction of 0.5 gives 44.
		// Top and bottom padding are set to 0.
		child.setPadding((int)(currentPercentage * extraOffset) + paddingLeft, 0, paddingRight, 0);
		child.setY(childPosition);
		return true;
	}
}

/*
 * Extends the app bar's scroll behavior by turning quick collapsing scrolls into an extra fling
 * when the nested scroll ends. onNestedPreScroll gathers a pending fling velocity and the app bar
 * reference, and onStopNestedScroll applies and clears them. onStartNestedScroll issues a
 * zero-velocity fling before each new scroll begins.
 */
package com.renlelin.app3.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

/**
 * Behavior class for handling scrolling.
 * Fast consumed pre-scrolls add up to a fling velocity that is applied to the app bar
 * when the nested scroll stops.
 */
public final class NestedScrollViewBehavior extends AppBarLayout.Behavior {
	private static final int SCROLL_THRESHOLD = 4;
	private static final int SCROLL_MULTIPLIER = 20;
	private int lastDy;
	private WeakReference<AppBarLayout> childRef;
	private int pendingOffset = 1;

	public NestedScrollViewBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed);
		// Any scroll back toward the top discards the gathered velocity.
		if (dy < 0) {
			pendingOffset = 0;
		}
		// Counts only positive steps that the app bar fully consumes and that differ from the
		// previous step by more than 4 px; with lastDy 2 and dy 10, the difference of 8 exceeds 4
		// and 200 is added.
		if (dy > 0 && consumed[1] == dy && SCROLL_THRESHOLD < (Math.abs(lastDy - dy))) {
			childRef = new WeakReference(abl);
			pendingOffset += SCROLL_MULTIPLIER * dy;
		}
		lastDy = dy;
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
		onNestedFling(parent, child, target, 0.0F, 0.0F, false);
		return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
	}

	@Override
	public void onStopNestedScroll(CoordinatorLayout parent, AppBarLayout abl, View target) {
		// The fling needs both gathered velocity and an app bar that is still alive; afterwards
		// all state resets, so the next gesture starts from zero.
		if (pendingOffset > 0 && childRef != null && childRef.get() != null) {
			AppBarLayout child = childRef.get();
			onNestedFling(parent, child, target, 0.0F, pendingOffset, false);
			pendingOffset = 0;
			lastDy = 0;
			childRef = null;
		}
		super.onStopNestedScroll(parent, abl, target);
	}
}

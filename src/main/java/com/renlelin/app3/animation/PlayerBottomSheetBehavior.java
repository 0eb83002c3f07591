package com.renlelin.app3.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behavior that does not intercept touch events.
 */
public final class PlayerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
	private boolean interceptEnabled;

	public PlayerBottomSheetBehavior(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
		// The flag is private and never set here, so this always returns false and the sheet never
		// intercepts.
		return interceptEnabled;
	}
}

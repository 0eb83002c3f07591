/*
 * Wraps BottomSheetBehavior for the player sheet, adding a typed lookup, a callback that reports
 * the previous state with each new one, and touch interception governed by its own flag.
 */
package com.renlelin.app3.player.behavior;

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

	/**
	 * The behavior of a view whose layout params name this class.
	 */
	@SuppressWarnings("unchecked")
	public static PlayerBottomSheetBehavior<View> from(View view) {
		// The cast fails with a ClassCastException if the view's behavior is a different
		// BottomSheetBehavior.
		return (PlayerBottomSheetBehavior<View>) BottomSheetBehavior.from(view);
	}

	/**
	 * Reports each state change together with the state it left.
	 */
	public void setBottomSheetCallback(final Callback callback) {
		// Adds a listener rather than replacing one, so each call registers another callback.
		addBottomSheetCallback(new BottomSheetCallback() {
			// Seeded with the state at registration, so a sheet registered while collapsed reports
			// collapsed as the previous state of its first change.
			private int previousState = getState();

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				int previous = previousState;
				previousState = newState;
				callback.onStateChanged(previous, newState);
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
				callback.onSlide(slideOffset);
			}
		});
	}

	public interface Callback {
		void onStateChanged(int previousState, int newState);

		void onSlide(float slideOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
		// Returns the flag without calling super, so the base class's drag detection does not run
		// here; the flag starts false.
		return interceptEnabled;
	}
}

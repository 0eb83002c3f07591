/*
 * A grid layout manager whose smoothScrollToPosition uses its own scroller, which stops with the
 * target item aligned at the start of the list. It also turns off predictive item animations.
 */
package com.renlelin.app3.adapters.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public class HNHHGridLayoutManager extends GridLayoutManager {

	public HNHHGridLayoutManager(Context context, int spanCount)
	{
		super(context, spanCount);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		// The scroller is built from the RecyclerView's context, and a target position is set only
		// when that scroller was actually created.
		Context context = recyclerView != null ? recyclerView.getContext() : null;
		HNHHGridLayoutManager.GridSmoothScroller scroller = context != null ? new HNHHGridLayoutManager.GridSmoothScroller(context) : null;
		if(scroller != null)
			scroller.setTargetPosition(position);

		startSmoothScroll(scroller);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}

	private final class GridSmoothScroller extends LinearSmoothScroller {

		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			return HNHHGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		protected int getVerticalSnapPreference() {
			// SNAP_TO_START makes the scroll end with the target item's top edge aligned with the
			// top of the list.
			return SNAP_TO_START;
		}

		public GridSmoothScroller(Context context)
		{
			super(context);
			Intrinsics.checkParameterIsNotNull(context, "context");
		}
	}
}

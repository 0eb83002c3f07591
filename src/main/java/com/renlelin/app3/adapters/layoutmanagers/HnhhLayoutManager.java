/*
 * A linear layout manager whose smoothScrollToPosition ends with its own scroller, which snaps the
 * target item to the start of the list.
 */
package com.renlelin.app3.adapters.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public class HnhhLayoutManager extends LinearLayoutManager {

	public HnhhLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		// The default scroller that super starts here is replaced by the startSmoothScroll call
		// below, because starting a new smooth scroller stops one that is already running.
		super.smoothScrollToPosition(recyclerView, state, position);
		Context context = recyclerView != null ? recyclerView.getContext() : null;
		HnhhLayoutManager.HnhhSmoothScroller scroller = context != null ? new HnhhLayoutManager.HnhhSmoothScroller(context) : null;
		if(scroller != null)
			scroller.setTargetPosition(position);

		startSmoothScroll(scroller);
	}

	private final class HnhhSmoothScroller extends LinearSmoothScroller {

		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			return HnhhLayoutManager.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		protected int getVerticalSnapPreference() {
			// Vertical scrolling ends with the target item's top aligned to the top of the list.
			return SNAP_TO_START;
		}

			public HnhhSmoothScroller(Context context)
			{
				super(context);
				Intrinsics.checkParameterIsNotNull(context, "context");
			}
		}
}

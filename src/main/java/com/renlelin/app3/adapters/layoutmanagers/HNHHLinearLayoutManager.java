package com.renlelin.app3.adapters.layoutmanagers;

import android.content.Context;

/**
 * Inherits the custom smooth scroll from HnhhLayoutManager and overrides only supportsPredictiveItemAnimations().
 */
public final class HNHHLinearLayoutManager extends HnhhLayoutManager {

	public HNHHLinearLayoutManager(Context context)
	{
		super(context);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}
}

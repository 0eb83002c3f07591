/*
 * RecyclerView item decoration that holds one fixed offset and applies it only in getItemOffsets.
 */
package com.renlelin.app3.adapters.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adds topOffset above the view for which getChildAdapterPosition returns 0. Every other offset is left untouched.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Applied as outRect.top, in pixels like all item offsets.
     */
    private final int topOffset;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        // A view without a known adapter position gets -1 here and therefore no offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = this.topOffset;
        }
    }

    public SpacingItemDecoration(int topOffset) {
        this.topOffset = topOffset;
    }
}

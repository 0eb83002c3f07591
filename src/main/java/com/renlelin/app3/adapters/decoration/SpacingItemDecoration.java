package com.renlelin.app3.adapters.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import g.k.b.Intrinsics;

/**
 * Adds topOffset above the view for which e0 returns 0. Every other offset is left untouched.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int topOffset;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.c(outRect, "outRect");
        Intrinsics.c(view, "view");
        Intrinsics.c(parent, "parent");
        Intrinsics.c(state, "state");
        if (parent.e0(view) == 0) {
            outRect.top = this.topOffset;
        }
    }

    public SpacingItemDecoration(int topOffset) {
        this.topOffset = topOffset;
    }
}

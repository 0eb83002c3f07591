package com.renlelin.app3.player.behavior;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Lets the player sheet nest-scroll with whichever of the player's scrolling views is in use. The
 * sheet behavior picks its nested scrolling child, the first visible one, when the sheet is laid
 * out, so a new layout of the sheet makes it pick again.
 */
public final class PlayerBehaviorManager {
    private final FrameLayout container;

    public PlayerBehaviorManager(CoordinatorLayout coordinator, PlayerBottomSheetBehavior<View> behavior, FrameLayout container) {
        this.container = container;
    }

    public void attach(View scrollingView) {
        ViewCompat.setNestedScrollingEnabled(scrollingView, true);
    }

    public void update() {
        container.requestLayout();
    }
}

/*
 * Maps the app bar's vertical offset to an expanded, collapsed or in-between state. The subclass's
 * onStateChanged is called only when that state differs from the last one seen.
 */
package com.renlelin.app3.ui;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

  public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);

  /**
   * The state starts as IDLE, so partial offsets fire nothing until the bar has been fully
   * expanded or collapsed once.
   */
  private AppBarState currentState = AppBarState.IDLE;

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (verticalOffset == 0) {
      if (currentState != AppBarState.EXPANDED) {
        onStateChanged(appBarLayout, AppBarState.EXPANDED);
      }
      currentState = AppBarState.EXPANDED;
    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
      if (currentState != AppBarState.COLLAPSED) {
        onStateChanged(appBarLayout, AppBarState.COLLAPSED);
      }
      currentState = AppBarState.COLLAPSED;
    } else {
      if (currentState != AppBarState.IDLE) {
        onStateChanged(appBarLayout, AppBarState.IDLE);
      }
      currentState = AppBarState.IDLE;
    }
  }

  public enum AppBarState {
    EXPANDED, COLLAPSED, IDLE
  }
}

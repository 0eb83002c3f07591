/*
 * Hides a progress bar when a drawable request ends, on both the success path and the failure
 * path.
 */
package com.renlelin.app3.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class HideProgressNormalListener implements RequestListener<Drawable> {

  final ProgressBar progressView;

  @Override
  public boolean onLoadFailed(
      GlideException exception,
      Object model, Target<Drawable> target,
      boolean isFirstResource) {
    // The bar becomes INVISIBLE rather than GONE, so it still takes up its place in the layout.
    progressView.setVisibility(View.INVISIBLE);
    return false;
  }

  @Override
  public boolean onResourceReady(
      Drawable resource,
      Object model,
      Target<Drawable> target,
      DataSource dataSource,
      boolean isFirstResource) {
    progressView.setVisibility(View.INVISIBLE);
    // False tells Glide the listener did not consume the result, so Glide still sets the drawable
    // on the target.
    return false;
  }

  HideProgressNormalListener(ProgressBar progressView) {
    this.progressView = progressView;
  }
}

/*
 * Hides a progress bar once a drawable request finishes, whether it loaded or failed.
 */
package com.renlelin.app3.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class HideProgressGifListener implements RequestListener<Drawable> {

  final ProgressBar progressView;

  @Override
  public boolean onLoadFailed(
      GlideException exception,
      Object model, Target<Drawable> target,
      boolean isFirstResource) {
    // INVISIBLE keeps the bar's space in the layout, so the views around it do not shift.
    progressView.setVisibility(View.INVISIBLE);
    // Returning false lets Glide carry on with its own handling, such as showing the error
    // drawable if one was set.
    return false;
  }

  @Override
  public boolean onResourceReady(
      Drawable resource,
      Object model,
      Target<Drawable> target,
      DataSource dataSource, boolean isFirstResource) {
    progressView.setVisibility(View.INVISIBLE);
    return false;
  }

  HideProgressGifListener(ProgressBar progressView) {
    this.progressView = progressView;
  }
}

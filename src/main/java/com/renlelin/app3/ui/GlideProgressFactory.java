/*
 * Picks, by progress type, the Glide request listener that hides a progress bar, using one static
 * factory instance. The static create casts the result to the caller's request type.
 */
package com.renlelin.app3.ui;

import android.widget.ProgressBar;

import com.bumptech.glide.request.RequestListener;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GlideProgressFactory {

  public static final ProgressListenerFactory companion =
      new ProgressListenerFactory(null);

  /**
   * Kotlin callers reach the factory through the class; the listener takes the request's type.
   */
  @SuppressWarnings("unchecked")
  public static <T> RequestListener<T> create(ProgressType type, ProgressBar progressView) {
    // The cast is unchecked, and both listeners handle Drawable, so T should be Drawable.
    return (RequestListener<T>) companion.create(type, progressView);
  }

  public enum ProgressType {
    NORMAL, GIF
  }

  public static final class ProgressListenerFactory {

    public final RequestListener<?> create(
        ProgressType type,
        ProgressBar progressView) {
      switch (type) {
        case NORMAL:
          return new HideProgressNormalListener(
              progressView);

        case GIF:
          return new HideProgressGifListener(
              progressView);

        default:
          // Reached only for an enum constant that has no case. A null type throws before the
          // switch picks a branch.
          throw new NoWhenBranchMatchedException();
      }
    }

    private ProgressListenerFactory() {
    }

    public /* synthetic */ ProgressListenerFactory(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}

/*
 * Wraps Firebase Analytics and a Google Analytics tracker behind one singleton, so a single call
 * reports a screen view to both services. init stores both clients and the tracker in static
 * fields, and trackScreen reads those fields. init must therefore run first, or trackScreen throws
 * an uninitialized-property exception at the first missing field.
 */
package com.renlelin.app3.content;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlelin.app3.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Analytics {

  public static final Analytics INSTANCE = new Analytics();
  private static FirebaseAnalytics firebaseAnalytics;
  private static GoogleAnalytics googleAnalytics;
  private static Tracker googleTracker;

  private Analytics() {

  }

  /**
   * Builds the tracker from the R.xml.global_tracker configuration and turns on advertising-ID
   * collection for its hits. A second call creates a new tracker and overwrites the stored one.
   * Each Intrinsics check fails fast if a library call returns null.
   */
  public final void init(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");

    FirebaseAnalytics firebaseInstance = FirebaseAnalytics.getInstance(context);
    Intrinsics.checkExpressionValueIsNotNull(firebaseInstance, "FirebaseAnalytics.getInstance(context)");
    firebaseAnalytics = firebaseInstance;

    GoogleAnalytics googleInstance = GoogleAnalytics.getInstance(context);
    Intrinsics.checkExpressionValueIsNotNull(googleInstance, "GoogleAnalytics.getInstance(context)");
    googleAnalytics = googleInstance;
    if (googleAnalytics == null) {
      Intrinsics.throwUninitializedPropertyAccessException("googleAnalytics");
    }
    Tracker tracker = googleAnalytics.newTracker(R.xml.global_tracker);
    Intrinsics.checkExpressionValueIsNotNull(tracker, "googleAnalytics.newTrack…lse R.xml.global_tracker)");
    googleTracker = tracker;
    if (googleTracker == null) {
      Intrinsics.throwUninitializedPropertyAccessException("googleTracker");
    }
    Tracker configuredTracker = googleTracker;
    configuredTracker.enableAdvertisingIdCollection(true);
  }

  /**
   * A null activity makes this a no-op. The screen name is set on the tracker before the
   * screen-view hit is built, so the hit carries it, and the name stays on the tracker for later
   * hits.
   */
  public final void trackScreen(Activity activity, String screenName, String screenClassOverride) {
    if (activity != null) {
      if (firebaseAnalytics == null) {
        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
      }
      firebaseAnalytics.setCurrentScreen(activity, screenName, screenClassOverride);
      if (googleTracker == null) {
        Intrinsics.throwUninitializedPropertyAccessException("googleTracker");
      }
      googleTracker.setScreenName(screenName);
      if (googleTracker == null) {
        Intrinsics.throwUninitializedPropertyAccessException("googleTracker");
      }
      googleTracker.send((new HitBuilders.ScreenViewBuilder()).build());
    }
  }

}

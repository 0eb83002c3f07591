/*
 * Animates a destination view out of a source view's on-screen bounds: the source bounds arrive in
 * a Bundle, the view is first scaled and shifted to cover those bounds, then animated back to its
 * own layout over 300 ms. Call setListener, then scheduleEnterAnimation; the work runs at the next
 * pre-draw, after layout, so the view's size and screen location can be read. TransitionCalculator
 * both captures bounds into a Bundle and turns two such bundles into scale and translation values.
 */
package com.renlelin.app3.content;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class SharedElementTransition {
    private final View destView;

    /**
     * Source bounds in the form captureLocation produces; null is allowed.
     */
    private final Bundle bundle;

    private static final String srcBundleKey;

    private static final String locationLeftKey;

    private static final String locationTopKey;

    /**
     * This key holds a view's width in pixels, not the screen width; screenHeightKey likewise
     * holds the view's height.
     */
    private static final String screenWidthKey;

    private static final String screenHeightKey;

    private static final long durationMillis;
    /**
     * Optional; each callback reads it afresh, so it can be set or replaced until the animation
     * ends.
     */
    private SharedElementTransition.TransitionListener listener;
    public final static TransitionCalculator calculator;
    private final static AccelerateDecelerateInterpolator interpolator;

    public static final String getSrcBundleKey() {
        return srcBundleKey;
    }

    public static final String getLocationLeftKey() {
        return locationLeftKey;
    }

    public static final String getLocationTopKey() {
        return locationTopKey;
    }

    public static final String getScreenWidthKey() {
        return screenWidthKey;
    }

    public static final String getScreenHeightKey() {
        return screenHeightKey;
    }

    private final void applyStartState() {
        // Without source bounds the view keeps its current transform, and the later animation
        // starts from there.
        if (bundle == null) return;

        Bundle destLocation = calculator.captureLocation(destView);

        float xScaleFactor = calculator.computeScaleX(bundle, destLocation);
        float yScaleFactor = calculator.computeScaleY(bundle, destLocation);
        int xTranslationDelta = calculator.computeTranslationX(bundle, destLocation);
        int yTranslationDelta = calculator.computeTranslationY(bundle, destLocation);

        // Scaling acts around the view's pivot, which defaults to its centre, so scaling and then
        // moving the centre by the deltas makes the view cover the source bounds.
        destView.setScaleX(xScaleFactor);
        destView.setScaleY(yScaleFactor);
        destView.setTranslationX((float) xTranslationDelta);
        destView.setTranslationY((float) yTranslationDelta);
    }

    private final void runEnterAnimation() {
        destView.setVisibility(View.VISIBLE);
        // Animating scale to 1 and translation to 0 returns the view to its laid-out position and
        // size.
        destView.animate()
                .setDuration(durationMillis)
                .setInterpolator(interpolator)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .translationX(0.0F)
                .translationY(0.0F)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TransitionListener listener = getListener();
                        if (listener != null) listener.onEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                        TransitionListener listener = getListener();
                        if (listener != null) listener.onStart();
                    }

                }).start();

    }

    public final SharedElementTransition.TransitionListener getListener() {
        return this.listener;
    }

    public final void scheduleEnterAnimation() {
        destView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing itself first means the setup runs only once, though pre-draw
                        // fires before every frame.
                        destView.getViewTreeObserver().removeOnPreDrawListener(this);
                        applyStartState();
                        TransitionListener listener = getListener();
                        if (listener != null) listener.onReady();
                        runEnterAnimation();
                        // Returning true lets this frame draw, already in the start state.
                        return true;
                    }
                });
    }

    public final void setListener(SharedElementTransition.TransitionListener listener) {
        this.listener = listener;
    }

    public SharedElementTransition(View destView, Bundle bundle) {
        this.destView = destView;
        this.bundle = bundle;
    }


    public interface TransitionListener {
        void onStart();

        void onReady();

        void onEnd();
    }

    public static final class TransitionCalculator {

        private float computeScaleX(Bundle srcBundle, Bundle destBundle) {
            // For a source width of 200 and a destination width of 400 the factor is 0.5; a
            // destination width of 0 gives an infinite or NaN factor, and a missing key reads as
            // 0.
            float widthScaleFactor = (float) srcBundle.getInt(SharedElementTransition.getScreenWidthKey())
                    / (float) destBundle.getInt(SharedElementTransition.getScreenWidthKey());

            return widthScaleFactor;
        }

        private float computeScaleY(Bundle srcBundle, Bundle destBundle) {
            float heightScaleFactor = (float) srcBundle.getInt(SharedElementTransition.getScreenHeightKey())
                    / (float) destBundle.getInt(SharedElementTransition.getScreenHeightKey());

            return heightScaleFactor;
        }

        // Horizontal offset between the centres of the source and destination views
        private int computeTranslationX(Bundle srcBundle, Bundle destBundle) {
            // For a source at left 50 with width 100 (centre 100) and a destination at left 0 with
            // width 400 (centre 200), the delta is -100; the cast truncates fractions toward zero.
            int xDelta = (int) (srcBundle.getInt(SharedElementTransition.getLocationLeftKey())
                    + (float) srcBundle.getInt(SharedElementTransition.getScreenWidthKey()) / 2F
                    - destBundle.getInt(SharedElementTransition.getLocationLeftKey())
                    - (float) destBundle.getInt(SharedElementTransition.getScreenWidthKey()) / 2);


            return xDelta;
        }

        // Vertical offset between the centres of the source and destination views
        private int computeTranslationY(Bundle srcBundle, Bundle destBundle) {
            int yDelta = (int) (srcBundle.getInt(SharedElementTransition.getLocationTopKey())
                    + (float) srcBundle.getInt(SharedElementTransition.getScreenHeightKey()) / 2F
                    - destBundle.getInt(SharedElementTransition.getLocationTopKey())
                    - (float) destBundle.getInt(SharedElementTransition.getScreenHeightKey()) / 2);


            return yDelta;
        }

        /**
         * Records the view's screen position and size under the same keys the compute methods
         * read, so a bundle from the source view and one from destView can be compared directly.
         */
        public final Bundle captureLocation(View view) {
            Bundle bundle = new Bundle();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            bundle.putInt(SharedElementTransition.getLocationLeftKey(), location[0]);
            bundle.putInt(SharedElementTransition.getLocationTopKey(), location[1]);
            bundle.putInt(SharedElementTransition.getScreenWidthKey(), view.getWidth());
            bundle.putInt(SharedElementTransition.getScreenHeightKey(), view.getHeight());

            return bundle;
        }

        /**
         * Instance access to the same key the static getter returns.
         */
        public final String getSrcBundleKey() {
            return SharedElementTransition.getSrcBundleKey();
        }

        /**
         * Private, so the static calculator is the only instance.
         */
        private TransitionCalculator() {
        }
    }

    static {
        srcBundleKey = "src_bundle";
        locationLeftKey = "screen_location_left";
        locationTopKey = "screen_location_top";
        screenWidthKey = "screen_width";
        screenHeightKey = "screen_height";
        durationMillis = 300L;
        calculator = new SharedElementTransition.TransitionCalculator();
        interpolator = new AccelerateDecelerateInterpolator();
    }
}

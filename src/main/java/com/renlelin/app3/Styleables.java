package com.renlelin.app3;

/**
 * Attribute sets read by the project's own views.
 */
public final class Styleables {
    /**
     * Indices 0 to 3: bottom, left, right and top drawable.
     */
    public static final int[] WTextView = R.styleable.WTextView;

    private Styleables() {
    }
}

// Stand-in for ExoPlayer 2's Timeline (com.google.android.exoplayer2): a listener argument type only.
package com.google.android.exoplayer2;

public final class Timeline {
    private Timeline() {
    }
}

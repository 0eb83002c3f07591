// Stand-in for ExoPlayer 2's TrackGroupArray (com.google.android.exoplayer2.source): a listener argument type only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}

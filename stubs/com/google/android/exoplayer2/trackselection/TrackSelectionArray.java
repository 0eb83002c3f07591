// Stand-in for ExoPlayer 2's TrackSelectionArray (com.google.android.exoplayer2.trackselection): a listener argument type only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}

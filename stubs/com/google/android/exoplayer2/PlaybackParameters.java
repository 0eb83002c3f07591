// Stand-in for ExoPlayer 2's PlaybackParameters (com.google.android.exoplayer2): a listener argument type only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}

// Stand-in for ExoPlayer 2's ExoPlaybackException (com.google.android.exoplayer2): a failed load.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

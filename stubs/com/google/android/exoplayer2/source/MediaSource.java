// Stand-in for ExoPlayer 2's MediaSource (com.google.android.exoplayer2.source): media the player can prepare.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Reads the media (on a loader thread) and returns its duration in milliseconds. */
    long load() throws IOException;
}

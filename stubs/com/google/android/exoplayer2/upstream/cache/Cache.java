// Stand-in for ExoPlayer 2's Cache (com.google.android.exoplayer2.upstream.cache): whole files by key.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;

public interface Cache {
    /** The complete cached copy for key, or null; a hit counts as a use. */
    File getCachedFile(String key);

    /** A new file to write key's data into, to be passed to commitFile once complete. */
    File startFile(String key) throws IOException;

    /** Makes a completely written file the cached copy for key. */
    void commitFile(File file, String key) throws IOException;
}

// Stand-in for ExoPlayer 2's LeastRecentlyUsedCacheEvictor (com.google.android.exoplayer2.upstream.cache): drops the least recently used files over a size.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class LeastRecentlyUsedCacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /** Deletes the oldest-used of files, never keep, until their total is at most maxBytes. */
    void evict(File[] files, File keep) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            if (!files[i].equals(keep)) {
                long length = files[i].length();
                if (files[i].delete()) {
                    total -= length;
                }
            }
        }
    }
}

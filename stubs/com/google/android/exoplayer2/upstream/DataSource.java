// Stand-in for ExoPlayer 2's DataSource (com.google.android.exoplayer2.upstream): reads the bytes behind a Uri.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /** Opens the data; returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Returns the number of bytes read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}

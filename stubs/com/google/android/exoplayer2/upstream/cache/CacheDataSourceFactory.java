// Stand-in for ExoPlayer 2's CacheDataSourceFactory (com.google.android.exoplayer2.upstream.cache): reads from the cache, else from upstream while filling it.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource();
    }

    private final class CacheDataSource implements DataSource {
        private InputStream cachedInput;
        private DataSource upstream;
        private File partFile;
        private OutputStream partOutput;
        private String key;

        @Override
        public long open(Uri uri) throws IOException {
            key = uri.toString();
            File cached = cache.getCachedFile(key);
            if (cached != null) {
                cachedInput = new FileInputStream(cached);
                return cached.length();
            }
            // An uncached key is fetched whole from upstream, where ExoPlayer's cache also serves
            // partly cached byte ranges and fetches only the gaps.
            upstream = upstreamFactory.createDataSource();
            long length = upstream.open(uri);
            partFile = cache.startFile(key);
            partOutput = new FileOutputStream(partFile);
            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (cachedInput != null) {
                return cachedInput.read(buffer, offset, readLength);
            }
            int read = upstream.read(buffer, offset, readLength);
            if (read > 0) {
                partOutput.write(buffer, offset, read);
            } else if (read == -1 && partOutput != null) {
                // The whole resource was read: it becomes the cached copy.
                partOutput.close();
                partOutput = null;
                File complete = partFile;
                partFile = null;
                cache.commitFile(complete, key);
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            try {
                if (cachedInput != null) {
                    cachedInput.close();
                }
                if (upstream != null) {
                    upstream.close();
                }
            } finally {
                cachedInput = null;
                upstream = null;
                if (partOutput != null) {
                    partOutput.close();
                    partOutput = null;
                }
                if (partFile != null) {
                    // An unfinished read leaves nothing in the cache.
                    partFile.delete();
                    partFile = null;
                }
            }
        }
    }
}

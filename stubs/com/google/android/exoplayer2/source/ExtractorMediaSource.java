// Stand-in for ExoPlayer 2's ExtractorMediaSource (com.google.android.exoplayer2.source): reads a whole file; the duration comes from its MP3 frame header.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class ExtractorMediaSource implements MediaSource {
    /** Length given to media whose first frame is not MPEG audio Layer III: the stand-in decodes nothing else. */
    static final long FIXED_DURATION_MS = 30000;
    private static final int HEAD_BYTES = 64 * 1024;
    private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_LAYER3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long load() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        long total = 0;
        try {
            dataSource.open(uri);
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                if (Thread.interrupted()) {
                    throw new InterruptedIOException("Load cancelled");
                }
                head.write(buffer, 0, Math.max(0, Math.min(read, HEAD_BYTES - head.size())));
                total += read;
            }
        } finally {
            dataSource.close();
        }
        return durationMs(head.toByteArray(), total);
    }

    /** A constant bit rate read from the first frame (after an ID3v2 tag) over the audio's bytes. */
    static long durationMs(byte[] head, long totalBytes) {
        int start = 0;
        if (head.length >= 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
        }
        if (start + 4 <= head.length && (head[start] & 0xff) == 0xff && (head[start + 1] & 0xe0) == 0xe0) {
            int version = (head[start + 1] >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5, 1 reserved
            int layer = (head[start + 1] >> 1) & 3; // 1 Layer III
            int bitrateIndex = (head[start + 2] >> 4) & 0xf;
            if (layer == 1 && version != 1 && bitrateIndex > 0 && bitrateIndex < 15) {
                int kbps = (version == 3 ? MPEG1_LAYER3_KBPS : MPEG2_LAYER3_KBPS)[bitrateIndex];
                // Assumes a constant bit rate for the whole file, unlike ExoPlayer's MP3
                // extractor, which also reads Xing or VBRI headers. A variable-bit-rate file can
                // therefore get a different length here.
                return (totalBytes - start) * 8 / kbps;
            }
        }
        return FIXED_DURATION_MS;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}

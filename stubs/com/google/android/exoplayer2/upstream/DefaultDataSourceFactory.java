// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (com.google.android.exoplayer2.upstream): http(s) with the user agent, other schemes through the ContentResolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private static final int TIMEOUT_MS = 8000;

    private final Context context;
    private final String userAgent;

    /**
     * The bandwidth meter is ignored, so nothing records transfers as ExoPlayer's factory does.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource();
    }

    private final class DefaultDataSource implements DataSource {
        private HttpURLConnection connection;
        private InputStream input;

        @Override
        public long open(Uri uri) throws IOException {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("Response code " + code + " for " + uri);
                }
                input = connection.getInputStream();
                return connection.getContentLengthLong();
            }
            // Non-http schemes go only through ContentResolver, which opens content, file and
            // android.resource Uris but not asset Uris, which ExoPlayer's DefaultDataSource reads.
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return -1;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return input.read(buffer, offset, readLength);
        }

        @Override
        public void close() throws IOException {
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                input = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}

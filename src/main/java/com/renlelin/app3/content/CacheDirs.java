/*
 * Creates two app directories under the app's internal files directory and keeps them in static
 * fields shared by every caller, so init must run once with a Context before getRemoteFileDir is
 * used.
 */
package com.renlelin.app3.content;

import android.content.Context;

import com.renlelin.app3.AppConfig;

import timber.log.Timber;

import java.io.File;

public final class CacheDirs {
    public static File cacheBaseDir;
    public static File cacheRemoteFileDir;
    public static final CacheDirs instance = new CacheDirs();

    private CacheDirs() {
    }

    /**
     * Throws IllegalStateException until init has assigned the directory.
     */
    public final File getRemoteFileDir() {
        if (cacheRemoteFileDir == null) {
            throw new IllegalStateException("cacheRemoteFileDir");
        }
        return cacheRemoteFileDir;
    }

    public final void init(Context context) {

        cacheBaseDir = new File(context.getFilesDir(), AppConfig.INSTANCE.getAppDirName());
        cacheRemoteFileDir = new File(context.getFilesDir(), AppConfig.INSTANCE.getUrlFilePath());
        try {
            // A false result from mkdirs is not reported; only a thrown exception reaches the log,
            // and the field keeps its File either way.
            if (!cacheBaseDir.exists()) cacheBaseDir.mkdirs();
        } catch (Exception e) {
            Timber.e(e, "Cache dir takeInConsideration error");
        }
        try {
            if (!cacheRemoteFileDir.exists()) cacheRemoteFileDir.mkdirs();


            Timber.d("cache in: "

                    + cacheRemoteFileDir.getAbsolutePath());
        } catch (Exception e) {
            Timber.e(e, "Sub dirs takeInConsideration error");
        }
    }
}

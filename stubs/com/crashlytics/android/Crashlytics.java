// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): keys and non-fatal exceptions go to the log, nothing is sent.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.TreeMap;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private final CrashlyticsCore core;
    /**
     * Keeps any number of keys with values of any length, unlike the Crashlytics SDK, which keeps
     * at most 64 keys and shortens long values.
     */
    private final Map<String, String> keys = new TreeMap<>();

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The started, enabled kit, or null: calls before Fabric.with are dropped, as in the SDK. */
    private static Crashlytics active() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit != null && !kit.core.isDisabled() ? kit : null;
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setString(String key, String value) {
        Crashlytics kit = active();
        if (kit != null) {
            synchronized (kit.keys) {
                kit.keys.put(key, value);
            }
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = active();
        if (kit != null) {
            synchronized (kit.keys) {
                Log.w(TAG, "non-fatal, keys " + kit.keys, throwable);
            }
        }
    }

    public static final class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}

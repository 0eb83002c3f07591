package com.renlelin.app3.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Tells the very first start, the first start of a new version and a normal start apart, by the
 * version code kept in the default preferences from the start before.
 */
public final class StartupCheck {

    private static final String LAST_VERSION_KEY = "last_version_code";

    public enum StartupMode {
        FIRST_TIME, NORMAL, FIRST_TIME_VERSION
    }

    private StartupCheck() {
    }

    public static StartupMode checkStartupMode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentVersion;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersion = 0;
        }
        int lastVersion = preferences.getInt(LAST_VERSION_KEY, -1);
        preferences.edit().putInt(LAST_VERSION_KEY, currentVersion).apply();

        if (lastVersion == -1) {
            return StartupMode.FIRST_TIME;
        }
        return lastVersion < currentVersion ? StartupMode.FIRST_TIME_VERSION : StartupMode.NORMAL;
    }
}

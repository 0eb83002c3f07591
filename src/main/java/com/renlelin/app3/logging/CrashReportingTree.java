/*
 * A Timber tree that sends every priority other than verbose, debug and info to Crashlytics, which
 * in practice means warn, error and assert. It attaches the priority, tag and message as keys. It
 * reports the throwable, or a new exception wrapping the message when none is given.
 */
package com.renlelin.app3.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import timber.log.Timber;

public final class CrashReportingTree extends Timber.Tree {
    private static final String priorityKey = "priority";
    private static final String tagKey = "tag";
    private static final String messageKey = "message";

    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        // Verbose, debug and info messages are not reported.
        if (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO) {
            com.crashlytics.android.Crashlytics.setInt(priorityKey, priority);
            com.crashlytics.android.Crashlytics.setString(tagKey, tag);
            com.crashlytics.android.Crashlytics.setString(messageKey, message);
            // Without a throwable, a new Exception carries the message, so Crashlytics still gets
            // a stack trace from this point.
            if (t == null) {
                com.crashlytics.android.Crashlytics.logException(new Exception(message));
            } else {
                com.crashlytics.android.Crashlytics.logException(t);
            }
        }
    }
}

package com.renlelin.app3.logging;

import androidx.annotation.NonNull;

import timber.log.Timber;

public final class CrashReportingTree extends Timber.Tree {
    private static final String priorityKey = "priority";
    private static final String tagKey = "tag";
    private static final String messageKey = "message";

    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        // Verbose, debug and info messages are not reported.
        if (priority != 2 && priority != 3 && priority != 4) {
            d.b.a.a_2.F(priorityKey, priority);
            d.b.a.a_2.G(tagKey, tag);
            d.b.a.a_2.G(messageKey, message);
            // Without a throwable, a new Exception carrying the message is passed instead, so
            // message-only logs are reported too.
            if (t == null) {
                d.b.a.a_2.E(new Exception(message));
            } else {
                d.b.a.a_2.E(t);
            }
        }
    }
}

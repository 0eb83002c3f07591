// Stand-in for Twitter Kit's Fabric kit (com.twitter.sdk.android.Twitter): hands its config to TwitterCore when started.
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    protected void onStart(Context context) {
        TwitterCore.getInstance().setAuthConfig(authConfig);
    }

    /**
     * Skips Twitter Kit's check that throws IllegalStateException before Fabric starts the kit.
     */
    public static SessionManager<TwitterSession> getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }
}

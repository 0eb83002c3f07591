// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core): the app's auth config and the session store.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    /**
     * Null until Twitter.onStart; Twitter Kit's TwitterCore receives it through its constructor.
     */
    private volatile TwitterAuthConfig authConfig;

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public void setAuthConfig(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}

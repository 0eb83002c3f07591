// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core): a session with an OAuth token.
package com.twitter.sdk.android.core;

public class TwitterSession extends Session<TwitterAuthToken> {
    public TwitterSession(TwitterAuthToken authToken) {
        super(authToken);
    }
}

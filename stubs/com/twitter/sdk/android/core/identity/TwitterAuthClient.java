// Stand-in for Twitter Kit's sign-in client (com.twitter.sdk.android.core.identity.TwitterAuthClient): signs in the account a test or the start chose.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    static final int REQUEST_CODE = 140;
    static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    static final String EXTRA_TOKEN = "tk";
    static final String EXTRA_TOKEN_SECRET = "ts";

    private static volatile TwitterAuthToken chosenAccount;
    private Callback<TwitterSession> callback;

    /** The account the sign-in screen hands back; null makes sign-in fail. */
    public static void chooseAccount(String token, String tokenSecret) {
        chosenAccount = token != null ? new TwitterAuthToken(token, tokenSecret) : null;
    }

    /** Starts the stand-in sign-in screen: an Intent already carrying the chosen account, answered through onActivityResult. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        // Twitter Kit signs in through the Twitter app or its own web login screen; this stub
        // shows no login of its own and only starts an Intent for this action, carrying the
        // account from chooseAccount.
        Intent intent = new Intent(ACTION_AUTHORIZE);
        TwitterAuthToken account = chosenAccount;
        if (account != null) {
            intent.putExtra(EXTRA_TOKEN, account.token);
            intent.putExtra(EXTRA_TOKEN_SECRET, account.secret);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> pending = callback;
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        callback = null;
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token, data.getStringExtra(EXTRA_TOKEN_SECRET)));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            pending.success(new Result<>(session));
        } else {
            pending.failure(new TwitterException("Authorize failed."));
        }
    }
}

/*
 * Receives the result of the Twitter login flow. On success it builds OAuth Echo headers for the
 * verify-credentials call from the active session's token and forwards them to the site's Twitter
 * auth endpoint, whose reply TwitterResponseListener stores. On failure it only logs.
 */
package com.renlelin.app3.signin;

import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;

import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;

import timber.log.Timber;

public final class TwitterSignIn extends com.twitter.sdk.android.core.Callback<TwitterSession> {
   private static final String TAG = "SignInTwitter";

   public static final String getTag() {
      return TAG;
   }

   @Override
   public void failure(TwitterException e) {
      Timber.e(e, TAG + " error");
   }

   @Override
   public void success(Result<TwitterSession> result) {
      TwitterCore twitterCore = TwitterCore.getInstance();
      TwitterAuthConfig authConfig = twitterCore.getAuthConfig();
      SessionManager<TwitterSession> sessionManager = com.twitter.sdk.android.Twitter.getSessionManager();
      // The token comes from the session manager's active session, not from the data in result.
      Session session = sessionManager.getActiveSession();
      TwitterAuthToken authToken = (TwitterAuthToken)session.getAuthToken();
      OAuthSigning helper = new OAuthSigning(authConfig, authToken);
      // Copies the echo headers into a HashMap, which becomes the parameters sent to the server.
      HashMap params = new HashMap(helper.getOAuthEchoHeadersForVerifyCredentials());
      this.sendTokenRequest(params);
   }

   private final boolean sendTokenRequest(HashMap<String, String> tokenParams) {
      String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getTwitterAuthPath() + "?json";
      HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
      request.setUrl(url);
      request.setParams(tokenParams);
      request.setListener(TwitterResponseListener.INSTANCE);
      request.send();
      return false;
   }
}

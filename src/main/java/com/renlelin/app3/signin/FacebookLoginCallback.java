/*
 * Receives the Facebook SDK's login result and, on success, sends the current access token to the
 * site's Facebook auth endpoint. FacebookResponseListener stores the returned credentials and
 * FacebookErrorListener handles failures. A cancelled or failed SDK login reaches AuthManager
 * listeners as a logout, not as a login error.
 */
package com.renlelin.app3.signin;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    private static final String TAG = "SignInFacebook";

    public static final String getTag() {
        return TAG;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Intrinsics.checkParameterIsNotNull(loginResult, "loginResult");
        // The token is taken from AccessToken.getCurrentAccessToken rather than from loginResult,
        // which is only null-checked.
        AccessToken token = AccessToken.getCurrentAccessToken();
        Pair[] pairs = new Pair[]{new Pair("token", token.getToken())};
        HashMap params = MapsKt.hashMapOf(pairs);
        // Built from AppConfig's host and path, always over https and with a bare ?json query.
        String urlString = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getFacebookAuthPath() + "?json";
        HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
        request.setUrl(urlString);
        request.setParams(params);
        // Both listeners are shared stateless singletons, so every login reuses the same two
        // objects.
        request.setListener(FacebookResponseListener.INSTANCE);
        request.setErrorListener(FacebookErrorListener.INSTANCE);
        request.send();
    }

    @Override
    public void onCancel() {
        AuthManager authManager = ServiceLocator.instance.getAuthManager();
        if (authManager != null) {
            authManager.notifyLoggedOut();
        }

    }

    @Override
    public void onError(FacebookException e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        AuthManager authManager = ServiceLocator.instance.getAuthManager();
        if (authManager != null) {
            authManager.notifyLoggedOut();
        }

    }
}

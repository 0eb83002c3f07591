/*
 * Handles a failed request to the site's Facebook sign-in endpoint. It reports a fixed login error
 * message to AuthManager's listeners, then logs out of the Facebook SDK.
 */
package com.renlelin.app3.signin;

import com.facebook.login.LoginManager;
import com.renlelin.app3.content.ServiceLocator;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FacebookErrorListener implements Response.ErrorListener {
    public static final FacebookErrorListener INSTANCE = new FacebookErrorListener();

    @Override
    public final void onErrorResponse(VolleyError error) {
        AuthManager authManager = ServiceLocator.instance.getAuthManager();
        if (authManager != null) {
            authManager.notifyLoginError("Your Facebook account is missing an email address");
        }

        LoginManager.getInstance().logOut();
    }
}

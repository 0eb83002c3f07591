/*
 * Handles the site's reply to a Facebook sign-in. It reads id and token from the JSON body and
 * stores them through AuthManager.saveCredentials with the type facebook. It then tells
 * AuthManager's listeners that login succeeded.
 */
package com.renlelin.app3.signin;

import com.renlelin.app3.content.ServiceLocator;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

final class FacebookResponseListener implements Response.Listener<JSONObject> {

    public static final FacebookResponseListener INSTANCE = new FacebookResponseListener();

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(JSONObject response) {
        int userId;
        String userToken;
        Gson gson = new Gson();
        Type type = (new TypeToken<HashMap<String, String>>() {
        }).getType();
        // The JSON reply is turned back into text and parsed by Gson into a map from string to
        // string.
        HashMap responseMap = (HashMap)gson.fromJson(response.toString(), type);

        try {
            String userIdString = (String) responseMap.get("id");
            // A missing id throws a NullPointerException, which the catch below does not handle
            // because it only catches NumberFormatException. In that case nothing is saved and no
            // success is sent.
            if (userIdString == null) {
                Intrinsics.throwNpe();
            }
            userId = Integer.parseInt(userIdString);
        } catch (NumberFormatException error) {
            Timber.e(error, FacebookLoginCallback.getTag() + " Id Wrong Format");
            // An id that is not a whole number is logged and stored as 0. Example: "12a" gives 0,
            // while "12" gives 12.
            userId= 0;
        }
        AuthManager authManager = ServiceLocator.instance.getAuthManager();
        if (authManager != null) {
            userToken = (String) responseMap.get("token");
            // A missing token throws before saveCredentials, so no rows are written and no success
            // is sent.
            if (userToken == null) {
                Intrinsics.throwNpe();
            }
            authManager.saveCredentials("facebook", userId, userToken);
        }


        AuthManager successManager = ServiceLocator.instance.getAuthManager();
        if (successManager != null) {
            successManager.notifyLoginSuccess();
        }

    }
}

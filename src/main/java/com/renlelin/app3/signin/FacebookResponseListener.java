package com.renlelin.app3.signin;

import com.renlelin.app3.content.ServiceLocator;

import d.a.a.Response;
import d.d.d.Gson;
import d.d.d.a0.TypeToken;

import g.k.b.Intrinsics;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Saves the id and token from the auth reply as "facebook" credentials, then signals login
 * success.
 */
final class FacebookResponseListener<T> implements Response.Listener<JSONObject> {

    public static final FacebookResponseListener INSTANCE = new FacebookResponseListener();

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(JSONObject response) {
        int userId;
        String userToken;
        Gson gson = new Gson();
        Type type = (new TypeToken<HashMap<String, String>>() {
        }).e();
        HashMap responseMap = (HashMap)gson.fromJson(response.toString(), type);

        try {
            String UserIdString = (String) responseMap.get("id");
            if (UserIdString == null) {
                Intrinsics.g();
            }
            userId = Integer.parseInt(UserIdString);
        } catch (NumberFormatException error) {
            k.a.a_2.d(error, FacebookLoginCallback.getTag() + " Id Wrong Format");
            userId= 0;
        }
        AuthManager authManager = ServiceLocator.Companion.getAdManager();
        if (authManager != null) {
            userToken = (String) responseMap.get("token");
            if (userToken == null) {
                Intrinsics.g();
            }
            // Credentials are saved before notifyLoginSuccess, so isLoggedIn is already true when
            // listeners run.
            authManager.saveCredentials((String) "facebook", (int) userId, (String) userToken);
        }


        AuthManager successManager = ServiceLocator.Companion.getAdManager();
        if (successManager != null) {
            successManager.notifyLoginSuccess();
        }

    }
}

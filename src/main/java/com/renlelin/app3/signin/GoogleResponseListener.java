/*
 * Handles the server's JSON reply to the Google token exchange. Gson turns the reply into a string
 * map, and the numeric "id" and the "token" are saved under the "google" provider in the auth
 * manager. The auth manager is then told that the login succeeded. One shared instance serves as
 * the request listener.
 */
package com.renlelin.app3.signin;

import com.renlelin.app3.content.ServiceLocator;

import com.android.volley.Response;
import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

final class GoogleResponseListener implements Response.Listener<JSONObject> {
   public static final GoogleResponseListener INSTANCE = new GoogleResponseListener();

   @Override
   public final void onResponse(JSONObject response) {
      Gson gson = new Gson();
      Type mapType = (new GoogleResponseMapType()).getType();
      // The reply goes through its JSON text because Gson reads a string, not an org.json object.
      Object parsed = gson.fromJson(response.toString(), mapType);
      HashMap responseMap = (HashMap)parsed;
      int id = 0;
      // A missing "id" fails with a null-pointer exception. A non-integer id such as "abc" is
      // logged and id stays 0, so the credentials are still saved with 0.
      parseId: {
         try {
            Object idValue = responseMap.get("id");
            if (idValue != null) {
               id = Integer.parseInt((String)idValue);
               break parseId;
            }

            Intrinsics.throwNpe();
         } catch (NumberFormatException formatError) {
            Timber.e(formatError, GoogleSignIn.getTag() + " Id Wrong Format");
            break parseId;
         }

         throw null;
      }

      AuthManager authManager = ServiceLocator.instance.getAuthManager();
      if (authManager != null) {
         Object token = responseMap.get("token");
         if (token == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         authManager.saveCredentials("google", id, (String)token);
      }

      AuthManager loginManager = ServiceLocator.instance.getAuthManager();
      if (loginManager != null) {
         loginManager.notifyLoginSuccess();
      }

   }
}

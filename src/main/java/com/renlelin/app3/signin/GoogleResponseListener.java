package com.renlelin.app3.signin;

import com.renlelin.app3.content.ServiceLocator;

import d.a.a.p;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Parses the reply as string-to-string pairs. "id" and "token" must both be present. An id that
 * fails to parse is logged and saved as 0.
 */
final class GoogleResponseListener<T> implements p.b_2<JSONObject> {
   public static final GoogleResponseListener INSTANCE = new GoogleResponseListener<>();

   @Override
   public final void a(JSONObject response) {
      d.d.d.f_2 gson = new d.d.d.f_2();
      Type mapType = (new GoogleResponseMapType()).e();
      Object parsed = gson.l(response.toString(), mapType);
      HashMap responseMap = (HashMap)parsed;
      int id = 0;
      label45: {
         try {
            Object idValue = responseMap.get("id");
            if (idValue != null) {
               id = Integer.parseInt((String)idValue);
               break label45;
            }

            g.k.b.f_2.g();
         } catch (NumberFormatException formatError) {
            k.a.a_2.d(formatError, GoogleSignIn.getTag() + " Id Wrong Format");
            break label45;
         }

         throw null;
      }

      AuthManager authManager = ServiceLocator.instance.getAdManager();
      if (authManager != null) {
         Object token = responseMap.get("token");
         if (token == null) {
            g.k.b.f_2.g();
            throw null;
         }

         authManager.saveCredentials("google", id, (String)token);
      }

      // Success is announced only after the credentials above have been saved.
      AuthManager loginManager = ServiceLocator.instance.getAdManager();
      if (loginManager != null) {
         loginManager.notifyLoginSuccess();
      }

   }
}

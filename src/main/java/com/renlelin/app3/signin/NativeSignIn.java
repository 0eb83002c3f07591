package com.renlelin.app3.signin;

import android.util.Patterns;

import com.renlelin.app3.App;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;

import d.a.a.p;
import d.a.a.u;

import g.i.v;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each login call replaces the callback, so a pending reply reports to the newest callback.
 */
public final class NativeSignIn {
   private BooleanResultCallback listener;
   private static final String TAG = "SignInNative";

   public static final String getTag() {
      return TAG;
   }

   private final boolean sendLoginRequest(String email, String password, final Boolean register) {
      String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getNativeAuthPath() + "?json";
      g.d_2[] params = new g.d_2[3];
      params[0] = new g.d_2<>("email", email);
      params[1] = new g.d_2<>("password", password);
      // A null register never reaches the request, because this branch always ends in a throw.
      if (register == null) {
         g.k.b.f_2.g();
         throw null;
      }

      // Sent as "1" for true and as an empty string for false, e.g. register=false posts
      // register="".
      params[2] = new g.d_2<>("register", register.booleanValue() ? "1" : "");
      HashMap map = v.b(params);
      HttpRequest request = ServiceLocator.instance.getCommunicator().newRequest();
      request.setUrl(url);
      request.setParams(map);
      // Any transport error reports false to the callback.
      request.setErrorListener(new p.a_2() {
         @Override
         public final void a(u it) {
            NativeSignIn.requireListener(NativeSignIn.this).onResult(false);
         }
      });
      request.setResponseListener(new p.b_2<JSONObject>() {
         @Override
         public final void a(JSONObject response) {
            try {
               // For registration any reply counts as success, and nothing is parsed or saved.
               if (register) {
                  NativeSignIn.requireListener(NativeSignIn.this).onResult(true);
               } else {
                  if (response.has("messages")) {
                     JSONArray messages = response.getJSONArray("messages");
                     // Only the first message's status is checked. An empty array makes
                     // getJSONObject(0) throw.
                     if (g.k.b.f_2.a(messages.getJSONObject(0).getString("status"), "error")) {
                        NativeSignIn.requireListener(NativeSignIn.this).onResult(false);
                        return;
                     }
                  }

                  d.d.d.f_2 gson = new d.d.d.f_2();
                  Type mapType = (new NativeResponseMapType()).e();
                  Object parsed = gson.l(response.toString(), mapType);
                  HashMap responseMap = (HashMap)parsed;
                  int id = 0;
                  // A missing id throws. A non-numeric id is logged and kept as 0.
                  label56: {
                     try {
                        Object idValue = responseMap.get("id");
                        if (idValue != null) {
                           id = Integer.parseInt((String)idValue);
                           break label56;
                        }

                        g.k.b.f_2.g();
                     } catch (NumberFormatException formatError) {
                        k.a.a_2.d(formatError, NativeSignIn.getTag() + " Id Wrong Format");
                        break label56;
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

                     authManager.saveCredentials("native", id, (String)token);
                  }

                  AuthManager loginManager = ServiceLocator.instance.getAdManager();
                  if (loginManager != null) {
                     loginManager.notifyLoginSuccess();
                  }

                  // The callback hears true only after the credentials are saved and success is
                  // announced.
                  NativeSignIn.requireListener(NativeSignIn.this).onResult(true);
               }
            } catch (Throwable error) {
               throw rethrow(error);
            }

         }

         // Lets checked exceptions from the JSON parsing escape without declaring them
         private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
      request.send();
      return false;
   }

   public final void login(String email, String password, Boolean register, BooleanResultCallback callback) {
      if (callback == null) {
         g.k.b.f_2.g();
         throw null;
      }

      this.listener = callback;
      // Null or empty input, or an address failing Patterns.EMAIL_ADDRESS, reports false at once
      // and shows a toast. No request is sent in that case.
      if (email != null && password != null && !email.isEmpty() && !password.isEmpty()) {
         if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.sendLoginRequest(email, password, register);
         } else {
            BooleanResultCallback invalidEmailListener = this.listener;
            if (invalidEmailListener == null) {
               g.k.b.f_2.j("onLoginResultListener");
               throw null;
            }

            invalidEmailListener.onResult(false);
            es.dmoral.toasty.Toasty.error(App.Companion.getInstance().getApplicationContext(), "Check email address", 1).show();
         }
      } else {
         BooleanResultCallback emptyInputListener = this.listener;
         if (emptyInputListener == null) {
            g.k.b.f_2.j("onLoginResultListener");
            throw null;
         }

         emptyInputListener.onResult(false);
         es.dmoral.toasty.Toasty.error(App.Companion.getInstance().getApplicationContext(), "Empty login or password", 1).show();
      }

   }

   /**
    * Throws when login has not yet set a callback.
    */
   public static final BooleanResultCallback requireListener(NativeSignIn signIn) {
      BooleanResultCallback current = signIn.listener;
      if (current == null) {
         g.k.b.f_2.j("onLoginResultListener");
         throw null;
      }

      return current;
   }
}

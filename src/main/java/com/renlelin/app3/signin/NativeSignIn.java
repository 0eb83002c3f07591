/*
 * Signs in or registers with email and password against the site's own auth endpoint. login checks
 * the input and stores the caller's callback, then either reports false at once with an error
 * toast or posts the request. The request's listeners later report the outcome through that same
 * stored callback, so each call replaces the callback of any earlier call still pending. A
 * successful login reply is parsed like the other providers' replies and saved under the "native"
 * provider before success is reported.
 */
package com.renlelin.app3.signin;

import android.util.Patterns;
import android.widget.Toast;

import com.renlelin.app3.App;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public final class NativeSignIn {
   /**
    * Holds the callback from the latest login call; it is read through requireListener, which
    * throws if login never set it.
    */
   private BooleanResultCallback listener;
   private static final String TAG = "SignInNative";

   public static final String getTag() {
      return TAG;
   }

   /**
    * Posts the email, the password and a "register" flag, which is sent as "1" for registration
    * and as an empty string otherwise. Any request error reports false.
    */
   private final boolean sendLoginRequest(String email, String password, final Boolean register) {
      String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getNativeAuthPath() + "?json";
      Pair[] params = new Pair[3];
      params[0] = new Pair<>("email", email);
      params[1] = new Pair<>("password", password);
      // A null register flag is caught only here, after the input checks, so invalid input with a
      // null flag still just reports false.
      if (register == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      params[2] = new Pair<>("register", register.booleanValue() ? "1" : "");
      HashMap map = MapsKt.hashMapOf(params);
      HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
      request.setUrl(url);
      request.setParams(map);
      request.setErrorListener(new Response.ErrorListener() {
         @Override
         public final void onErrorResponse(VolleyError it) {
            NativeSignIn.requireListener(NativeSignIn.this).onResult(false);
         }
      });
      request.setListener(new Response.Listener<JSONObject>() {
         @Override
         public final void onResponse(JSONObject response) {
            try {
               // Registration counts as success as soon as any reply arrives; its body is not read
               // and no credentials are saved.
               if (register) {
                  NativeSignIn.requireListener(NativeSignIn.this).onResult(true);
               } else {
                  // An error is detected only from the first entry of "messages". For example,
                  // [{"status":"error"}] reports false, while a first entry with any other status
                  // falls through to parsing.
                  if (response.has("messages")) {
                     JSONArray messages = response.getJSONArray("messages");
                     if (Intrinsics.areEqual(messages.getJSONObject(0).getString("status"), "error")) {
                        NativeSignIn.requireListener(NativeSignIn.this).onResult(false);
                        return;
                     }
                  }

                  Gson gson = new Gson();
                  Type mapType = (new NativeResponseMapType()).getType();
                  Object parsed = gson.fromJson(response.toString(), mapType);
                  HashMap responseMap = (HashMap)parsed;
                  int id = 0;
                  // A missing "id" throws; a non-numeric id is logged and left at 0, and the login
                  // still goes on.
                  parseId: {
                     try {
                        Object idValue = responseMap.get("id");
                        if (idValue != null) {
                           id = Integer.parseInt((String)idValue);
                           break parseId;
                        }

                        Intrinsics.throwNpe();
                     } catch (NumberFormatException formatError) {
                        Timber.e(formatError, NativeSignIn.getTag() + " Id Wrong Format");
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

                     authManager.saveCredentials("native", id, (String)token);
                  }

                  AuthManager loginManager = ServiceLocator.instance.getAuthManager();
                  if (loginManager != null) {
                     loginManager.notifyLoginSuccess();
                  }

                  // The callback hears of success only after the credentials are saved and the
                  // auth manager has been notified.
                  NativeSignIn.requireListener(NativeSignIn.this).onResult(true);
               }
            } catch (Throwable error) {
               // Passes any failure on unchanged, including checked JSON exceptions such as a
               // missing "status" key.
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
         Intrinsics.throwNpe();
         throw null;
      }

      this.listener = callback;
      // A null or empty email or password, or an email that Android's EMAIL_ADDRESS pattern
      // rejects, reports false and then shows a toast explaining why; nothing is sent.
      if (email != null && password != null && !email.isEmpty() && !password.isEmpty()) {
         if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.sendLoginRequest(email, password, register);
         } else {
            BooleanResultCallback invalidEmailListener = this.listener;
            if (invalidEmailListener == null) {
               Intrinsics.throwUninitializedPropertyAccessException("onLoginResultListener");
               throw null;
            }

            invalidEmailListener.onResult(false);
            es.dmoral.toasty.Toasty.error(App.Companion.getInstance().getApplicationContext(), "Check email address", Toast.LENGTH_LONG).show();
         }
      } else {
         BooleanResultCallback emptyInputListener = this.listener;
         if (emptyInputListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onLoginResultListener");
            throw null;
         }

         emptyInputListener.onResult(false);
         es.dmoral.toasty.Toasty.error(App.Companion.getInstance().getApplicationContext(), "Empty login or password", Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Returns the stored callback, or throws an uninitialized-property exception if login has not
    * set it yet.
    */
   public static final BooleanResultCallback requireListener(NativeSignIn signIn) {
      BooleanResultCallback current = signIn.listener;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("onLoginResultListener");
         throw null;
      }

      return current;
   }
}

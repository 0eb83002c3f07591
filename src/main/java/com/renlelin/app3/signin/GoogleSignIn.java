/*
 * Drives Google sign-in for the main activity. signIn builds the sign-in options and client once,
 * then launches the Google sign-in screen, and the activity must pass the result back through
 * onActivityResult. A successful result yields an account whose ID token is posted to the site's
 * Google auth endpoint, and GoogleResponseListener stores the reply. The remembered activity is
 * used to show failure toasts, so signIn has to run before a failed result arrives. The companion
 * hands out a single lazily created instance.
 */
package com.renlelin.app3.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class GoogleSignIn {
   private MainActivity activity;
   private GoogleSignInOptions signInOptions;
   private com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;
   /**
    * This is the request code the sign-in screen is started with; onActivityResult ignores any
    * result that carries another code.
    */
   private static final int REQUEST_CODE = 0;
   private static final String TAG = "SignInGoogle";
   public static final GoogleSignIn.Companion Companion = new GoogleSignIn.Companion();
   private static GoogleSignIn instance;

   public static final String getTag() {
      return TAG;
   }

   private final boolean sendTokenToServer(String token) {
      String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getGoogleAuthPath() + "?json";
      HashMap map = MapsKt.hashMapOf(new Pair[]{new Pair<>("token", token)});
      HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
      request.setUrl(url);
      request.setParams(map);
      request.setShouldCache(false);
      request.setListener(GoogleResponseListener.INSTANCE);
      request.send();
      return false;
   }

   private final void handleAccount(GoogleSignInAccount account) {
      String token = account.getIdToken();
      // A missing ID token fails with a null-pointer exception before any request is sent.
      if (token == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      this.sendTokenToServer(token);
   }

   public final void onActivityResult(int requestCode, Intent data) {
      if (requestCode == REQUEST_CODE) {
         com.google.android.gms.tasks.Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
         task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
               // Uses the activity stored by signIn; if none was stored, this throws before the
               // toast is shown.
               Activity hostActivity = GoogleSignIn.this.activity;
               if (hostActivity == null) {
                  Intrinsics.throwNpe();
                  throw null;
               }

               es.dmoral.toasty.Toasty.info(hostActivity.getApplicationContext(), e.getLocalizedMessage()).show();
            }
         });
         task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public final void onSuccess(GoogleSignInAccount account) {
               GoogleSignIn.this.handleAccount(account);
            }
         });
      }

   }

   public final void signIn(MainActivity activity) {
      this.activity = activity;
      // The options and the client are built on the first call only and reused afterwards, so
      // later calls keep the client ID read through the first activity.
      if (this.signInOptions == null) {
         GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
         builder.requestEmail();
         builder.requestIdToken(activity.getString(R.string.google_client_id_prod));
         this.signInOptions = builder.build();
      }

      if (this.signInClient == null) {
         Context applicationContext = activity.getApplicationContext();
         GoogleSignInOptions options = this.signInOptions;
         if (options == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         this.signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(applicationContext, options);
      }

      Intent signInIntent = this.signInClient != null ? this.signInClient.getSignInIntent() : null;
      activity.startActivityForResult(signInIntent, REQUEST_CODE);
   }

   public static final class Companion {
      /**
       * Creates the instance on the first call and returns that same instance on every later call.
       */
      public final GoogleSignIn getInstance() {
         if (GoogleSignIn.instance == null) {
            GoogleSignIn.instance = new GoogleSignIn();
         }

         GoogleSignIn current = GoogleSignIn.instance;
         if (current == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         return current;
      }

      private Companion() {
      }
   }
}

// Stand-in for Google Sign-In's entry point (com.google.android.gms.auth.api.signin.GoogleSignIn): signs in the account a test or the start chose.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SIGNED_IN = "signedIn";
    static final String EXTRA_ID_TOKEN = "idToken";

    static volatile String chosenIdToken;

    private GoogleSignIn() {
    }

    /** The account the sign-in screen hands back, by its ID token; null makes the user cancel. */
    public static void chooseAccount(String idToken) {
        chosenIdToken = idToken;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Reads the sign-in screen's result data; null data or no account is a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_SIGNED_IN, false)) {
            return new Task<>(null, new Exception("12501: Sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)), null);
    }
}

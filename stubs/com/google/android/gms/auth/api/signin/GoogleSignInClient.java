// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): makes the sign-in screen's Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The stand-in sign-in screen: an Intent that already carries the chosen account and serves as its own result. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        String idToken = GoogleSignIn.chosenIdToken;
        if (idToken != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SIGNED_IN, true);
            if (options.serverClientId != null) {
                intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
            }
        }
        return intent;
    }
}

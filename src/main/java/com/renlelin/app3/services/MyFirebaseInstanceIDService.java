package com.renlelin.app3.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Runs when the instance ID changes. The value read here is passed only to
 * sendRegistrationToServer.
 */
public final class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    private static final String TAG = "MyFirebaseIIDService";


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        final FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        final String refreshedToken = firebaseInstanceId.getToken();
        // A null result throws here, so nothing after it runs for that refresh.
        if (refreshedToken == null) {
            throw new NullPointerException();
        }
        k.a.a_2.a(TAG + " Refresh InstanceID token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    // Does nothing with the token.
    private void sendRegistrationToServer(final String token) {
    }
}

// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): signs in the account a test or the start chose.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    static final int REQUEST_CODE = 0xface;
    static final String ACTION_LOGIN = "com.facebook.LOGIN";
    static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile String chosenAccessToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The access token the login screen hands back; null makes the user cancel. */
    public static void chooseAccount(String accessToken) {
        chosenAccessToken = accessToken;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    /** Starts the stand-in login screen: an Intent already carrying the chosen account, answered through the CallbackManager. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        String token = chosenAccessToken;
        if (token != null) {
            intent.putExtra(EXTRA_ACCESS_TOKEN, token);
        }
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

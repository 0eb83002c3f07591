/*
 * Handles authentication events for a LoginFragment. A profile change broadcasts ProfileReady with
 * the username and avatar of the shared user profile. A successful login clears the form, starts a
 * profile fetch, leaves the login screen and shows a success toast. A login error shows a warning
 * toast one second later, posted through the view. Logout does nothing.
 */
package com.renlelin.app3.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.signin.AuthManager;
import com.renlelin.app3.signin.UserProfile;
import kotlin.jvm.internal.Intrinsics;

public final class LoginCallback implements AuthManager.AuthListener {
    final View view;
    final LoginFragment loginFragment;

    @Override
    public void onProfileChanged() {
        // Receivers have to filter on the enum constant's name, because that string is the intent
        // action.
        Intent intent = new Intent(BroadcastAction.ProfileReady.name());
        UserProfile nameProfile = ServiceLocator.instance.getUserProfile();
        // Both extras are put even when no profile exists, and then hold null.
        intent.putExtra("username", nameProfile != null ? nameProfile.getName() : null);
        UserProfile avatarProfile = ServiceLocator.instance.getUserProfile();
        intent.putExtra("avatar", avatarProfile != null ? avatarProfile.getAvatar() : null);
        ServiceLocator.instance.getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onLoginSuccess() {
        this.loginFragment.clearForm();
        UserProfile profile = ServiceLocator.instance.getUserProfile();
        if(profile != null){
            profile.fetchProfile();
        }
        // Runs after clearForm because it leaves the screen whose fields clearForm needs.
        this.loginFragment.getMainActivity().onBackPressed();
        String notificationText = "Logged in";
        // A duration of 0 equals Toast.LENGTH_SHORT.
        es.dmoral.toasty.Toasty.success(this.loginFragment.getMainActivity(), notificationText, 0, false).show();
    }

    @Override
    public void onLoggedOut() {
    }

    @Override
    public void onLoginError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // The context is null once the fragment is detached, and then no toast is shown.
        Context context = this.loginFragment.getContext();
        if (context != null) {
            Runnable runnable = (Runnable)(new ToastRunnable(context, this, message));
            // The toast appears one second later on the thread that handles the view's messages.
            this.view.postDelayed(runnable, 1000L);
        }

    }

    LoginCallback(LoginFragment fragment, View view) {
        this.loginFragment = fragment;
        this.view = view;
    }
}

/*
 * Keeps the signed-in state as three rows (type, id and token) in the settings DAO of
 * getDaoMnemonicSession, and relays login events to listeners registered under string tags.
 * saveCredentials writes those rows, and isLoggedIn looks only for the id row. logout deletes the
 * rows, signs out of the Facebook SDK, clears the session from getDaoAmnesiaSession, installs a
 * new UserProfile and broadcasts its name and avatar. The notify methods call every registered
 * listener in HashMap iteration order, which is unspecified. AuthKeys exposes the id and token key
 * strings, which UserProfile uses to read the same rows back.
 */
package com.renlelin.app3.signin;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.greendao.AbstractDao;

import java.util.HashMap;
import java.util.Iterator;

public final class AuthManager {
    /**
     * Keyed by tag, so adding a listener under a tag already in use replaces the earlier one.
     * Nothing in this class removes entries.
     */
    private final HashMap<String, AuthManager.AuthListener> listeners = new HashMap();

    public interface AuthListener {
        void onLoggedOut();

        void onProfileChanged();

        void onLoginSuccess();

        void onLoginError(String message);
    }

    public static final String getIdKey() {
        return KEY_ID;
    }

    public static final String getTokenKey() {
        return KEY_TOKEN;
    }

    public final boolean isLoggedIn() {
        // Only the id row is checked, so a stored type or token without an id still counts as
        // logged out.
        return ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao().load(KEY_ID) != null;
    }

    /**
     * Deletes the type, id and token rows, each only if present. It then clears the other session,
     * resets the user profile and broadcasts the result.
     */
    public final void logout() {
        // Unlike isLoggedIn, this method tolerates a null DAO and then skips every delete.
        AbstractDao settingsDao = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
        LoginManager.getInstance().logOut();
        GreenSettings greenSettings;
        if (settingsDao != null) {
            greenSettings = (GreenSettings)settingsDao.load(KEY_TYPE);
        } else {
            greenSettings = null;
        }

        if (greenSettings != null) {
            greenSettings.delete();
        }

        if (settingsDao != null) {
            greenSettings = (GreenSettings)settingsDao.load(KEY_ID);
        } else {
            greenSettings = null;
        }

        if (greenSettings != null) {
            greenSettings.delete();
        }

        if (settingsDao != null) {
            greenSettings = (GreenSettings)settingsDao.load(KEY_TOKEN);
        } else {
            greenSettings = null;
        }

        if (greenSettings != null) {
            greenSettings.delete();
        }

        ServiceLocator.instance.getDaoAmnesiaSession().clear();
        // The profile is replaced before the intent is built, so the extras carry the default name
        // and avatar of the new UserProfile.
        ServiceLocator.instance.setUserProfile(new UserProfile());
        // The action is the enum constant's name, so receivers must register for
        // BroadcastAction.ProfileReady.name().
        Intent intent = new Intent(BroadcastAction.ProfileReady.name());
        UserProfile profile = ServiceLocator.instance.getUserProfile();
        intent.putExtra("username", profile != null ? profile.getName() : null);
        profile = ServiceLocator.instance.getUserProfile();
        intent.putExtra("avatar", profile != null ? profile.getAvatar() : null);
        ServiceLocator.instance.getBroadcastManager().sendBroadcast(intent);
        // Listeners hear about the logout only after sendBroadcast has returned.
        this.notifyLoggedOut();
    }

    /**
     * Because insertOrReplace is used, a repeat call overwrites the earlier rows. The id is stored
     * as an int and the type and token as strings. fetchProfile reads them back through getIValue
     * and getSValue.
     */
    public final void saveCredentials(String type, int id, String token) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(token, "token");
        AbstractDao settingsDao = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
        GreenSettings typeSetting = new GreenSettings(KEY_TYPE, type, 0, null, null, null);
        GreenSettings idSetting = new GreenSettings(KEY_ID, null, id, null, null, null);
        GreenSettings tokenSetting = new GreenSettings(KEY_TOKEN, token, 0, null, null, null);
        if (settingsDao != null) {
            settingsDao.insertOrReplace(typeSetting);
        }

        if (settingsDao != null) {
            settingsDao.insertOrReplace(idSetting);
        }

        if (settingsDao != null) {
            settingsDao.insertOrReplace(tokenSetting);
        }

    }

    /**
     * Calls listeners directly on the caller's thread. With no listeners registered, it does
     * nothing.
     */
    public final void notifyLoginSuccess() {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            AuthManager.AuthListener listener = (AuthManager.AuthListener)iterator.next();
            listener.onLoginSuccess();
        }

    }

    public final void notifyLoginError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            AuthManager.AuthListener listener = (AuthManager.AuthListener)iterator.next();
            listener.onLoginError(message);
        }

    }

    public final void notifyLoggedOut() {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            AuthManager.AuthListener listener = (AuthManager.AuthListener)iterator.next();
            listener.onLoggedOut();
        }

    }

    public final void notifyProfileChanged() {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            AuthManager.AuthListener listener = (AuthManager.AuthListener)iterator.next();
            listener.onProfileChanged();
        }

    }

    /**
     * A null tag or listener fails the parameter check before the map is touched.
     */
    public final void addListener(String tag, AuthManager.AuthListener listener) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listeners.put(tag, listener);
    }

    private static final String KEY_TYPE = "Auth::type";
    private static final String KEY_ID = "Auth::id";
    private static final String KEY_TOKEN = "Auth::token";
    /**
     * Shared instance through which other classes reach the id and token key getters as
     * AuthManager.keys.
     */
    public static final AuthManager.AuthKeys keys = new AuthManager.AuthKeys((DefaultConstructorMarker)null);

    public static final class AuthKeys {
        public final String getIdKey() {
            return AuthManager.getIdKey();
        }

        public final String getTokenKey() {
            return AuthManager.getTokenKey();
        }

        private AuthKeys() {
        }

        public AuthKeys(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}

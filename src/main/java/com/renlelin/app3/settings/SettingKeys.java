package com.renlelin.app3.settings;

import com.renlelin.app3.signin.AuthManager;

/**
 * Keys of the stored credential rows: the same rows AuthManager writes.
 */
public final class SettingKeys {
    public static final String USER_ID = AuthManager.getIdKey();
    public static final String API_HASH = AuthManager.getTokenKey();

    private SettingKeys() {
    }
}

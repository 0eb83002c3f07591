/*
 * Holds the current user's display name and avatar URL, starting from fixed defaults, and
 * refreshes them from the site's profile endpoint. fetchProfile reads the stored id and token rows
 * through the keys AuthManager exposes and sends them as uid and api_hash. On a response it copies
 * title and avatar into this object, has Glide load the avatar into its caches, and then has
 * AuthManager notify listeners of the profile change. No request is sent when the settings DAO or
 * either stored row is missing. The defaults object and the static getters hand out the default
 * name and avatar URL.
 */
package com.renlelin.app3.signin;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renlelin.app3.App;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.greendao.AbstractDao;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

public final class UserProfile {
    private static final String DEFAULT_NAME = "Anonymous";

    private static final String DEFAULT_AVATAR_URL = "http://images.example/static/images/default_avatar.jpg";

    /**
     * A new profile, such as the one logout installs, keeps these defaults until fetchProfile gets
     * a response.
     */
    private String name = DEFAULT_NAME;

    private String avatar = DEFAULT_AVATAR_URL;

    public final String getAvatar() {
        return this.avatar;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The static setters take the instance to change. The response listener uses them on the
     * enclosing profile.
     */
    public static final void setAvatar(UserProfile profile, String avatar) {
        profile.avatar = avatar;
    }

    public static final void setName(UserProfile profile, String name) {
        profile.name = name;
    }

    @SuppressLint({"CheckResult"})
    public final void fetchProfile() {
        AbstractDao settingsDao = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
        // With a null settings DAO the method returns without a request, and the profile keeps its
        // current values.
        if (settingsDao != null) {
            GreenSettings userIdSetting = (GreenSettings)settingsDao.load(AuthManager.keys.getIdKey());
            if (userIdSetting == null) {
                return;
            }

            GreenSettings tokenSetting = (GreenSettings)settingsDao.load(AuthManager.keys.getTokenKey());
            if (tokenSetting == null) {
                return;
            }

            String profileUrl = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getProfilePath() + "?json";
            // The id is sent as a decimal string. Example: a stored id of 42 is sent as uid=42,
            // next to the token as api_hash.
            Pair[] pairs = new Pair[]{new Pair("uid", String.valueOf(userIdSetting.getIValue().intValue())), new Pair("api_hash", tokenSetting.getSValue())};
            HashMap params = MapsKt.hashMapOf(pairs);
            HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
            request.setUrl(profileUrl);
            request.setParams(params);
            request.setListener(new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    Type type = (new TypeToken<HashMap<String, String>>() {
                    }).getType();

                    // The JSONObject is turned back into text so that Gson can read it as a map
                    // from string to string.
                    HashMap responseMap = (HashMap)gson.fromJson(response.toString(), type);

                    String title = (String)responseMap.get("title");
                    // A missing title throws through Intrinsics.throwNpe before any field changes,
                    // so name and avatar keep their earlier values.
                    if (title == null) {
                        Intrinsics.throwNpe();
                    }

                    UserProfile.setName(UserProfile.this, title);

                    String avatarUrl = (String)responseMap.get("avatar");
                    // If the title is present but the avatar is missing, the new name is already
                    // stored when this throws. The avatar keeps its old value and no change is
                    // notified.
                    if (avatarUrl == null) {
                        Intrinsics.throwNpe();
                    }

                    UserProfile.setAvatar(UserProfile.this, avatarUrl);
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(App.Companion.getInstance()).asBitmap();
                    requestBuilder.load(UserProfile.this.getAvatar());
                    // The avatar is loaded into Glide's caches, not into any view here. Both listener
                    // methods only log.
                    requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Timber.e(exception, exception != null?exception.getMessage():null);
                            return isFirstResource;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Timber.d(resource + " loaded");
                            // True only for a first resource served from the memory cache, which
                            // tells Glide the listener has handled it.
                            return isFirstResource && dataSource != null && dataSource.equals(DataSource.MEMORY_CACHE);
                        }
                    }).preload();
                    // Listeners are told as soon as the preload has started, without waiting for
                    // the image to arrive.
                    AuthManager authManager = ServiceLocator.instance.getAuthManager();
                    if (authManager != null) {
                        authManager.notifyProfileChanged();
                    }

                }
            });
            request.send();
        }

    }

    /**
     * Gives other classes the defaults as UserProfile.defaults, alongside the static getters
     * below.
     */
    public static final UserProfile.UserProfileDefaults defaults = new UserProfile.UserProfileDefaults((DefaultConstructorMarker)null);

    public static final class UserProfileDefaults {
        public final String getDefaultName() {
            return UserProfile.getDefaultName();
        }

        public final String getDefaultAvatarUrl() {
            return UserProfile.getDefaultAvatarUrl();
        }

        private UserProfileDefaults() {
        }

        public UserProfileDefaults(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final String getDefaultName() {
        return DEFAULT_NAME;
    }

    public static final String getDefaultAvatarUrl() {
        return DEFAULT_AVATAR_URL;
    }
}

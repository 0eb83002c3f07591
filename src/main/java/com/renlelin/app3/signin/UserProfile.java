package com.renlelin.app3.signin;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.o.DiskCacheStrategy;
import com.bumptech.glide.load.o.GlideException;
import com.bumptech.glide.q.RequestListener;
import com.bumptech.glide.q.RequestOptions;
import com.bumptech.glide.q.j.Target;
import com.renlelin.app3.App;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;

import d.a.a.Response;
import d.d.d.Gson;
import d.d.d.a0.TypeToken;

import g.Pair;
import g.i.v;
import g.k.b.DefaultConstructorMarker;
import g.k.b.Intrinsics;

import j.b.a.AbstractDao;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the display name and avatar URL, which start as the defaults until fetchProfile gets a
 * response.
 */
public final class UserProfile {
    private static final String DEFAULT_NAME = "Anonymous";

    private static final String DEFAULT_AVATAR_URL = "http://images.example/static/images/default_avatar.jpg";

    private String name = DEFAULT_NAME;

    private String avatar = DEFAULT_AVATAR_URL;

    public final String getAvatar() {
        return this.avatar;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The static setters take the target profile, which lets the response listener update this
     * instance.
     */
    public static final void setAvatar(UserProfile profile, String avatar) {
        profile.avatar = avatar;
    }

    public static final void setName(UserProfile profile, String name) {
        profile.name = name;
    }

    /**
     * Requests the profile with the stored uid and api_hash, updates the name and avatar, loads
     * the avatar and notifies listeners.
     */
    @SuppressLint({"CheckResult"})
    public final void fetchProfile() {
        AbstractDao daoSecretSession = ServiceLocator.Companion.getDaoMnemonicSession().getGreenSettingsDao();
        // No request is sent when the store is null or the id or token row is missing.
        if (daoSecretSession != null) {
            GreenSettings userIdSetting = (GreenSettings)daoSecretSession.load(AuthManager.keys.getIdKey());
            if (userIdSetting == null) {
                return;
            }

            GreenSettings tokenSetting = (GreenSettings)daoSecretSession.load(AuthManager.keys.getTokenKey());
            if (tokenSetting == null) {
                return;
            }

            String profileUrl = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getProfilePath() + "?json";
            // uid is sent as the decimal string of the stored int, and api_hash as the stored
            // token string.
            Pair[] pairs = new Pair[]{new Pair("uid", String.valueOf(userIdSetting.getIValue().intValue())), new Pair("api_hash", tokenSetting.getSValue())};
            HashMap params = v.b(pairs);
            HttpRequest request = ServiceLocator.Companion.getCommunicator().createRequest();
            request.setUrl(profileUrl);
            request.setParams(params);
            request.setListener(new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    Type type = (new TypeToken<HashMap<String, String>>() {
                    }).e();

                    // The whole reply is parsed as a map of string to string.
                    HashMap responseMap = (HashMap)gson.fromJson(response.toString(), type);

                    String title = (String)responseMap.get("title");
                    if (title == null) {
                        Intrinsics.g();
                    }

                    UserProfile.setName(UserProfile.this, title);

                    String avatarUrl = (String)responseMap.get("avatar");
                    if (avatarUrl == null) {
                        Intrinsics.g();
                    }

                    UserProfile.setAvatar(UserProfile.this, avatarUrl);
                    RequestBuilder<Bitmap> requestBuilder = Glide.t(App.Companion.getInstance()).e();
                    requestBuilder.load(UserProfile.this.getAvatar());
                    // The loaded bitmap is not put into any view here. Both listener methods only
                    // log.
                    requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.a)).C0(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            k.a.a_2.d(exception, exception != null?exception.getMessage():null);
                            // Returning true stops Glide from passing the failure on to the
                            // target.
                            return isFirstResource;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            k.a.a_2.a(resource + " loaded");
                            // True only for a first resource served from the memory cache, and in
                            // that case the target is not given the bitmap.
                            return isFirstResource && dataSource != null && dataSource.equals(DataSource.MEMORY_CACHE);
                        }
                    });
                    // Listeners are told as soon as the avatar load starts, without waiting for it
                    // to finish.
                    AuthManager authManager = ServiceLocator.Companion.getAdManager();
                    if (authManager != null) {
                        authManager.notifyProfileChanged();
                    }

                }
            });
            request.send();
        }

    }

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

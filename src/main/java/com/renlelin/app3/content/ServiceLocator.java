/*
 * Holds the app's shared services in public static fields so any class can reach them through the
 * single instance, also exposed as Companion. Startup code must call the setters before use:
 * getters for required services throw when their field is still null, while the Nullable ones such
 * as userProfile, authManager or pageViewTracker just return null. DownloadStore, for one, needs
 * both DAO sessions set.
 */
package com.renlelin.app3.content;

import com.renlelin.app3.feed.BroadcastManager;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.player.AudioPlayer;
import com.renlelin.app3.player.NotificationController;
import com.renlelin.app3.player.PlayerManager;
import com.renlelin.app3.signin.AuthManager;
import com.renlelin.app3.signin.UserProfile;
import com.renlelin.app3.ui.ErrorReporter;
import com.renlelin.app3.utils.communicator.generated.DaoSession;
import com.renlelin.app3.utils.communicator.persisted.CommunicatorDaoSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceLocator {

    /**
     * The user profile API.
     */
    @Nullable
    public static UserProfile userProfile;

    /**
     * The error reporter.
     */
    @Nullable
    public static ErrorReporter errorReporter;

    /**
     * The audio player API.
     */
    public static PlayerManager player;

    /**
     * The page view tracker API.
     */
    @Nullable
    public static PageViewTracker pageViewTracker;

    /**
     * Empty rather than null, so getAdMobId and getBannerAdUnitId never return null.
     */
    @NotNull
    public static String adMobId = "";

    /**
     * Builder used for ad requests; stays null until setAdvertisingInfo is called.
     */
    @Nullable
    public static com.google.android.gms.ads.AdRequest.Builder advertisingInfo;

    @Nullable
    public static AuthManager authManager;

    @NotNull
    public static String bannerAdUnitId = "";

    public static BroadcastManager broadcastManager;

    public static Communicator communicator;

    /**
     * Session whose GreenEntityTrackDao DownloadStore queries for track rows.
     */
    public static DaoSession daoAmnesiaSession;

    /**
     * Session whose settings DAO stores the track bookmarks DownloadStore reads.
     */
    public static CommunicatorDaoSession daoMnemonicSession;

    public static DownloadStore downloadStore;

    public static AudioPlayer exoStreamer;


    /**
     * Assigned in the static block below, so it exists before any method of this class is called.
     */
    public static final ServiceLocator instance;

    /**
     * The same object as instance, under the name Java callers use.
     */
    public static final ServiceLocator Companion;

    private ServiceLocator() {
    }


    static {
        instance = new ServiceLocator();
        Companion = instance;

    }

    public final void setUserProfile(@Nullable UserProfile userProfile) {
        // Setters write the static field, so the value is seen through instance and Companion
        // alike; the fields are public and can also be written directly.
        ServiceLocator.userProfile = userProfile;
    }

    public final void setPageViewTracker(@Nullable PageViewTracker pageViewTracker) {
        ServiceLocator.pageViewTracker = pageViewTracker;
    }

    public final void setPlayer(@NotNull PlayerManager player) {

        ServiceLocator.player = player;
    }

    /**
     * Returns the empty string set at class load until setAdMobId replaces it.
     */
    @NotNull
    public final String getAdMobId() {
        return adMobId;
    }


    @Nullable
    public final com.google.android.gms.ads.AdRequest.Builder getAdvertisingInfo() {
        return advertisingInfo;
    }

    public final void setAdMobId(@NotNull String adMobId) {
        ServiceLocator.adMobId = adMobId;
    }

    @Nullable
    public final AuthManager getAuthManager() {
        return authManager;
    }

    @NotNull
    public final String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    @NotNull
    public final BroadcastManager getBroadcastManager() {
        // Unlike the other required getters, this one throws a bare NullPointerException with no
        // message when the manager is unset.
        if (broadcastManager == null) {
            throw new NullPointerException();
        }

        return broadcastManager;
    }

    /**
     * Fails with IllegalStateException naming the missing field, so a setup-order mistake shows at
     * the first access rather than as a later null dereference.
     */
    public final Communicator getCommunicator() {
        if (communicator == null) {
            throw new IllegalStateException("communicator");
        }

        return communicator;
    }


    public final DaoSession getDaoAmnesiaSession() {
        if (daoAmnesiaSession == null) {
            throw new IllegalStateException("daoAmnesiaSession");
        }

        return daoAmnesiaSession;
    }

    public final CommunicatorDaoSession getDaoMnemonicSession() {
        if (daoMnemonicSession == null) {
            throw new IllegalStateException("daoMnemonicSession");
        }

        return daoMnemonicSession;
    }

    public final DownloadStore getDownloadStore() {
        if (downloadStore == null) {
            throw new IllegalStateException("downloadStore");
        }

        return downloadStore;
    }

    /**
     * A player object separate from player; each has its own setter and throws
     * IllegalStateException when unset.
     */
    public final AudioPlayer getExoStreamer() {
        if (exoStreamer == null) {
            throw new IllegalStateException("exoStreamer");
        }

        return exoStreamer;
    }

    public final void setCommunicator(@NotNull Communicator communicator) {
        ServiceLocator.communicator = communicator;
    }

    public final void setDaoAmnesiaSession(@NotNull DaoSession daoAmnesiaSession) {
        ServiceLocator.daoAmnesiaSession = daoAmnesiaSession;
    }

    public final void setDaoMnemonicSession(@NotNull CommunicatorDaoSession daoMnemonicSession) {
        ServiceLocator.daoMnemonicSession = daoMnemonicSession;
    }

    public final void setDownloadStore(@NotNull DownloadStore downloadStore) {

        ServiceLocator.downloadStore = downloadStore;
    }

    public final void setExoStreamer(@NotNull AudioPlayer exoStreamer) {
        ServiceLocator.exoStreamer = exoStreamer;
    }

    /**
     * Returns null when no reporter is set, so callers must check before reporting.
     */
    @Nullable
    public final ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /**
     * Passing null clears the reporter, and getErrorReporter then returns null.
     */
    public final void setErrorReporter(@Nullable ErrorReporter errorReporter) {
        ServiceLocator.errorReporter = errorReporter;
    }

    public final void setAdvertisingInfo(com.google.android.gms.ads.AdRequest.Builder advertisingInfo) {
        ServiceLocator.advertisingInfo = advertisingInfo;
    }

    /**
     * Accepts null, which getAuthManager then returns.
     */
    public final void setAuthManager(AuthManager authManager) {
        ServiceLocator.authManager = authManager;
    }

    public final void setBannerAdUnitId(@NotNull String bannerAdUnitId) {

        ServiceLocator.bannerAdUnitId = bannerAdUnitId;
    }

    public final void setBroadcastManager(@NotNull BroadcastManager broadcastManager) {
        ServiceLocator.broadcastManager = broadcastManager;
    }

    public final void onStreamEvent(NotificationController notificationController) {


    }

    /**
     * Declared NotNull and kept so by throwing IllegalStateException when no player has been set.
     */
    @NotNull
    public final PlayerManager getPlayer() {


        if (ServiceLocator.player == null) {
            throw new IllegalStateException("player");
        } else {

            return ServiceLocator.player;
        }
    }

    @Nullable
    public final UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Null until setPageViewTracker runs, so callers need a null check before trackView.
     */
    @Nullable
    public final PageViewTracker getPageViewTracker() {
        return pageViewTracker;
    }
}

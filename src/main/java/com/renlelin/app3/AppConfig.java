/*
 * Holds the app's fixed settings as static fields that the class initializer sets once: a URL
 * scheme, a site host, a set of image hosts, API path strings, several identifiers and titles, a
 * file location under external storage and two stored strings. Each instance getter returns one of
 * those static fields, so reading through AppConfig.INSTANCE or through the public static fields
 * gives the same values. The nested ItemType enum pairs item kinds with numeric codes and maps a
 * code back to its kind.
 */
package com.renlelin.app3;

import android.os.Environment;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;

public final class AppConfig {

	public static final String scheme;

	public static final AppConfig INSTANCE;

	private static final String[] imageHosts;

	/**
	 * Public, static and not final, so any code can reassign it at runtime; getSiteHost returns
	 * whatever value is current.
	 */
	public static String siteHost;

	public static String activeImageHosts[];

	/**
	 * Read only while the initializer builds the paths, so reassigning apiPrefix later does not
	 * change ratePath or any other path that was already built.
	 */
	public static String apiPrefix;

	private static String googleAuthPath;

	private static String twitterAuthPath;

	private static String facebookAuthPath;

	private static String nativeAuthPath;

	private static String profilePath;

	private static String likeCommentPath;

	private static String dislikeCommentPath;

	private static String postCommentPath;

	private static String editCommentPath;

	private static String deleteCommentPath;

	public static String ratePath;

	public static String newsChannelId;

	public static String instantNewsChannel;

	public static String playerNotificationId;

	public static String instantNewsTitle;

	public static String musicPlayerTitle;

	public static String mainKey;

	public static String mnemonicKey;

	private static String appTag;

	private static String appDirName;

	private static String urlFilePath;

	/**
	 * Resolved once at class load, so getUrlFile keeps returning the same File even if the storage
	 * root changes later.
	 */
	private static final File urlFile;

	public static String storedValueOne;

	public static String storedValueTwo;

	static
	{
		scheme = "https";
		INSTANCE = new AppConfig();
		imageHosts = new String[]{"ssl.images.example", "ssla.images.example", "sslb.images.example", "sslc.images.example", "ssld.images.example", "ssle.images.example", "sslf.images.example", "sslg.images.example", "sslh.images.example", "ssli.images.example", "sslj.images.example"};
		siteHost = "www.site.example";
		activeImageHosts = imageHosts;
		// Must be set before the path lines below, because each path is built by string
		// concatenation; for example "api5" + "/action/rate" gives "api5/action/rate".
		apiPrefix = "api5";
		googleAuthPath = apiPrefix + "/action/googleAuth";
		twitterAuthPath = apiPrefix + "/action/twitterAuth";
		facebookAuthPath = apiPrefix + "/action/facebookAuth";
		nativeAuthPath = apiPrefix + "/action/nativeAuth";
		profilePath = apiPrefix + "/action/profile";
		String pnpBroadcastPath = apiPrefix + "/getPnpBroadcast";
		likeCommentPath = apiPrefix + "/action/likeComment";
		dislikeCommentPath = apiPrefix + "/action/dislikeComment";
		postCommentPath = apiPrefix + "/action/postComment";
		editCommentPath = apiPrefix + "/action/editComment";
		deleteCommentPath = apiPrefix + "/action/deleteComment";
		ratePath = apiPrefix + "/action/rate";
		newsChannelId = "news.android";
		instantNewsChannel = "instant_news";
		playerNotificationId = "player_notification_id";
		instantNewsTitle = "Instant News";
		musicPlayerTitle = "Music Player";
		mainKey = "main";
		mnemonicKey = "mnemonic";
		appTag = "MediaApp";
		appDirName = "MediaApp";
		File appDir = new File(Environment.getExternalStorageDirectory(), appDirName);
		urlFilePath = appDirName + "/UrlFile";
		// The result is the external storage root joined with "MediaApp/UrlFile", which is
		// appDirName followed by "/UrlFile".
		urlFile = new File(Environment.getExternalStorageDirectory(), urlFilePath);
		storedValueOne = "564e5365554339486e39756e557638336b4f5a694654574164";
		storedValueTwo = "6651637a633754627a43575468377a665236396f6e50744f584b34535757686a7678717a6158354e637738643849567a4d53";
	}

	/**
	 * The constructor is private, so outside code cannot create another instance; INSTANCE is the
	 * one created in the static initializer.
	 */
	private AppConfig()
	{
	}

	public final String getStoredValueOne()
	{
		return storedValueOne;
	}

	public final String getStoredValueTwo()
	{
		return storedValueTwo;
	}

	public final String getDeleteCommentPath()
	{
		return deleteCommentPath;
	}

	public final String getDislikeCommentPath()
	{
		return dislikeCommentPath;
	}

	public final String getEditCommentPath()
	{
		return editCommentPath;
	}

	public final String getLikeCommentPath()
	{
		return likeCommentPath;
	}

	public final String getPostCommentPath()
	{
		return postCommentPath;
	}

	public final String getRatePath()
	{
		return ratePath;
	}

	public final String getApiPrefix()
	{
		return apiPrefix;
	}

	public final String getSiteHost()
	{
		return siteHost;
	}

	public final String[] getActiveImageHosts()
	{
		return activeImageHosts;
	}

	public final String getScheme()
	{
		return scheme;
	}

	public final String getAppDirName()
	{
		return appDirName;
	}

	public final File getUrlFile()
	{
		return urlFile;
	}

	public final String getUrlFilePath()
	{
		return urlFilePath;
	}

	public final String getMainKey()
	{
		return mainKey;
	}

	public final String getMnemonicKey()
	{
		return mnemonicKey;
	}

	public final String getFacebookAuthPath()
	{
		return facebookAuthPath;
	}

	public final String getNewsChannelId()
	{
		return newsChannelId;
	}

	public final String getGoogleAuthPath()
	{
		return googleAuthPath;
	}

	public final String getNativeAuthPath()
	{
		return nativeAuthPath;
	}

	public final String getInstantNewsChannel()
	{
		return instantNewsChannel;
	}

	public final String getInstantNewsTitle()
	{
		return instantNewsTitle;
	}

	public final String getPlayerNotificationId()
	{
		return playerNotificationId;
	}

	public final String getMusicPlayerTitle()
	{
		return musicPlayerTitle;
	}

	public final String getProfilePath()
	{
		return profilePath;
	}

	public final String getAppTag()
	{
		return appTag;
	}

	public final String getTwitterAuthPath()
	{
		return twitterAuthPath;
	}

	/**
	 * Each constant carries a long code. The codes are not contiguous: 1 to 4, then 98 and 99,
	 * with NONE using 0.
	 */
	public static enum ItemType {
		TAG(1L),
		CATEGORY(2L),
		ARTIST(3L),
		STORY(4L),
		CONTACT_ROLE(98L),
		ALIEN(99L),
		NONE(0L);

		public static final ItemType.ItemTypeCompanion Companion;

		private final long val;

		static 
		{
			// Created in a static block that runs after the enum constants exist, so fromValue can
			// safely iterate values().
			Companion = new ItemType.ItemTypeCompanion(null);
		}

		private ItemType(long val)
		{
			this.val = val;
		}

		public final long getVal()
		{
			return val;
		}

		public static final class ItemTypeCompanion {

			private ItemTypeCompanion()
			{
			}

			// Returns the type whose value matches, or NONE when there is none.
			public final ItemType fromValue(int val)
			{
				// The int argument is widened to long for the comparison. For example,
				// fromValue(98) returns CONTACT_ROLE, fromValue(5) matches nothing and falls back
				// to NONE, and fromValue(0) matches NONE directly.
				ItemType match = null;
				for (ItemType itemType : ItemType.values())
				{
					if (itemType.getVal() == val)
					{
						match = itemType;
						break;
					}
				}

				return match == null ? NONE : match;
			}

			public ItemTypeCompanion(DefaultConstructorMarker constructorMarker) {
				this();
			}
		}
	}
}

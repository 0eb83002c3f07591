/*
 * Sets up the application process: at construction it records itself as the shared instance, and
 * onCreate fills the ServiceLocator singleton with the audio player, databases, network
 * communicator, analytics, crash reporting, ads, broadcast manager and other services before any
 * activity starts. The order inside onCreate matters: initDatabases stores the DAO sessions that
 * initPlayer passes to the Communicator, and the ErrorReporter is set before the Communicator's
 * listener can reach it. A single-thread scheduled executor keeps a static network type current,
 * and a PhoneStateListener pauses and resumes playback around calls. A receiver registered with
 * the BroadcastManager turns notification broadcasts into system notifications, and the startup
 * mode decides whether tips are switched on.
 */
package com.renlelin.app3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.preference.PreferenceManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.renlelin.app3.content.CacheDirs
import com.renlelin.app3.content.Analytics
import com.renlelin.app3.content.DownloadStore
import com.renlelin.app3.content.NetworkStatusChecker
import com.renlelin.app3.content.NotificationHelper
import com.renlelin.app3.content.PageViewTracker
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.content.encoding.ByteUtils
import com.renlelin.app3.content.feed.AmnesiaDbHelper
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.feed.BroadcastManager
import com.renlelin.app3.feed.Communicator
import com.renlelin.app3.feed.MessageDto
import com.renlelin.app3.feed.MessageListener
import com.renlelin.app3.content.feed.MnemonicDbHelper
import com.renlelin.app3.logging.CrashReportingTree
import com.renlelin.app3.player.AudioPlayer
import com.renlelin.app3.player.NotificationController
import com.renlelin.app3.player.PlayerManager
import com.renlelin.app3.services.NotificationData
import com.renlelin.app3.signin.AuthManager
import com.renlelin.app3.signin.UserProfile
import com.renlelin.app3.startup.StartupCheck
import com.renlelin.app3.ui.ErrorReporter
import com.renlelin.app3.utils.communicator.generated.DaoMaster
import com.renlelin.app3.utils.communicator.persisted.CommunicatorDaoMaster
import com.twitter.sdk.android.core.TwitterAuthConfig
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import timber.log.Timber

class App : MultiDexApplication() {
  /**
   * Handler() binds to the looper of the constructing thread, which for an Application is the main
   * thread, so posted work runs there.
   */
  private val handler = Handler()

  private fun createPhoneStateListener(): PhoneStateListener {
    return PhoneListener()
  }

  /**
   * Reads both ad ids from string resources into ServiceLocator and initializes MobileAds with the
   * app id. It stores an AdRequest.Builder, not a built request, for later use.
   */
  private fun initAds() {
    ServiceLocator.instance.bannerAdUnitId = getString(R.string.banner_ad_unit_id)
    ServiceLocator.instance.adMobId = getString(R.string.admob_id)
    MobileAds.initialize(this, ServiceLocator.instance.adMobId)


    val advertisingInfo = com.google.android.gms.ads.AdRequest.Builder()
    ServiceLocator.instance.advertisingInfo = advertisingInfo
  }

  /**
   * Reads locator.daoAmnesiaSession, so initDatabases must already have run on the same locator.
   */
  private fun initPlayer(locator: ServiceLocator) {
    locator.communicator = Communicator(
        applicationContext,
        AppConfig.scheme,
        AppConfig.siteHost,
        AppConfig.activeImageHosts,
        AppConfig.apiPrefix,
        locator.daoAmnesiaSession
    )
    locator.communicator.setListener(object : MessageListener {
      override fun onMessage(message: MessageDto) {
        // Posting runs showError on the handler's thread rather than the thread that delivered the
        // message.
        handler.post {
          locator.errorReporter?.showError(message)
        }
      }
    })
  }

  /**
   * Opens two DAO sessions and stores both on the locator: one over AmnesiaDbHelper, and one over
   * MnemonicDbHelper, which is built with AppConfig.mnemonicKey.
   */
  private fun initDatabases(locator: ServiceLocator) {
    val amnesiaDb = AmnesiaDbHelper(this)
    val amnesiaSession = DaoMaster(amnesiaDb.writableDatabase).newSession()
    locator.daoAmnesiaSession = amnesiaSession

    val mnemonicDb = MnemonicDbHelper(this, AppConfig.mnemonicKey, null)
    val communicatorSession = CommunicatorDaoMaster(mnemonicDb.writableDatabase).newSession()
    locator.daoMnemonicSession = communicatorSession

    // The settings lookup with key "upgrade:2001" only happens when a database file named
    // AppConfig.mainKey exists in the app's database directory.
    if (getDatabasePath(AppConfig.mainKey).exists()) {
      val legacyProvision = ServiceLocator.instance.daoMnemonicSession.settingsDao.load("upgrade:2001")
    }
  }

  /**
   * Decodes two hex strings from AppConfig as UTF-8 text to form the Twitter auth pair. It then
   * starts Fabric with the Twitter kit and an enabled Crashlytics kit, and plants the
   * crash-reporting Timber tree.
   */
  private fun initCrashlytics() {
    val bs = ByteUtils.hexToBytes(AppConfig.storedValueOne)
    val one = String(bs, Charsets.UTF_8)
    val bs2 = ByteUtils.hexToBytes(AppConfig.storedValueTwo)
    val two = String(bs2, Charsets.UTF_8)


    val authConfig = TwitterAuthConfig(one, two)

    val coreBuilder = com.crashlytics.android.core.CrashlyticsCore.Builder()
    coreBuilder.disabled(false)
    val core = coreBuilder.build()

    val crashlyticsBuilder = com.crashlytics.android.Crashlytics.Builder()
    crashlyticsBuilder.core(core)
    val crashlytics = crashlyticsBuilder.build()

    val kits = arrayOf(com.twitter.sdk.android.Twitter(authConfig), crashlytics)
    io.fabric.sdk.android.Fabric.with(this, *kits)

    Timber.plant(CrashReportingTree())
  }

  private fun initDisplayMetrics() {
    val metrics: DisplayMetrics = this.resources.displayMetrics


    applyDisplayMetrics(metrics)

  }

  private fun initOptionalModule(locator: ServiceLocator) {
    locator.downloadStore = DownloadStore()
  }

  /**
   * Runs at construction, so getApp() works before onCreate.
   */
  init {
    instance = this
  }

  // Pauses playback while a call is ringing or active and resumes it once the call ends
  class PhoneListener : PhoneStateListener() {
    /**
     * PLAYING here means a call paused playback and it should resume on idle. STOPPED means there
     * is nothing to resume.
     */
    private var callState: PlayerManager.PlayerState? = null

    init {
      callState = PlayerManager.PlayerState.STOPPED
    }

    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
      when (state) {
        // Ringing and off-hook pause only if the player is actually playing, so a pause the user
        // made before the call is not undone at idle. Example: playing, then ringing pauses it and
        // callState becomes PLAYING; off-hook then sees the player not playing and changes
        // nothing; idle resumes once and resets callState to STOPPED.
        TelephonyManager.CALL_STATE_RINGING -> if (ServiceLocator.instance.player.state == PlayerManager.PlayerState.PLAYING) {
          ServiceLocator.instance.player.pause()
          callState = PlayerManager.PlayerState.PLAYING
        }
        TelephonyManager.CALL_STATE_IDLE ->
          if (callState == PlayerManager.PlayerState.PLAYING) {
            ServiceLocator.instance.player.resume()
            callState = PlayerManager.PlayerState.STOPPED
          }
        TelephonyManager.CALL_STATE_OFFHOOK ->
          if (ServiceLocator.instance.player.state == PlayerManager.PlayerState.PLAYING) {
            ServiceLocator.instance.player.pause()
            callState = PlayerManager.PlayerState.PLAYING
          }
      }
      super.onCallStateChanged(state, incomingNumber ?: "")
    }
  }

  override fun onCreate() {
    super.onCreate()

    // Refreshes the current network type every five minutes, once the context is attached. The
    // first refresh runs at once on the executor thread, and networkType is null until it finishes.
    val executor = Executors.newSingleThreadScheduledExecutor()
    executor.scheduleAtFixedRate(Runnable { networkType = NetworkStatusChecker(this@App).getNetworkType()
    }, 0, 5, TimeUnit.MINUTES)

    CacheDirs.instance.init(this)

    ServiceLocator.instance.exoStreamer = AudioPlayer(this)

    ServiceLocator.instance.player = PlayerManager()

    Analytics.INSTANCE.init(applicationContext)

    // Set before initPlayer so errors from the Communicator have somewhere to go. The ?. call
    // drops an error if errorReporter is null.
    ServiceLocator.instance.errorReporter = ErrorReporter()

    initDatabases(ServiceLocator.instance)

    initPlayer(ServiceLocator.instance)

    ServiceLocator.instance.authManager = AuthManager()

    initCrashlytics()

    Communicator.createQueue(applicationContext, -1, 5)

    val userProfile = UserProfile()
    userProfile.fetchProfile()
    ServiceLocator.instance.userProfile = userProfile

    ServiceLocator.instance.broadcastManager = BroadcastManager(this)

    val notificationController = NotificationController.getInstance()
    notificationController.register()
    ServiceLocator.instance.onStreamEvent(notificationController)

    initAds()

    ServiceLocator.instance.pageViewTracker = PageViewTracker()

    // The receiver only gets intents whose action equals BroadcastAction.BroadcastReceived.name,
    // so senders must use that exact string.
    ServiceLocator.instance.broadcastManager.registerReceiver(
        NotificationReceiver(),
        IntentFilter(BroadcastAction.BroadcastReceived.name)
    )

    val phoneListener = this.createPhoneStateListener()
    var telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Registers PhoneListener for call-state changes only; the listener is not stored, and nothing
    // here unregisters it.
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)

    initOptionalModule(ServiceLocator.instance)

    // Both calls run on every launch: the AppConfig.newsChannelId topic is subscribed and the
    // literal topic is removed each time.
    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.newsChannelId)
    com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("news.pnpbroadcast")

    initDisplayMetrics()

    val startupMode = StartupCheck.checkStartupMode(this)

    // Only FIRST_TIME changes state, writing true under the tips preference key; NORMAL and
    // FIRST_TIME_VERSION only log.
    when (startupMode) {
      StartupCheck.StartupMode.FIRST_TIME -> {
        Timber.d("AppStarterChecker.AppStart.FIRST_TIME")
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putBoolean(resources?.getString(R.string.preference_tips_enabled), true).apply()
      }
      StartupCheck.StartupMode.NORMAL -> {
        Timber.d("AppStarterChecker.AppStart.NORMAL")
      }
      StartupCheck.StartupMode.FIRST_TIME_VERSION -> {
        Timber.d("AppStarterChecker.AppStart.FIRST_TIME_VERSION")
      }
    }
  }

  class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      try {
        // A missing extra or one of another type makes this cast throw. The catch below logs it,
        // and no notification is shown.
        val data = intent?.getSerializableExtra(NotificationData.getBroadcastKey()) as NotificationData
        getApp().showNotification(data)
      } catch (e: Exception) {
        Timber.e("failed to parse notification data")
      }
    }

  }

  companion object {

    /**
     * Assigned in the init block, so it is usable from construction onward. Reading it before any
     * App exists throws, because it is lateinit.
     */
    lateinit var instance: App

    /**
     * Assigned by the scheduled task on the executor thread and read through getNetworkType by any
     * caller.
     */
    private var networkType: NetworkStatusChecker.NetworkType? = null

    fun getNetworkType(): NetworkStatusChecker.NetworkType? {
      return networkType
    }

    fun setNetworkType(networkType: NetworkStatusChecker.NetworkType?) {
      App.networkType = networkType
    }

    fun getApp(): App {
      return instance
    }

  }

  private fun applyDisplayMetrics(metrics: DisplayMetrics) {
  }

  val displayMetrics: DisplayMetrics get() {
    val metrics = resources.displayMetrics


    return metrics
  }

  /**
   * NotificationReceiver reaches this through getApp(). The App itself is passed as the Context
   * for building the notification.
   */
  fun showNotification(data: NotificationData) {
    NotificationHelper.buildNotification(data, this)
  }

}

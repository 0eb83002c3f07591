/*
 * Keeps the splash screen up while the home list loads, then opens MainActivity and finishes
 * itself. On the first resume it asks for page 0 of the Home list and registers a receiver for
 * ListUpdated broadcasts. A parsed Home list releases a latch. An empty page 0, 1 or 2 requests
 * the next page instead. A worker thread waits on that latch with a timeout, then moves to the UI
 * thread to start MainActivity with a fade. The timeout is 7000 ms until a settings row keyed by
 * tag exists and 3500 ms after that. onDestroy unregisters the receiver.
 */
package com.renlelin.app3.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.feed.ListEvent
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.utils.communicator.persisted.GreenSettings

import timber.log.Timber

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class Splash : AppCompatActivity() {

    /**
     * Serves both as the settings key that marks an earlier launch and as the log prefix.
     */
    private val tag = "short_splash"

    /**
     * The list receiver of the splash's wait; set on the first resume and released at destroy.
     */
    private var listReceiver: BroadcastReceiver? = null

    /**
     * The result arrives as a ListUpdated broadcast, which is handled by the receiver built in
     * onResume.
     */
    fun openHome() {
        val fetchMode = EntityList.FetchMode(EntityList.ListType.Home)
        ServiceLocator.instance.communicator.loadList(fetchMode, 0)
    }

    override fun onResume() {
        super.onResume()
        // The wait starts once: a later resume (the user left and came back) starts no second one.
        if (listReceiver != null) return
        // The row is read before it is written below, so the very first launch waits 7000 ms and
        // later launches wait 3500 ms.
        val shortSplash = ServiceLocator.instance.daoMnemonicSession.settingsDao.load(tag)
        var timeToWait = 7000L
        if (shortSplash != null) {
            timeToWait = 3500L
        }
        // Released as soon as the home list has been parsed
        val homeListReady = CountDownLatch(1)
        Timber.d("$tag Enter splash")
        // Writing the marker after the read leaves this run's wait length unchanged.
        ServiceLocator.instance.daoMnemonicSession.settingsDao.insertOrReplace(
            GreenSettings(tag, "true", 0, null, null, null)
        )
        openHome()
        Timber.d("$tag List loading started")

        listReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra(
                        "state",
                        0
                    ) == ListEvent.ENTITIES_PARSING_FINISHED.value && intent.getStringExtra("listName") == EntityList.ListType.Home.toString()
                ) {
                    Timber.d("$tag Today news ready, unlock")
                    homeListReady.countDown()
                }
                // When the extra is absent, page is -1, which fails the page >= 0 test, so no
                // follow-up load is started.
                val page = intent.getIntExtra("page", -1)
                val maxTryLoadPages = 2
                // Only empty pages 0 to 2 chain forward. For example, an empty page 2 requests
                // page 3, but an empty page 3 requests nothing more.
                if (intent.getIntExtra(
                        "state",
                        0
                    ) == ListEvent.EMPTY_RESPONSE.value && intent.getStringExtra("listName") == EntityList.ListType.Home.toString() && page >= 0 && page <= maxTryLoadPages
                ) {
                    Timber.d("$tag Empty day, load next page")
                    ServiceLocator.instance.communicator.loadList(
                        EntityList.FetchMode(EntityList.ListType.Home),
                        page + 1
                    )
                }
            }
        }
        ServiceLocator.instance.broadcastManager.registerReceiver(listReceiver, IntentFilter(BroadcastAction.ListUpdated.name))
        val waitThenOpenHome = Runnable {
            Thread {
                try {
                    Timber.d("Splash locked for $timeToWait")
                    // await returns on countDown or on timeout, and its result is ignored. Either
                    // way, Home opens after at most timeToWait.
                    homeListReady.await(timeToWait, TimeUnit.MILLISECONDS)
                    Timber.d("Splash unlocked ")
                    // Starting the activity and finishing must happen on the main thread, so they
                    // are posted back from the worker.
                    runOnUiThread {
                        Timber.d("$tag Starting Home")
                        FragmentNavigator.startActivityOf(this, MainActivity::class.java, null)
                        finish()
                        @Suppress("DEPRECATION")
                        overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                    }
                } catch (e: InterruptedException) {
                    Timber.e(e, "Splash Failed")
                    Timber.d("$tag Splash wait exception")
                } finally {
                    Timber.d("$tag Splash locking before exit")
                    // Inside these lambdas, this is the activity. The worker holds the activity's
                    // monitor and waits up to timeToWait unless it is notified, then calls finish
                    // again.
                    synchronized(this) {
                        (this as Object).wait(timeToWait)
                    }
                    Timber.d("$tag Splash finish")
                    finish()
                }
            }.start()
        }
        // The posted runnable only starts the worker thread, so the main thread never blocks on
        // the latch.
        val handler = Handler()
        handler.post(waitThenOpenHome)
    }

    override fun onDestroy() {
        // The receiver is null if onResume never ran, and then there is nothing to unregister.
        listReceiver?.let { ServiceLocator.instance.broadcastManager.unregisterReceiver(it) }
        super.onDestroy()
    }
}

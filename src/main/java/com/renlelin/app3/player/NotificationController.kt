/*
 * Keeps the music player notification in step with the player. After register, two receivers
 * listen on the app's broadcast manager: a state change rebuilds the notification from
 * ServiceLocator.player while it plays, pauses or buffers and cancels it otherwise, and a track
 * change rebuilds it from the intent's content, track and position. Both load a cover bitmap first
 * and post without it if loading fails. showNotification reuses one shared builder and one media
 * session, refills the buttons from the player's position and state, and posts under a fixed id,
 * so each post replaces the last.
 */
package com.renlelin.app3.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.media.app.NotificationCompat.MediaStyle
import com.renlelin.app3.App
import com.renlelin.app3.AppConfig
import com.renlelin.app3.R
import com.renlelin.app3.activities.MainActivity
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.content.ShareHelper
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.services.MediaPlayerReceiver
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack

class NotificationController {
    companion object {
        /**
         * Every post and cancel uses this id, so a new post replaces the one shown instead of
         * adding another.
         */
        private val notificationId = 873047850
        private var instance: NotificationController? = null
        /**
         * Built from App.instance when the companion first loads and changed in place by every
         * post, so icons, text and style from an earlier post stay unless that post overwrites
         * them.
         */
        private val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(App.instance, AppConfig.playerNotificationId)
        val notificationManager: NotificationManager = App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * Makes the controller on the first call and returns that same object afterwards.
         */
        fun getInstance(): NotificationController {
            if (instance == null)
                instance = NotificationController()
            return instance!!
        }

        /**
         * On Android O and later, posts need this channel; showNotification calls it before every
         * notify, and creating a channel whose id already exists leaves its importance and sound
         * as they were.
         */
        fun createChannel(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return // not needed
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(AppConfig.playerNotificationId, AppConfig.musicPlayerTitle, NotificationManager.IMPORTANCE_DEFAULT)
            // Silent channel, so the re-posts at each track or state change make no sound.
            channel.setSound(null, null)
            channel.description = "Control music from the notification bar."

            notificationManager.createNotificationChannel(channel)
        }
    }

    private lateinit var notification: Notification

    /**
     * One media session serves every post, so updates do not leave a new live session each time.
     */
    private var mediaSession: MediaSessionCompat? = null

    /**
     * Each button is a broadcast to MediaPlayerReceiver with the MediaAction name as the intent
     * action and the key code in EXTRA_KEY_EVENT. All share request code 0; buttons stay distinct
     * because PendingIntent matching compares the action strings.
     */
    private fun createAction(icon: Int, title: String, action: String, requestCode: Int): NotificationCompat.Action {
        val intent = Intent(action)
        intent.putExtra(Intent.EXTRA_KEY_EVENT, requestCode).setClass(App.instance, MediaPlayerReceiver::class.java)

        val pendingIntent = PendingIntent.getBroadcast(App.instance, 0, intent, 0)

        return NotificationCompat.Action(icon, title, pendingIntent)
    }

    private val stateReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Expects a "state" extra holding a PlayerState.
            val state = intent.extras?.get("state") as PlayerManager.PlayerState

            if (state == PlayerManager.PlayerState.PLAYING || state == PlayerManager.PlayerState.PAUSED || state == PlayerManager.PlayerState.BUFFERING) {
                // Checks that position indexes trackList before the callbacks read it; with 3
                // tracks and position 3 the notification is cancelled instead.
                if (ServiceLocator.player.trackList.size > ServiceLocator.player.position)
                    ShareHelper.instance.loadBitmap(ServiceLocator.player.coverUrl, object : ShareHelper.ImageLoadListener {
                        override fun onLoaded(bitmap: Bitmap) {
                            showNotification(ServiceLocator.player.currentMedia, ServiceLocator.player.trackList[ServiceLocator.player.position], ServiceLocator.player.position, bitmap)
                        }

                        override fun onFailed() {
                            showNotification(ServiceLocator.player.currentMedia, ServiceLocator.player.trackList[ServiceLocator.player.position], ServiceLocator.player.position)
                        }
                    }, context)
                else
                    notificationManager.cancel(NotificationController.notificationId)
            }
            else
                notificationManager.cancel(NotificationController.notificationId)
        }
    }

    private val trackReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The content, track and position come from the intent extras, and position falls back
            // to 0 when absent.
            val content = intent.getSerializableExtra("mediaEntityContent") as GreenEntityContent
            val track = intent.getSerializableExtra("track") as GreenEntityTrack
            val position = intent.getIntExtra("position", 0)

            // This path loads content.coverFixed, while state changes load the player's coverUrl.
            ShareHelper.instance.loadBitmap(content.coverFixed, object: ShareHelper.ImageLoadListener {
                override fun onLoaded(bitmap: Bitmap) {
                    showNotification(content, track, position, bitmap)
                }

                override fun onFailed() {
                    showNotification(content, track, position)
                }
            }, context)
        }
    }

    /**
     * The receivers only get broadcasts sent through broadcastManager after this call.
     */
    fun register() {
        val session = ServiceLocator.instance.broadcastManager
        session.registerReceiver(stateReceiver, IntentFilter(BroadcastAction.StateChanged.name))
        session.registerReceiver(trackReceiver, IntentFilter(BroadcastAction.TrackChanged.name))
    }

    /**
     * A null content cancels the notification. When position is zero or more it is a track index, and
     * the text gets a counter: position = 2 of 5 tracks gives "(3/5) " plus the track title, while a
     * single track gets no counter. A negative position shows the content title as the text.
     */
    fun showNotification(content: GreenEntityContent?, track: GreenEntityTrack?, position: Int, bitmap: Bitmap? = null) {
        if (content != null) {
            if (position >= 0) {
                val size = ServiceLocator.player.trackList.size
                // Without a loaded bitmap the player's own cover is used.
                notificationBuilder.setLargeIcon(bitmap ?: ServiceLocator.player.cover)
                notificationBuilder.setSmallIcon(R.drawable.logo_strait_notification_128)

                notificationBuilder.setContentTitle(content.title)
                notificationBuilder.setContentText((if (size > 1) "("+(position+1)+"/"+size+") " else "") + track?.title)
            }
            else {
                notificationBuilder.setSmallIcon(R.drawable.logo_strait_notification_128)
                notificationBuilder.setContentTitle(content.title)
                notificationBuilder.setContentText(content.title)

                if (bitmap != null)
                    notificationBuilder.setLargeIcon(bitmap)

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                // Lets the whole notification show on the lock screen.
                notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)

            val mediaStyle = MediaStyle()

            if (mediaSession == null)
                mediaSession = MediaSessionCompat(App.instance, "hnhh player", ComponentName(App.instance, MediaPlayerReceiver::class.java), PendingIntent.getBroadcast(App.instance, 0, Intent(), 0))
            // The session token links MediaStyle to the session, so the system media controls
            // attach to this notification.
            mediaStyle.setMediaSession(mediaSession!!.sessionToken)

            notificationBuilder.setStyle(mediaStyle)

            // Add the buttons
            notificationBuilder.mActions.clear()

            // Button choice reads ServiceLocator.player.position, not the position argument.
            // Previous shows only when it is above 0 and Next only below the last index; Play and
            // Stop show when not playing or buffering, Pause otherwise. For example, position 0 of
            // 3 while PLAYING gives Pause and Next.
            if (position >= 0) {
                if (ServiceLocator.player.position > 0)
                    notificationBuilder.mActions.add(createAction(R.drawable.ic_skip_previous_white_24dp, "Previous",  PlayerManager.MediaAction.ACTION_PREVIOUS.name, KeyEvent.KEYCODE_MEDIA_PREVIOUS))

                if (ServiceLocator.player.state != PlayerManager.PlayerState.PLAYING && ServiceLocator.player.state != PlayerManager.PlayerState.BUFFERING) {
                    notificationBuilder.mActions.add(createAction(R.drawable.ic_play_arrow_white_48dp, "Play",  PlayerManager.MediaAction.ACTION_PLAY.name, KeyEvent.KEYCODE_MEDIA_PLAY))

                    notificationBuilder.mActions.add(createAction(R.drawable.ic_stop_white_24dp, "Stop",  PlayerManager.MediaAction.ACTION_STOP.name, KeyEvent.KEYCODE_MEDIA_STOP))
                }
                else
                    notificationBuilder.mActions.add(createAction(R.drawable.ic_pause_white_24dp, "Pause", PlayerManager.MediaAction.ACTION_PAUSE.name, KeyEvent.KEYCODE_MEDIA_PAUSE))

                if (ServiceLocator.player.position < ServiceLocator.player.trackList.size - 1)
                    notificationBuilder.mActions.add(createAction(R.drawable.ic_skip_next_white_24dp, "Next",  PlayerManager.MediaAction.ACTION_NEXT.name, KeyEvent.KEYCODE_MEDIA_NEXT))
            }
            else
                notificationBuilder.mActions.add(createAction(R.drawable.ic_pause_white_24dp, "Pause", PlayerManager.MediaAction.ACTION_STOP.name, KeyEvent.KEYCODE_MEDIA_STOP))

            // Every button goes into the compact view, so three buttons give indices 0, 1 and 2.
            val actionIndices = IntArray(notificationBuilder.mActions.size)

            for (i in notificationBuilder.mActions.indices)
                actionIndices[i] = i

            mediaStyle.setShowActionsInCompactView(*actionIndices)

            // The default tap brings MainActivity to the front; an artist page replaces it below
            // when a key is found.
            val intent = Intent(App.instance, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

            notificationBuilder.setContentIntent(PendingIntent.getActivity(App.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))


            val stackBuilder = TaskStackBuilder.create(App.instance)
            stackBuilder.addParentStack(MainActivity::class.java)
            // The key comes from the player's current media URL, not from the content argument.
            val key = EntityUtils.findArtistKeyByProfileUrl(ServiceLocator.player.currentMedia.url)

            if (key != null) {
                val fromUrl = ServiceLocator.player.currentMedia.url
                // The entity intent sits on top of MainActivity's parent stack, so going back from
                // that page lands in MainActivity.
                stackBuilder.addNextIntent(FragmentNavigator.createEntityIntent(key, EntityList.ListType.None, fromUrl))
                val pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder.setContentIntent(pendingIntent)
            }

            // Swiping the notification away broadcasts "collapse_player"; unlike the buttons, its
            // EXTRA_KEY_EVENT holds the ACTION_STOP name as a String.
            val deleteIntent = Intent("collapse_player")
            deleteIntent.setClass(App.instance, MediaPlayerReceiver::class.java)
            deleteIntent.putExtra(Intent.EXTRA_KEY_EVENT, PlayerManager.MediaAction.ACTION_STOP.name)
            val pendingIntentDelete = PendingIntent.getBroadcast(App.instance, 1, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setDeleteIntent(pendingIntentDelete)

            // Holds the last built notification, which notify then posts.
            notification = notificationBuilder.build()

            createChannel(App.instance)

            notificationManager.notify(notificationId, notification)
        }
        else
            notificationManager.cancel(notificationId)
    }
}

/*
 * Builds and posts a push notification from NotificationData, but only while the app's process is
 * neither foreground nor visible. buildNotification sets the title and text and then loads the
 * cover through Glide. When the load finishes or fails, the callback picks a picture or text style
 * and calls showNotification. showNotification chooses the tap target from data.link, wraps it in
 * a PendingIntent behind MainActivity's parent stack, ensures the channel exists, and posts with
 * id 0, so each new notification replaces the previous one.
 */
package com.renlelin.app3.content

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renlelin.app3.AppConfig
import com.renlelin.app3.R
import com.renlelin.app3.activities.MainActivity
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.services.NotificationData

object NotificationHelper {

    fun showNotification(context: Context, mBuilder: NotificationCompat.Builder, data: NotificationData) {
        val resultIntent: Intent

        val stackBuilder = TaskStackBuilder.create(context)

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity::class.java)

        // A link that resolves to an artist profile opens the in-app entity screen. Any other link
        // is opened with ACTION_VIEW, and an empty link falls back to the site's home page.
        val artistId = EntityUtils.findArtistKeyByProfileUrl(data.link)
        // The non-empty check already holds here, so the inner test always assigns data.link and
        // the siteHost default is never used.
        if (data.link != "" && artistId != null) {
            var link = AppConfig.siteHost
            if (data.link != "") {
                link = data.link
            }
            resultIntent = FragmentNavigator.createEntityIntent(artistId,
                    EntityList.ListType.None, link!!)
        } else {
            // Example: an empty link opens AppConfig.scheme + "://" + AppConfig.siteHost in a
            // browser-style ACTION_VIEW intent.
            var link = AppConfig.scheme + "://" + AppConfig.siteHost
            if (data.link != "") {
                link = data.link
            }

            resultIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        }

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, and each call
        // updates its extras to the latest notification.
        val resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        mBuilder.setContentIntent(resultPendingIntent)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On API 26 and later, a notification posted to a channel that has not been created is not
        // shown, so the channel is registered before notify.
        createNotificationChannel(context)

        // The fixed id 0 makes each new notification overwrite the one already in the shade rather
        // than stack beside it.
        notificationManager.notify(0, mBuilder.build())
    }

    /**
     * Below API 26 there are no channels, so it returns early and the builder's channel id is
     * ignored.
     */
    fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val id = AppConfig.instantNewsChannel
        val name = AppConfig.instantNewsTitle
        val description = "Get the latest hottest news straight to your notification bar!"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(id, name, importance)

        channel.description = description

        notificationManager.createNotificationChannel(channel)
    }

    fun buildNotification(data: NotificationData, context: Context) {
        // getMyMemoryState fills the importance field of this fresh RunningAppProcessInfo for the
        // current process.
        val myProcess = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(myProcess)
        val isMyProcessInForeground = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND

        // Nothing is posted while the app is foreground or visible. Any lower importance, such as
        // background or cached, goes on to build the notification.
        if (!isMyProcessInForeground && myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            val mBuilder = NotificationCompat.Builder(context, AppConfig.instantNewsChannel)
            mBuilder.setContentTitle(data.title)
            mBuilder.setContentText(data.message)
            mBuilder.setAutoCancel(true)
            // A null cover is passed as an empty string. The notification is posted only from the
            // load callbacks, so nothing appears until Glide reports success or failure.
            Glide.with(context)
                    .asBitmap()
                    .load(data.cover ?: "")
                    .into(
                            object : CustomTarget<Bitmap>(480, 320) {
                                // A failed cover load still posts the notification, falling back
                                // to the expanded text style so the full message stays readable.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    mBuilder.setSmallIcon(R.drawable.logo_strait_notification_128)
                                    val bigStyle = NotificationCompat.BigTextStyle()
                                    bigStyle.setBigContentTitle(data.title)
                                    bigStyle.bigText(data.message)
                                    mBuilder.setStyle(bigStyle)
                                    showNotification(context, mBuilder, data)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // A non-empty cover shows the bitmap as a big picture, with
                                    // the message moved into the summary line.
                                    if (data.cover != "") {
                                        mBuilder.setSmallIcon(R.drawable.logo_strait_notification_128)
                                        val bigStyle = NotificationCompat.BigPictureStyle()
                                        bigStyle.setBigContentTitle(data.title)
                                        bigStyle.bigPicture(resource)
                                        bigStyle.setSummaryText(data.message)
                                        mBuilder.setStyle(bigStyle)
                                    } else {
                                        mBuilder.setSmallIcon(R.drawable.logo_strait_notification_128)
                                        val bigStyle = NotificationCompat.BigTextStyle()
                                        bigStyle.setBigContentTitle(data.title)
                                        bigStyle.bigText(data.message)
                                        mBuilder.setStyle(bigStyle)
                                    }
                                    showNotification(context, mBuilder, data)
                                }
                            }
                    )
        }
    }
}

/*
 * Drives the app through intents from outside. The push test reports the process as cached, then
 * hands the messaging service a push for a song. It checks the notification's title, and that the
 * last intent of the tap's stack opens MainActivity with the entity key for that type and id. The
 * media test puts the shared player in PLAYING and expects a PAUSE key broadcast to pause it.
 */
package com.renlelin.app3.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.player.PlayerManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * Intents from outside the app: a push message and a media button.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndMediaButtonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @Test
    public void aPushOnTheNewsTopicBecomesANotificationWhoseTapOpensTheItem() throws Exception {
        // This pid is reported with cached importance, the state of a process with no activity
        // shown.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));

        Intent push = new Intent();
        // The extras carry the topic in from, and the entity's type and id in etype and eid.
        push.putExtra("from", "/topics/news.android");
        push.putExtra("title", "New song");
        push.putExtra("message", "Glass Summer is out");
        push.putExtra("link", "https://media-portal.example/glass-summer-song.104.html");
        push.putExtra("cover", "https://ssl.images.example/covers/song-104.png");
        push.putExtra("etype", "song");
        push.putExtra("eid", "104");

        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 may be posted after work on the looper or another thread, so it is
        // polled.
        await(() -> shadowOf(notifications).getNotification(0) != null);

        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("New song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A tap intent built as a stack saves several intents; the last one is the screen the tap
        // opens.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent tap = stack[stack.length - 1];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The key read back must equal the one built from type song and id 104.
        assertEquals(EntityKey.toKeyId("song", 104), ((EntityKey) tap.getSerializableExtra("arg_entity_key")).getKeyId());
    }

    @Test
    public void aMediaButtonsKeyReachesThePlayer() {
        PlayerManager player = ServiceLocator.instance.getPlayer();
        // The state is set directly, so no track has to play for the key to act.
        player.setState(PlayerManager.PlayerState.PLAYING);
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));

        app.sendBroadcast(button);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlayerManager.PlayerState.PAUSED, player.getState());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of about 10 ms each, and then fails through the final
        // assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}

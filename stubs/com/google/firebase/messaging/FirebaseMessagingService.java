// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging.FirebaseMessagingService): a start intent is one push.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String TOPIC_PREFIX = "/topics/";

    /** Called on a background thread for each message delivered to this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The intent's extras are the message; a topic message is dropped unless the topic is subscribed. */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage message = new RemoteMessage(intent != null ? intent.getExtras() : null);
        String from = message.getFrom();
        if (from != null && from.startsWith(TOPIC_PREFIX)
                && !FirebaseMessaging.getInstance().isSubscribed(from.substring(TOPIC_PREFIX.length()))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "firebase-worker");
        worker.setDaemon(true);
        worker.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Converts each incoming Firebase data message into a NotificationData and rebroadcasts it through
 * the app's broadcast manager, using the BroadcastReceived name as the action. Absent string keys
 * become empty strings and absent numeric keys become 0. Of the fields read, NotificationData
 * keeps only message, title, link and cover.
 */
package com.renlelin.app3.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;

import timber.log.Timber;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Timber.d("Notification recieved: " + remoteMessage.getData().toString());

        final NotificationData data = new NotificationData();
        String text = remoteMessage.getData().get("message");
        // The "message" key wins when present, and "body" is read only as a fallback, so a payload
        // with both uses "message".
        if (text == null) {
            text = remoteMessage.getData().get("body");
        }
        data.setMessage(text == null ? "" : text);
        text = remoteMessage.getData().get("topic");
        data.setTopic(text == null ? "" : text);
        text = remoteMessage.getData().get("title");
        data.setTitle(text == null ? "" : text);
        text = remoteMessage.getData().get("link");
        data.setLink(text == null ? "" : text);
        text = remoteMessage.getData().get("cover");
        data.setCover(text == null ? "" : text);
        text = remoteMessage.getData().get("etype");
        data.setEtype(text == null ? "" : text);
        text = remoteMessage.getData().get("type");
        data.setType(text == null ? "" : text);
        text = remoteMessage.getData().get("eid");
        // A value that is not a decimal long throws NumberFormatException, which ends the method
        // before the broadcast is sent.
        data.setEid(text != null ? Long.parseLong(text) : 0L);
        text = remoteMessage.getData().get("id");
        data.setId(text != null ? Long.parseLong(text) : 0L);
        final Intent intent = new Intent(BroadcastAction.BroadcastReceived.name());
        intent.putExtra(NotificationData.Companion.getBroadcastKey(), data);
        ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);
    }
}

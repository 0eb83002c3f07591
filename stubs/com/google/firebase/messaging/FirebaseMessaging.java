// Stand-in for Firebase Cloud Messaging's topic client (com.google.firebase.messaging.FirebaseMessaging): topics kept in memory.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Kept only in memory, unlike Firebase, which registers topics with its servers.
     */
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}

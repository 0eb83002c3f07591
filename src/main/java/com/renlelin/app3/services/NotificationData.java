/*
 * Serializable holder for the fields of one push notification, carried as an intent extra under
 * the key from getBroadcastKey. Message, title, link and cover are stored and read back. The
 * Companion object exposes the same key to callers that go through NotificationData.Companion.
 */
package com.renlelin.app3.services;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public final class NotificationData implements Serializable {

    public static final Companion Companion = new Companion(null);
    private static final String broadcastKey = "broadcastNotificationData";
    /**
     * Fields start as empty strings, so a getter returns null only after its setter was passed
     * null.
     */
    private String message = "";
    private String title = "";
    private String link = "";
    private String cover = "";

    public NotificationData() {
    }

    public final String getCover() {
        return cover;
    }

    public final String getLink() {
        return link;
    }

    public final String getMessage() {
        return message;
    }

    public final String getTitle() {
        return title;
    }

    public final void setCover(String str) {
        cover = str;
    }

    public final void setLink(String str) {
        link = str;
    }

    public final void setMessage(String str) {
        message = str;
    }

    public final void setTitle(String str) {
        title = str;
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getBroadcastKey() {
            return NotificationData.getBroadcastKey();
        }

        /**
         * The marker argument is ignored; this overload only lets the static Companion field be
         * built.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // These values are not kept.
    public final void setEid(Long l) {
    }

    public final void setEtype(String str) {
    }

    public final void setId(Long l) {
    }

    public final void setTopic(String str) {
    }

    public final void setType(String str) {
    }

    public static final String getBroadcastKey() {
        return broadcastKey;
    }
}

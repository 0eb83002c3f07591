package com.renlelin.app3.feed;

/**
 * Hears each entry of a server reply's "messages" array.
 */
public interface MessageListener {
    void onMessage(MessageDto message);
}

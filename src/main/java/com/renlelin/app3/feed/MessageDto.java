package com.renlelin.app3.feed;

/**
 * One entry of a server reply's "messages" array, e.g. {"status": "error", "text": "Wrong password"}.
 */
public class MessageDto {
    public String status;
    public String text;

    @Override
    public String toString() {
        return text;
    }
}

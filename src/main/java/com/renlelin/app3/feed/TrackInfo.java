package com.renlelin.app3.feed;

/**
 * A playable source of a track: its stream url and the track's key.
 */
public class TrackInfo {
    private final String url;
    private final EntityKey key;

    public TrackInfo(String url, EntityKey key) {
        this.url = url;
        this.key = key;
    }

    public String getUrl() {
        return url;
    }
}

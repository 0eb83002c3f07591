package com.renlelin.app3.feed;

/**
 * Called when the requested entities are stored (or none needed loading).
 */
public interface EntityCallback {
    void onComplete();
}

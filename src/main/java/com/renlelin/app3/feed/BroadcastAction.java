package com.renlelin.app3.feed;

/**
 * Actions of the in-process broadcasts (BroadcastManager); receivers filter on name().
 */
public enum BroadcastAction {
    BroadcastReceived, ProfileReady, ListUpdated, DisplayChanged, Comments, MoreComments, UpdateProgress,
    PlayerBinder, TrackChanged, StateChanged, StreamBufferChanged, PlayFinished, Interrupted, PlayStarted,
    ContentRated
}

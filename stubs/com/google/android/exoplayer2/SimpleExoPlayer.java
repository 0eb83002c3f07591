// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2): a playback engine whose position runs on the clock; no audio output.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SimpleExoPlayer implements Player {
    private static final ExecutorService loader = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "exoplayer-loader");
        thread.setDaemon(true);
        return thread;
    });

    private interface ListenerCall {
        void call(EventListener listener);
    }

    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnd;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    /** The position when the clock last started or stopped. */
    private long positionMs;
    /** SystemClock.elapsedRealtime() when the position started to move, or -1 while it stands still. */
    private long clockStartMs = -1;
    /** Bumped by prepare and stop, so a load finishing after them is dropped. */
    private int generation;
    private Future<?> loading;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** BUFFERING while the media loads on a loader thread, then READY (or IDLE with onPlayerError). */
    public synchronized void prepare(final MediaSource mediaSource) {
        cancelLoad();
        final int loadGeneration = generation;
        positionMs = 0;
        durationMs = 0;
        // No onTimelineChanged or onTracksChanged is ever dispatched, unlike ExoPlayer, which
        // reports the new timeline after prepare.
        setState(STATE_BUFFERING);
        dispatch(listener -> listener.onLoadingChanged(true));
        loading = loader.submit(() -> {
            long duration = 0;
            IOException error = null;
            try {
                duration = mediaSource.load();
            } catch (IOException e) {
                error = e;
            }
            final long loadedDuration = duration;
            final IOException loadError = error;
            handler.post(() -> onLoaded(loadGeneration, loadedDuration, loadError));
        });
    }

    private synchronized void onLoaded(int loadGeneration, long loadedDurationMs, IOException error) {
        if (loadGeneration != generation) {
            return;
        }
        loading = null;
        dispatch(listener -> listener.onLoadingChanged(false));
        if (error != null) {
            final ExoPlaybackException exception = new ExoPlaybackException(error);
            dispatch(listener -> listener.onPlayerError(exception));
            setState(STATE_IDLE);
            return;
        }
        durationMs = loadedDurationMs;
        positionMs = Math.min(positionMs, durationMs);
        setState(positionMs < durationMs ? STATE_READY : STATE_ENDED);
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        restartClock();
        notifyState();
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    /** Milliseconds; 0 until the media is READY. */
    public synchronized long getDuration() {
        // Gives 0 while the length is unknown, where ExoPlayer gives C.TIME_UNSET.
        return durationMs;
    }

    public synchronized long getCurrentPosition() {
        if (clockStartMs < 0) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - clockStartMs);
    }

    public synchronized void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            restartClock();
        }
        dispatch(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        dispatch(EventListener::onSeekProcessed);
    }

    /** Ends loading and playback; the position stays. */
    public synchronized void stop() {
        cancelLoad();
        setState(STATE_IDLE);
    }

    private void cancelLoad() {
        generation++;
        if (loading != null) {
            loading.cancel(true);
            loading = null;
            dispatch(listener -> listener.onLoadingChanged(false));
        }
    }

    private void setState(int newState) {
        positionMs = getCurrentPosition();
        state = newState;
        restartClock();
        notifyState();
    }

    /** The position moves only while READY with playWhenReady; ENDED is due when it reaches the duration. */
    private void restartClock() {
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY && playWhenReady) {
            clockStartMs = SystemClock.elapsedRealtime();
            handler.postDelayed(endCheck, durationMs - positionMs);
        } else {
            clockStartMs = -1;
        }
    }

    private synchronized void checkEnd() {
        if (state != STATE_READY || !playWhenReady) {
            return;
        }
        if (getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            positionMs = getCurrentPosition();
            restartClock();
        }
    }

    private void notifyState() {
        final boolean notifiedPlayWhenReady = playWhenReady;
        final int notifiedState = state;
        dispatch(listener -> listener.onPlayerStateChanged(notifiedPlayWhenReady, notifiedState));
    }

    /** Listeners are called on the player's looper, in the order of the changes. */
    private void dispatch(final ListenerCall call) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                call.call(listener);
            }
        });
    }
}

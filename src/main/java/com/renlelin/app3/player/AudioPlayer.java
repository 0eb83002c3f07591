/*
 * Wraps an ExoPlayer that plays audio from a URI through a size-capped disk cache. It turns the
 * player's state changes into three callbacks and a progress broadcast sent once a second. The
 * constructor wires the bandwidth meters, track selector, cache, data source and player together
 * and registers the state listener. load prepares a new source and starts playback. When the
 * player reports READY while play is wanted, the listener starts a handler task that reposts
 * itself each second and sends UpdateProgress until playback pauses, buffers, ends or stops.
 */
package com.renlelin.app3.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.renlelin.app3.content.CacheDirs;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AudioPlayer {

  /**
   * ExoPlayer reports the duration in milliseconds as a long, and it is narrowed to int here.
   */
  public final int getDuration() {
    return (int) player.getDuration();
  }

  public final Function0<Unit> getOnBuffering() {
    return onBuffering;
  }

  public final void setOnBuffering(Function0<Unit> callback) {
    onBuffering = callback;
  }

  public final Function0<Unit> getOnStartedPlaying() {
    return onStartedPlaying;
  }

  public final void setOnStartedPlaying(Function0<Unit> callback) {
    onStartedPlaying = callback;
  }

  public final Function0<Unit> getOnTrackCompleted() {
    return onTrackCompleted;
  }

  public final void setOnTrackCompleted(Function0<Unit> callback) {
    onTrackCompleted = callback;
  }

  public final int getCurrentPosition() {
    return (int) player.getCurrentPosition();
  }

  /**
   * Only play-when-ready is cleared, so the progress task fails its check on its next tick and
   * stops reposting itself.
   */
  public final void pause() {
    player.setPlayWhenReady(false);
  }

  /**
   * If the player is already READY, setting play-when-ready makes the listener fire READY with
   * play wanted, which restarts the progress loop and calls onStartedPlaying.
   */
  public final void play() {
    player.setPlayWhenReady(true);
  }

  public final void seekTo(int position) {
    player.seekTo(position);
  }

  /**
   * Each call posts one task one second ahead on the handler's thread. The task reposts only while
   * the state is READY and play is wanted, so the loop ends by itself on pause, buffering, track
   * end or stop.
   */
  public final void scheduleProgressUpdate() {
    Runnable progressTask = new Runnable() {
      @Override
      public final void run() {
        // keep broadcasting progress while the player is ready and playing
        if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
          // The broadcast carries no extras; receivers get only the action name.
          Intent intent = new Intent(BroadcastAction.UpdateProgress.name());
          ServiceLocator.instance.getBroadcastManager().sendBroadcast(intent);
          scheduleProgressUpdate();
        }
      }
    };
    handler.postDelayed(progressTask, 1000);
  }

  /**
   * The current source is seeked to zero and a progress broadcast goes out at once, before the new
   * source replaces it, rather than after the first one-second tick.
   */
  public final void load(String src) {
    seekTo(0);
    ServiceLocator.instance.getBroadcastManager().sendBroadcast(new Intent(BroadcastAction.UpdateProgress
        .name()));
    // Reads through dataSourceFactory, so a URI played before can be served from the cache
    // directory. A null src throws in Uri.parse.
    ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri
        .parse(src));
    // Preparing takes the player through BUFFERING and then READY. Because play-when-ready is set
    // on the next line, the listener calls onBuffering, then starts the progress loop and calls
    // onStartedPlaying.
    player.prepare(mediaSource);
    player.setPlayWhenReady(true);
  }

  /**
   * Stopping returns the player to idle, which the listener does not handle. A track plays again
   * only after load prepares a source.
   */
  public final void stop() {
    player.stop();
  }

  private final AdaptiveTrackSelection.Factory trackSelectionFactory;
  private final DefaultTrackSelector trackSelector;
  private final SimpleExoPlayer player;
  private final CacheDataSourceFactory dataSourceFactory;
  private final Cache cache;

  /**
   * One meter feeds adaptive track selection and the other measures transfers in the network data
   * source.
   */
  private final DefaultBandwidthMeter bandwidthMeter;
  private final DefaultBandwidthMeter dataBandwidthMeter;

  /**
   * The handler is created with the constructing thread's Looper, so the player must be built on a
   * thread that has one. Progress tasks run on that thread.
   */
  private final Handler handler;

  /**
   * All three callbacks are invoked by the listener without a null check, so each must be assigned
   * before load is called. They can be set directly or through the accessors.
   */
  public Function0<Unit> onTrackCompleted;
  public Function0<Unit> onStartedPlaying;
  public Function0<Unit> onBuffering;

  public AudioPlayer(Context context) {
    super();
    this.bandwidthMeter = new DefaultBandwidthMeter();
    this.trackSelectionFactory = new AdaptiveTrackSelection.Factory(this.bandwidthMeter);
    this.trackSelector = new DefaultTrackSelector(this
        .trackSelectionFactory);
    this.dataBandwidthMeter = new DefaultBandwidthMeter();
    // The cache sits in the remote-file directory and evicts least recently used entries once it
    // holds more than 20,000,000 bytes.
    this.cache = new SimpleCache(
        CacheDirs.instance.getRemoteFileDir(),
        new LeastRecentlyUsedCacheEvictor(20000000));
    // Reads try the cache first and fall back to a default data source, whose user agent is built
    // from the package name.
    this.dataSourceFactory = new CacheDataSourceFactory(this
                                                             .cache,
                                                         new
                                                             DefaultDataSourceFactory(context, Util
                                                         .getUserAgent(
                                                             context,
                                                             context.getPackageName()),
                                                                                      this
                                                                                          .dataBandwidthMeter));
    this.player = ExoPlayerFactory.newSimpleInstance(context, this.trackSelector);
    this.player.addListener(new Player.EventListener() {
      @Override
      public void onTracksChanged(TrackGroupArray trackGroups,
                                  TrackSelectionArray
                                      trackSelections) {
      }

      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_IDLE has no case, so entering idle calls no callback.
        switch (playbackState) {
          case Player.STATE_BUFFERING:
            // Fires on every entry into buffering, both the first fill after load and stalls
            // mid-track.
            onBuffering.invoke();
            break;
          case Player.STATE_READY:
            // READY while paused calls nothing. The same state arrives again with playWhenReady
            // true once play is called.
            if (playWhenReady) {
              scheduleProgressUpdate();
              onStartedPlaying.invoke();
            }
            break;
          case Player.STATE_ENDED:
            onTrackCompleted.invoke();
            break;
        }
      }

      @Override
      public void onLoadingChanged(boolean value) {
      }

      @Override
      public void onPlaybackParametersChanged(PlaybackParameters params) {
      }

      @Override
      public void onPositionDiscontinuity(int value) {
      }

      @Override
      public void onPlayerError(ExoPlaybackException error) {
      }

      @Override
      public void onSeekProcessed() {
      }

      @Override
      public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
      }
    });
    this.handler = new Handler();
  }

}

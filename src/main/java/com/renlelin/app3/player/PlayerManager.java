/*
 * Keeps a playback queue of tracks for one content item and drives the AudioPlayer engine taken
 * from ServiceLocator through it. play() stops the old item, prepares the new item's tracks or
 * embed, loads its cover and may start a track; next(), previous() and skipTo() move position
 * through trackList, and playTrack() fetches a source URL asynchronously for the engine. State,
 * display and track changes go out as broadcasts through the ServiceLocator broadcast manager. The
 * engine's completion callback feeds back into next() or skipTo(). position, trackList and state
 * are shared by all of these methods, so position must be set before playTrack() reads it.
 */
package com.renlelin.app3.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renlelin.app3.App;
import com.renlelin.app3.content.EnumUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.TrackInfo;
import com.renlelin.app3.helpers.transform.ImageSaveTarget;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import timber.log.Timber;

public final class PlayerManager {

    /**
     * Extra key under which TrackChanged carries the queue index of the track.
     */
    private static final String POSITION_KEY = "position";

    /**
     * The field is only assigned inside setState(), so every real transition is broadcast exactly
     * once.
     */
    private PlayerState state = PlayerState.STOPPED;
    public PlayerState getState() {
        return state;
    }
    /**
     * Setting the same state again sends nothing. Otherwise StateChanged carries both values, so a
     * receiver can tell PAUSED to PLAYING apart from BUFFERING to PLAYING.
     */
    public void setState(PlayerState newState) {

        if (newState != state) {

            PlayerState oldState = state;
            state = newState;

            Intent intent = new Intent(BroadcastAction.StateChanged.name());
            intent.putExtra("state", newState);
            intent.putExtra("old-state", oldState);

            ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);
        }
    }

    private List<? extends GreenEntityTrack> trackList = new ArrayList<>();
    /**
     * Holds one false flag per trackList index and is rebuilt whenever the queue is replaced.
     */
    private SparseBooleanArray trackedList;
    private ArrayList<GreenEntityContent> mediaList;

    /**
     * Returns the queue itself, not a copy, under an unchecked cast from the wildcard type.
     */
    public List<GreenEntityTrack> getTrackList() {
        return (List<GreenEntityTrack>)trackList;
    }
    /**
     * Replaces the queue and rebuilds trackedList with one false flag per track, so three tracks
     * give keys 0, 1 and 2. position is not reset here; callers set it themselves.
     */
    public void setTrackList(List<? extends GreenEntityTrack> value) {

        trackList = value;

        trackedList = new SparseBooleanArray();
        Iterator<? extends GreenEntityTrack> iterator = trackList.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            iterator.next();
            trackedList.append(index++, false);
        }
    }

    /**
     * Under shuffle, nextIndex() picks a random index; under repeat, a completed track replays at
     * position instead of advancing.
     */
    private boolean shuffle;
    private boolean repeat;
    private boolean saving;

    /**
     * Marks an item that play() must not start through playTrack().
     */
    private boolean embedded;
    private boolean tracking;

    private DisplayMode display = DisplayMode.HIDDEN;
    /**
     * Taken from ServiceLocator when the manager is built; the constructor registers its callbacks
     * on this same instance.
     */
    private AudioPlayer engine = ServiceLocator.Companion.getExoStreamer();

    private GreenEntityContent currentMedia;

    private Bitmap cover;
    public Bitmap getCover() { return cover; }
    public void setCover(Bitmap cover) {
        this.cover = cover; }

    /**
     * Falls back to an empty string when the current media, or the EMPTY placeholder from
     * getCurrentMedia(), has no fixed cover.
     */
    public String getCoverUrl() {

        String cover = getCurrentMedia().getCoverFixed();
        if (cover != null) {
            return cover;
        }

        return "";
    }

    /**
     * Only set for items that have their own embed, and it keeps its last value when a later item
     * has none.
     */
    private String embedUrl;

    public String getEmbedUrl() {
        return embedUrl;
    }

    public int getDuration() {
        return engine.getDuration();
    }

    /**
     * The engine callbacks drive the queue: a finished track advances through next(), or plays
     * again under repeat, and buffering or playing events update and broadcast the state.
     */
    public PlayerManager() {

        engine.setOnTrackCompleted (() -> {
            // position is still the index of the finished track, so under repeat the same track
            // plays again.
            if (repeat) skipTo(position); else next();
            return Unit.INSTANCE;
        });

        engine.setOnBuffering (() -> {
            setState(PlayerState.BUFFERING);
            return Unit.INSTANCE;
        });

        engine.setOnStartedPlaying (() -> {
            setState(PlayerState.PLAYING);
            return Unit.INSTANCE;
        });
    }

    /**
     * Never returns null. Without a current item it builds a new entity from EMPTY on each call,
     * so changes made to that entity are not kept.
     */
    public GreenEntityContent getCurrentMedia() {
        return currentMedia != null ? currentMedia : new GreenEntityContent(GreenEntityContent.EMPTY);
    }

    public synchronized int getPosition() {
        return position;
    }

    /**
     * Playback offset reported by the engine, unlike position, which is the queue index.
     */
    public int getProgress() {
        return engine.getCurrentPosition();
    }

    private int position;

    /**
     * Cleared after the first warning and never set back, so the toast shows once per manager.
     */
    private boolean showSaveToast = true;
    public void play(GreenEntityContent media, boolean forceStart) {

        // Busy-waits while a save is in progress, warning the user once.
        while (saving ) {

            if (showSaveToast) {

                org.jetbrains.anko.ToastsKt.toast(App.Companion.getInstance().getApplicationContext(), "Wait until save is finished to play a new one!");

                showSaveToast = false;
            }
        }

        // Reveals the player in collapsed form the first time anything plays; an already visible
        // display keeps its mode.
        if (display == DisplayMode.HIDDEN) {
            setDisplay(DisplayMode.COLLAPSED);
        }

        // position is reset so the new queue starts at its first track. stop() then sets STOPPED,
        // which lets the cover callback call resume().
        position = 0;
        stop();

        // prepareMedia must run first, because it sets currentMedia, which loadCover reads for the
        // cover URL.
        prepareMedia(media);
        loadCover();

        // Only media that is not embedded and has tracks can start here, and only with forceStart.
        // Otherwise the cover callback's resume() starts it later. A track started here leaves the
        // player BUFFERING, so the cover callback does not start it a second time.
        boolean play = !embedded && !trackList.isEmpty();
        if (forceStart && play) {

            setState(PlayerState.BUFFERING);

            if (!shuffle) playTrack(trackList.get(0));
            else {

                // With shuffle the first track is random, and position follows it, so the
                // TrackChanged broadcast and the next move count from that track.
                int randomPosition = new Random().nextInt(trackList.size());
                position = randomPosition;
                playTrack(trackList.get(randomPosition));
            }
        }
    }

    /**
     * The cover is loaded as a 200x200 JPEG at quality 100. Once it is saved, the player from
     * ServiceLocator gets the bitmap and, while the player is still stopped, resume() is called,
     * which starts the track at position when play() did not.
     */
    private void loadCover() {

        RequestBuilder<Bitmap> image = Glide.with(App.Companion.getInstance().getApplicationContext()).asBitmap();

        image.load(getCurrentMedia().getCoverFixed());

        image.into(new ImageSaveTarget("", null,
                200, 200, Bitmap.CompressFormat.JPEG, 100,
                new ImageSaveTarget.SaveCallback() {

                    @Override
                    public void onSaved(Bitmap bitmap, String path) {

                        Timber.d(("Image saved in \n" + path));

                        // Hands the cover to the player instance from ServiceLocator rather than
                        // to this object directly.
                        ServiceLocator.Companion.getPlayer().setCover(bitmap);

                        if (state == PlayerState.STOPPED) resume();
                    }
                }));
    }

    /**
     * A non-empty embed on the media makes the whole item embedded and empties trackList, so no
     * track of the previous media plays in its place. Otherwise the item's tracks become the queue.
     * A single track that has its own embed also counts as embedded.
     */
    private void prepareMedia(GreenEntityContent media) {

        currentMedia = media;

        // An embed that is null or zero-length counts as none, so the item's tracks are used.
        boolean isEmpty = (media.getEmbed() == null || media.getEmbed().length() == 0);
        if (isEmpty) {

            // A missing track list is not treated as an empty one: it throws here after
            // currentMedia has already been replaced.
            List<GreenEntityTrack> list = media.getGreenEntityTrackList();
            if (list == null) {
                throw new NullPointerException();
            }

            this.setTrackList(list);

            // One track with a non-empty embed gives true and an EMBED broadcast; two tracks that
            // both have embeds give false and NATIVE.
            embedded = trackList.size() == 1 && trackList.get(0).getEmbed() != null && trackList.get(0).getEmbed().length() != 0;

            PlayerBroadcaster.instance.broadcast(embedded ? ExtraKeys.EMBED : ExtraKeys.NATIVE);
        }
        else {

            embedded = true;
            embedUrl = media.getEmbed();
            this.setTrackList(new ArrayList<>());

            PlayerBroadcaster.instance.broadcast(ExtraKeys.EMBED);
        }
    }

    /**
     * Playback ends when the track has no content entity, that entity has no tracks, or position
     * is past the end of trackList; PlayFinished is then sent and the state goes to STOPPED.
     * Otherwise the source is fetched asynchronously, and TrackChanged goes out at once, before
     * the engine has loaded anything.
     */
    public void playTrack(final GreenEntityTrack track) {

        GreenEntityContent entity = track.getContentEntityForTrack();
        if (entity == null || entity.getGreenEntityTrackList().size() == 0 || trackList.size() <= position) {

            Intent intent = new Intent(BroadcastAction.PlayFinished.name());
            ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);

            setState(PlayerState.STOPPED);
        }
        else {

            ServiceLocator.Companion.getCommunicator().fetchTrackSourcesAsync(track, new Communicator.TrackSourcesListener() {
                @Override
                public final void onTrackSourcesLoaded(ArrayList<TrackInfo> infos) {

                    // With no sources, nothing is loaded and the state stays as it was, for
                    // example BUFFERING.
                    if (infos == null || infos.size() == 0) {
                        return;
                    }

                    // Only the first returned source is used.
                    TrackInfo trackInfo = infos.get(0);
                    String url = trackInfo.getUrl();

                    engine.load(url);
                }
            });

            Intent intent = new Intent(BroadcastAction.TrackChanged.name());
            intent.putExtra("track", track);
            intent.putExtra("mediaEntityContent", entity);
            // position is read at send time, so it must already point at this track.
            intent.putExtra(POSITION_KEY, position);

            ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Stops the engine, moves position by nextIndex() and plays that track, returning the new
     * index. It returns -1 and plays nothing when the queue is empty. Without shuffle it wraps, so
     * in a queue of 3 at position 2 it goes to 0.
     */
    public int next() {

        engine.stop();

        tracking = false;

        int size = trackList.size();
        if (size > 0) {

            int currentPosition = nextIndex(trackList.size(), true);
            position = currentPosition;

            if (tracking) {

                Long trackId = trackList.get(currentPosition).getEntityId();
                if (!Objects.equals(trackId, getCurrentMedia().getEntityId())) {

                    ArrayList<GreenEntityContent> contents = this.mediaList;
                    if (contents != null) {
                        for (GreenEntityContent content : contents) {
                            if (Objects.equals(content.getEntityId(), trackId)) {
                                prepareMedia(content);
                            }
                        }
                    }
                }
            }

            playTrack(trackList.get(currentPosition));
            return currentPosition;
        }

        return -1;
    }

    /**
     * Takes an engine offset, not a queue index; the parameter hides the position field.
     */
    public void seek(int position) {
        engine.seekTo(position);
    }

    /**
     * The id extra is only added when position lies inside the queue and its track has a content
     * entity.
     */
    public void pause() {

        setState(PlayerState.PAUSED);
        engine.pause();

        Intent intent = new Intent(BroadcastAction.Interrupted.name());
        // The type extra is always NATIVE here, whatever kind of item is loaded.
        intent.putExtra(ExtraKeys.Companion.getType(), ExtraKeys.NATIVE.name());

        if (trackList.size() > position && trackList.get(position).getContentEntityForTrack() != null) {
            intent.putExtra(ExtraKeys.Companion.getId(), trackList.get(position).getContentEntityForTrack().getIid().longValue());
        }

        ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Playing does nothing. Paused continues the loaded stream. Any other state starts the track
     * at position again and broadcasts PlayStarted, but only when position is in range. Its id
     * extra is only added when the track has a content entity.
     */
    public void resume() {

        if (state == PlayerState.PLAYING) {
            return;
        }

        if (state == PlayerState.PAUSED) {

            setState(PlayerState.PLAYING);
            engine.play();
        }
        else {

            if ((position >= 0) && (position < trackList.size())) {

                playTrack(trackList.get(position));

                Intent intent = new Intent(BroadcastAction.PlayStarted.name());
                intent.putExtra(ExtraKeys.Companion.getType(), ExtraKeys.NATIVE.name());
                if (trackList.get(position).getContentEntityForTrack() != null)
                    intent.putExtra(ExtraKeys.Companion.getId(), trackList.get(position).getContentEntityForTrack().getIid().longValue());

                ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Only PLAYING pauses. STOPPED, BUFFERING and PAUSED all go to resume(), which restarts the
     * track at position unless the player is paused.
     */
    public void togglePlayPause() {

        switch (getState()) {
            case PLAYING:
                pause();
                break;

            default:
                resume();
                break;
        }
    }

    /**
     * Works like next() in reverse. Without shuffle, position 0 wraps to the last index, so a
     * queue of 4 goes from 0 to 3.
     */
    public int previous() {

        engine.stop();

        tracking = false;

        int size = trackList.size();
        if (size > 0) {

            int currentPosition = nextIndex(trackList.size(), false);
            position = currentPosition;
            playTrack(trackList.get(currentPosition));

            return currentPosition;
        }

        return -1;
    }

    /**
     * The engine stops before STOPPED is broadcast, and tracking is cleared as well.
     */
    public void stop() {

        engine.stop();

        setState(PlayerState.STOPPED);

        tracking = false;
    }

    /**
     * Clears currentMedia, so getCurrentMedia() falls back to the EMPTY placeholder, and turns
     * shuffle off. repeat, trackList and position keep their values.
     */
    public void reset() {

        stop();
        currentMedia = null;
        setShuffle(false);
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public DisplayMode getDisplay() {
        return display;
    }

    /**
     * As with setState(), a repeated mode sends nothing; the EnumUtils writer for the new mode
     * puts it into the intent.
     */
    public void setDisplay(DisplayMode newDisplay) {

        if (newDisplay != display) {

            display = newDisplay;
            Intent intent = new Intent(BroadcastAction.DisplayChanged.name());

            EnumUtils.INSTANCE.forType(display).write(intent);
            ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * An index outside 0 to size-1 is ignored, with no state change and no broadcast. Unlike
     * next(), the engine is not stopped first.
     */
    public void skipTo(int position) {

        if (position >= 0 && position < trackList.size()) {

            this.position = position;

            // When tracking is set and the track's entity id differs from the current media, the
            // mediaList item with that id is prepared. This replaces trackList before the track at
            // position is fetched below.
            if (tracking) {

                Long trackId = trackList.get(position).getEntityId();
                if (!Objects.equals(trackId, getCurrentMedia().getEntityId())) {

                    ArrayList<GreenEntityContent> contents = this.mediaList;
                    if (contents != null) {
                        for (GreenEntityContent content : contents) {
                            if (Objects.equals(content.getEntityId(), trackId)) {
                                prepareMedia(content);
                            }
                        }
                    }
                }
            }

            playTrack(trackList.get(position));
        }
    }

    /**
     * Picks the following or preceding index with wraparound, or a uniform random index under
     * shuffle, which can repeat the current one. With size 5, next from 4 gives 0, previous from 0
     * gives 4 and previous from 3 gives 2. size must be positive, since Random.nextInt(0) throws.
     */
    private int nextIndex(int size, boolean next) {

        int retVal;

        if (shuffle) {
            return new Random().nextInt(size);
        }

        if (next) {

            retVal = position;
            if (size > retVal +1) {
                retVal += 1;
            }
            else {
                return 0;
            }
        }
        else {

            retVal = position;
            if (retVal > 0) {
                retVal -= 1;
            }
            else {
                return size -1;
            }
        }

        return retVal;
    }

    /**
     * BUFFERING is set by play() and by the engine's buffering callback; PLAYING is set only by
     * the engine's start callback or by resume() from PAUSED.
     */
    public enum PlayerState {

        STOPPED,
        PLAYING,
        BUFFERING,
        PAUSED;
    }

    public enum MediaAction {

        ACTION_PLAY,
        ACTION_PLAY_PAUSE,
        ACTION_PAUSE,
        ACTION_NEXT,
        ACTION_PREVIOUS,
        ACTION_STOP;
    }

    /**
     * play() moves HIDDEN to COLLAPSED; every change goes through setDisplay().
     */
    public enum DisplayMode {

        HIDDEN,
        COLLAPSED,
        EXPANDED;
    }
}

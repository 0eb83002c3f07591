/*
 * Checks the PlayerManager that ServiceLocator hands out: track order, wrap-around on previous,
 * pause and resume, shuffle positions, starts that wait on a cover, embed items, and the
 * notification's pause action. setUp fetches mixtape 201 through EntityUtils.saveEntityLink. It
 * also registers receivers that record TrackChanged intents, StateChanged states and a count of
 * UpdateProgress broadcasts. Tests play the mixtape, then either move the main looper's clock with
 * idleFor so playback time passes, or poll with await until a state holds. They compare the
 * position and the last TrackChanged intent with the mixtape's track list.
 */
package com.renlelin.app3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * The shared PlayerManager, as App makes it, playing a mixtape of three tracks fetched from the site
 * stand-in through the ExoPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private PlayerManager player;
    private GreenEntityContent mixtape;
    private List<GreenEntityTrack> tracks;
    /**
     * Every TrackChanged intent in arrival order; assertPlaying reads the last one.
     */
    private final List<Intent> trackChanges = new ArrayList<>();
    /**
     * States from StateChanged broadcasts; tests clear it so that awaitPlaying has to see a new
     * BUFFERING.
     */
    private final List<PlayerManager.PlayerState> states = new ArrayList<>();
    /**
     * Counts UpdateProgress broadcasts.
     */
    private int progressUpdates;

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        // Taken from ServiceLocator rather than built, so the tests drive the player the app
        // itself uses.
        player = ServiceLocator.instance.getPlayer();
        mixtape = stored("mixtape", 201);
        tracks = mixtape.getGreenEntityTrackList();
        // assertPlaying and the shuffle test index into this list, so exactly three tracks are
        // required.
        assertEquals(3, tracks.size());

        listen(BroadcastAction.TrackChanged, trackChanges::add);
        listen(BroadcastAction.StateChanged,
                intent -> states.add((PlayerManager.PlayerState) intent.getSerializableExtra("state")));
        listen(BroadcastAction.UpdateProgress, intent -> progressUpdates++);
    }

    @After
    public void tearDown() {
        // Tears Glide down after each test, because some tests start cover loads.
        Glide.tearDown();
    }

    /** The item as the app stores it from the site. */
    private static GreenEntityContent stored(String type, int id) throws InterruptedException {
        // A one-element array lets the callback set a flag from inside the lambda; once it is set,
        // the item is loaded from the DAO by its key.
        boolean[] stored = {false};
        EntityUtils.INSTANCE.saveEntityLink(new EntityKey(type, id, ""), () -> stored[0] = true);
        await(() -> stored[0]);
        return ServiceLocator.instance.getDaoAmnesiaSession().getGreenEntityContentDao()
                .load(EntityKey.toKeyId(type, id));
    }

    @Test
    public void theTracksPlayOneAfterTheOther() throws Exception {
        start();
        assertPlaying(0);

        // Three seconds of looper time must move progress to at least 3000 ms and bring at least
        // three progress broadcasts.
        idleFor(3000);
        assertTrue(player.getProgress() >= 3000);
        assertTrue(progressUpdates >= 3);

        // Clearing states first makes awaitPlaying wait for the next track's BUFFERING; idling for
        // the current duration lets the first track end.
        states.clear();
        idleFor(player.getDuration());
        awaitPlaying();
        assertPlaying(1);
    }

    @Test
    public void previousFromTheFirstTrackGoesToTheLast() throws Exception {
        start();

        states.clear();
        // previous() returns the new position: from 0 with three tracks it wraps to 2.
        assertEquals(2, player.previous());
        awaitPlaying();
        assertPlaying(2);
    }

    @Test
    public void pauseHoldsThePositionAndResumeGoesOn() throws Exception {
        start();
        idleFor(1000);

        player.pause();
        // idleFor(0) runs the work the pause queued without moving the clock; two more seconds
        // must then leave the progress unchanged.
        idleFor(0);
        int paused = player.getProgress();
        idleFor(2000);
        assertEquals(PlayerManager.PlayerState.PAUSED, player.getState());
        assertEquals(paused, player.getProgress());

        player.resume();
        idleFor(2000);
        assertEquals(PlayerManager.PlayerState.PLAYING, player.getState());
        // After resume, two seconds must add at least 2000 ms to the paused position.
        assertTrue(player.getProgress() >= paused + 2000);
    }

    @Test
    public void aShuffledStartCountsFromTheTrackItPlays() {
        // No cover: twenty cover loads would call resume() after this test has ended.
        mixtape.setCoverFixed(null);
        player.setShuffle(true);
        // Each of the twenty shuffled starts may begin on a different track; the last TrackChanged
        // intent must agree with getPosition every time.
        for (int i = 0; i < 20; i++) {
            player.play(mixtape, true);
            idleFor(0);
            Intent change = trackChanges.get(trackChanges.size() - 1);
            assertEquals(player.getPosition(), change.getIntExtra("position", -1));
            assertEquals(tracks.get(player.getPosition()).getTrackId(),
                    ((GreenEntityTrack) change.getSerializableExtra("track")).getTrackId());
        }
    }

    @Test
    public void aLoadedItemStartsOnceItsCoverIsSaved() throws Exception {
        // The cover is not cleared here, so the start depends on the cover being saved.
        player.play(mixtape, false);
        awaitPlaying();

        assertNotNull(player.getCover());
        assertPlaying(0);
    }

    @Test
    public void aStartedItemStartsOnceThoughItsCoverIsSavedAfter() throws Exception {
        player.setCover(null);
        player.play(mixtape, true);
        awaitPlaying();
        await(() -> player.getCover() != null);
        idleFor(1000);

        // The cover arrives after the start and one more second passes, yet only one track change
        // may have been sent.
        assertEquals(1, trackChanges.size());
    }

    @Test
    public void anEmbedItemAfterAMixtapePlaysNoneOfTheMixtapesTracks() throws Exception {
        start();
        // The video is fetched after the mixtape has started; playing it must neither send a track
        // change nor leave the player in any state but STOPPED.
        GreenEntityContent video = stored("video", 301);
        trackChanges.clear();
        player.setCover(null);
        player.play(video, false);
        await(() -> player.getCover() != null);
        idleFor(1000);

        assertTrue(trackChanges.isEmpty());
        assertEquals(PlayerManager.PlayerState.STOPPED, player.getState());
    }

    @Test
    public void pauseAndResumeActOnATrackWithoutItsItem() throws Exception {
        start();
        // Removes the first track's link to its item, then stops; resume and pause must still
        // bring the player to PAUSED.
        tracks.get(0).setContentEntityForTrack(null);
        player.stop();

        player.resume();
        player.pause();
        assertEquals(PlayerManager.PlayerState.PAUSED, player.getState());
    }

    @Test
    public void theNotificationsPauseButtonPausesThePlayer() throws Exception {
        start();
        NotificationManager notifications =
                (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted later, so the test polls until it has a Pause action.
        await(() -> pauseAction(notifications) != null);

        // Sends the action's PendingIntent, then idleFor(0) runs what it queued.
        pauseAction(notifications).actionIntent.send();
        idleFor(0);

        assertEquals(PlayerManager.PlayerState.PAUSED, player.getState());
    }

    /**
     * Searches every posted notification for an action titled "Pause" and returns the first one
     * found, or null.
     */
    private static Notification.Action pauseAction(NotificationManager notifications) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (notification.actions != null) {
                for (Notification.Action action : notification.actions) {
                    if ("Pause".contentEquals(action.title)) {
                        return action;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The player's position, the last TrackChanged position and that intent's track id must all
     * match the track at this position.
     */
    private void assertPlaying(int position) {
        assertEquals(position, player.getPosition());
        Intent change = trackChanges.get(trackChanges.size() - 1);
        assertEquals(position, change.getIntExtra("position", -1));
        assertEquals(tracks.get(position).getTrackId(),
                ((GreenEntityTrack) change.getSerializableExtra("track")).getTrackId());
    }

    /**
     * Plays the mixtape without its cover and waits for it (aLoadedItemStartsOnceItsCoverIsSaved and
     * aStartedItemStartsOnceThoughItsCoverIsSavedAfter cover the saved cover's path).
     */
    private void start() throws InterruptedException {
        // Clearing the cover keeps the start from waiting on a cover load.
        mixtape.setCoverFixed(null);
        player.play(mixtape, true);
        awaitPlaying();
    }

    /** Waits for the engine to buffer the track and start it. */
    private void awaitPlaying() throws InterruptedException {
        // Requires both a BUFFERING seen since states was last cleared and a current PLAYING
        // state, so a PLAYING left over from earlier does not pass.
        await(() -> states.contains(PlayerManager.PlayerState.BUFFERING)
                && player.getState() == PlayerManager.PlayerState.PLAYING);
    }

    private void listen(BroadcastAction action, java.util.function.Consumer<Intent> consumer) {
        ServiceLocator.instance.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                consumer.accept(intent);
            }
        }, new IntentFilter(action.name()));
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Same polling as the other tests: up to 1000 rounds of idling and sleeping 10 ms before
        // the assert.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}

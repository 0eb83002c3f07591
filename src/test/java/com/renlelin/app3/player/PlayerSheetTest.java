/*
 * Exercises the player sheet and the media notification inside a live MainActivity under
 * Robolectric, with the site server started once for the class. Each test opens Home and waits for
 * its list to fill. It then starts a mixtape through its item page's play button (playMixtape).
 * After that it acts on the sheet's views, the app-wide PlayerManager or the notification's
 * PendingIntents, and checks that the engine and the screen agree. Timed work is reached through
 * await(BooleanSupplier), which moves the paused main looper's clock in 10 ms steps alongside real
 * time.
 */
package com.renlelin.app3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renlelin.app3.App;
import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.home.DetailedFragment;
import com.renlelin.app3.home.HomeFeedFragment;
import com.renlelin.app3.home.ItemsDetailFragment;
import com.renlelin.app3.player.behavior.PlayerBottomSheetBehavior;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * The player sheet and the media notification (jobs P2-P3), as MainActivity hosts them, against the site
 * stand-in and the playback engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PlayerSheetTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The app-wide player from ServiceLocator outlives each activity, so close() must stop it or
     * its state carries into the next test.
     */
    private PlayerManager player;

    @BeforeClass
    public static void startSite() throws Exception {
        // Runs before any test of the class, so the server answers before the first activity asks
        // for data.
        SiteServer.startOnce();
    }

    @Before
    public void openHome() throws Exception {
        com.renlelin.app3.home.Screens.forgetHomePages();
        // setup() drives create, start, resume and visible, so the activity's views exist once it
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        player = ServiceLocator.instance.getPlayer();
        // playMixtape looks for its row among the Home list's children, so every test starts only
        // once that list has items.
        await(() -> homeList().getAdapter().getItemCount() > 0);
    }

    @After
    public void close() {
        com.renlelin.app3.home.Screens.settle();
        // Stopping the shared player before the activity goes down keeps a playing track from
        // leaking into the next test.
        player.stop();
        controller.pause().stop().destroy();
        // Glide keeps a process-wide instance; tearing it down lets the next test's activity build
        // a fresh one.
        Glide.tearDown();
    }

    @Test
    public void playButtonOfAnItemPageFillsTheSheet() {
        playMixtape();

        // A started item shows the sheet collapsed, with a bitmap cover, the item's texts, its
        // three tracks, the embed area gone and the pause icon.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet().getState());
        assertTrue(((ImageView) view(R.id.player_header_image_cover)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Kilo Season, part 1", text(R.id.player_header_text_music_title));
        assertEquals("Kilo Banks", text(R.id.player_header_text_music_artist));
        assertEquals("Kilo Season", text(R.id.player_body_text_album_name));
        assertEquals(activity.getString(R.string.playing_from), text(R.id.player_body_label));
        assertEquals(3, trackList().getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.player_body_nested_scroll_embed).getVisibility());
        assertEquals(R.drawable.ic_pause, drawableId(R.id.player_header_action_play_stop));
    }

    @Test
    public void sheetControlsActOnTheEngineAndTheSheetFollows() {
        playMixtape();

        click(R.id.button_next);
        await(() -> player.getState() == PlayerManager.PlayerState.PLAYING);
        // Next moves from track 0 to track 1, and the title and the row highlight follow.
        assertEquals(1, player.getPosition());
        assertEquals("Kilo Season, part 2", text(R.id.player_header_text_music_title));
        assertTrue(highlighted(1));

        click(R.id.button_previous);
        assertEquals(0, player.getPosition());
        // From track 0 of three, previous wraps to index 2.
        click(R.id.button_previous);
        assertEquals("previous wraps to the last track", 2, player.getPosition());

        // A tap on a row while the list is rebound after a refresh (setTracks) is dropped.
        RecyclerView tracks = trackList();
        View row = tracks.findViewHolderForAdapterPosition(1).itemView;
        tracks.getAdapter().notifyDataSetChanged();
        row.performClick();
        // The position is still 2 from the wrap above, so the stale row's tap changed nothing.
        assertEquals(2, player.getPosition());

        // A fresh lookup after the rebind gets a bound row, whose tap does select track 1.
        trackRow(1).performClick();
        idle();
        assertEquals(1, player.getPosition());
        await(() -> player.getState() == PlayerManager.PlayerState.PLAYING);
        await(() -> "Kilo Season, part 2".equals(text(R.id.player_header_text_music_title)));

        SeekBar seekBar = (SeekBar) view(R.id.player_seekbar_time);
        // The bar's max is set from the engine's duration once that is known, so the seek waits
        // until both match and are above zero.
        await(() -> seekBar.getMax() == player.getDuration() && seekBar.getMax() > 0);
        // A change marked as from the user (true) seeks the engine to 20000 ms; the bar then
        // catches up from the engine's progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        assertTrue(player.getProgress() >= 20000);
        await(() -> seekBar.getProgress() >= 20000);

        // Header and footer buttons share one play state: stopping through the header turns the
        // footer icon to play, and the footer starts playback again.
        click(R.id.player_header_action_play_stop);
        assertEquals(PlayerManager.PlayerState.STOPPED, player.getState());
        assertEquals(R.drawable.ic_play, drawableId(R.id.player_footer_action_play_stop));
        click(R.id.player_footer_action_play_stop);
        await(() -> player.getState() == PlayerManager.PlayerState.PLAYING);
        assertEquals(R.drawable.ic_pause, drawableId(R.id.player_header_action_play_stop));

        click(R.id.button_shuffle);
        // PorterDuffColorFilter equality compares colour and mode, so tint() builds a filter that
        // must match the one the sheet set.
        assertEquals(tint(R.color.colorAccent), ((ImageView) view(R.id.button_shuffle)).getColorFilter());
        click(R.id.button_shuffle);
        assertEquals(tint(R.color.colorPrimaryDark), ((ImageView) view(R.id.button_shuffle)).getColorFilter());
    }

    @Test
    public void repeatPlaysTheFinishedTrackAgainInsteadOfTheNext() {
        playMixtape();
        // Repeat on tints the button with the accent colour; a finished track 0 then starts at 0
        // again.
        click(R.id.button_repeat);
        assertEquals(tint(R.color.colorAccent), ((ImageView) view(R.id.button_repeat)).getColorFilter());
        finishTrack();
        assertEquals(0, player.getPosition());

        // With repeat off the button goes back to primary dark, and the end of track 0 moves on to
        // track 1.
        click(R.id.button_repeat);
        assertEquals(tint(R.color.colorPrimaryDark), ((ImageView) view(R.id.button_repeat)).getColorFilter());
        finishTrack();
        assertEquals(1, player.getPosition());
    }

    @Test
    public void headerCoverOpensThePlayingItemAndCloseHidesTheSheetAndStops() {
        playMixtape();
        // Popping the item page leaves Home on top, so the cover tap has to open a new item
        // screen.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertTrue(topScreen() instanceof com.renlelin.app3.home.HomeFragment);

        view(R.id.player_header_image_cover).performClick();
        await(() -> topScreen() instanceof ItemsDetailFragment);
        // The new screen gets the lonely key set to true, and its item key argument equals the
        // playing media's key.
        assertTrue("the item alone", topScreen().getArguments().getBoolean(ItemsDetailFragment.Companion.getLonelyKey()));
        assertEquals(player.getCurrentMedia().getKey(),
                topScreen().getArguments().getSerializable(DetailedFragment.Companion.getItemKeyArg()));

        // Close sets the display to HIDDEN, hides the sheet and stops playback.
        click(R.id.close_icon);
        assertEquals(PlayerManager.DisplayMode.HIDDEN, player.getDisplay());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet().getState());
        assertEquals(PlayerManager.PlayerState.STOPPED, player.getState());
    }

    @Test
    public void anEmbedItemShowsItsEmbedInTheSheetUntilANativeItemStopsIt() {
        GreenEntityContent video = null;
        // Picks the last stored entity whose type is video.
        for (GreenEntityContent e : ServiceLocator.instance.getDaoAmnesiaSession().getGreenEntityContentDao().loadAll()) {
            if ("video".equals(e.getType())) {
                video = e;
            }
        }
        assertNotNull(video);
        player.play(video, false);
        idle();

        // An embed item swaps the body: the embed area and platform wrapper show, while the track
        // list and footer go.
        assertEquals(View.VISIBLE, view(R.id.player_body_nested_scroll_embed).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.player_body_platform_wrapper).getVisibility());
        assertEquals(View.GONE, view(R.id.player_body_list_tracks).getVisibility());
        assertEquals(View.GONE, view(R.id.player_footer).getVisibility());
        WebView embed = (WebView) view(R.id.player_body_embed);
        // The embed arrives as HTML data loaded on the looper, so the test waits for data holding
        // the embed path.
        await(() -> shadowOf(embed).getLastLoadDataWithBaseURL() != null
                && shadowOf(embed).getLastLoadDataWithBaseURL().data.contains("www.site.example/embed/"));

        playMixtape();
        // Playing a native item loads about:blank into the WebView, which ends the embed.
        assertEquals("about:blank", shadowOf(embed).getLastLoadedUrl());
    }

    @Test
    public void notificationShowsTheTrackAndItsActionsAndMediaKeysAct() throws Exception {
        playMixtape();
        // await(0) waits for the single notification whose text starts with "(1/".
        Notification shown = await(0);
        assertEquals("Kilo Season", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The text puts the 1-based position over the count before the title, "(1/3)" for track 0
        // of three.
        assertEquals("(1/3) Kilo Season, part 1", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Pause", String.valueOf(shown.actions[0].title));

        // Sends the Next action's PendingIntent; idle() lets its receiver run on the main looper.
        action(shown, "Next").send();
        idle();
        assertEquals(1, player.getPosition());
        // The session token from the first notification is kept to compare with the one after the
        // update.
        Object session = shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
        shown = await(1);
        assertEquals("(2/3) Kilo Season, part 2", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("one media session", session, shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));

        action(shown, "Pause").send();
        idle();
        assertEquals(PlayerManager.PlayerState.PAUSED, player.getState());
        assertEquals(R.drawable.ic_play, drawableId(R.id.player_header_action_play_stop));
        // The action set is rebuilt after the state change, so the test waits for a Play action
        // before sending it.
        await(() -> hasAction(notification(), "Play"));
        action(notification(), "Play").send();
        await(() -> player.getState() == PlayerManager.PlayerState.PLAYING);

        await(() -> hasAction(notification(), "Previous") && hasAction(notification(), "Pause"));
        action(notification(), "Previous").send();
        idle();
        assertEquals(0, player.getPosition());

        // A NEXT key-down broadcast limited to the app's package must move from track 0 to track
        // 1, as the notification does.
        Intent mediaKey = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaKey.setPackage(activity.getPackageName());
        mediaKey.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        activity.sendBroadcast(mediaKey);
        idle();
        assertEquals("a media key acts", 1, player.getPosition());

        // The delete intent, sent when the notification is swiped away, must stop playback and
        // leave no notification.
        notification().deleteIntent.send();
        idle();
        assertEquals("dismissing stops playback", PlayerManager.PlayerState.STOPPED, player.getState());
        assertEquals(0, shadowOf(NotificationController.Companion.getNotificationManager()).size());
    }

    /** Opens the first mixtape of the Home list and taps its page's play button. */
    private void playMixtape() {
        RecyclerView list = homeList();
        // A 20000 px tall measure lays out enough rows that the wanted one is a child without
        // scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Kilo Season".contentEquals(title.getText())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.performClick();
        idle();
        ItemsDetailFragment items = (ItemsDetailFragment) topScreen();
        ViewPager pages = items.getView().findViewById(R.id.view_pager);
        // instantiateItem is asked for the pager's current item, so the tap lands on the page's
        // play button.
        Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
        assertTrue(page instanceof DetailedFragment);
        // Clearing the cover first lets the wait below see the cover this play sets.
        player.setCover(null);
        page.getView().findViewById(R.id.action_play).performClick();
        // The saved cover calls resume(), so the tests act once it and the sheet's cover are in.
        await(() -> player.getState() == PlayerManager.PlayerState.PLAYING && player.getCover() != null
                && "Kilo Season".equals(player.getCurrentMedia().getTitle())
                && ((ImageView) view(R.id.player_header_image_cover)).getDrawable() != null);
        idle();
    }

    /** Lets the playing track run to its end and the next one (or the same one again) start. */
    private void finishTrack() {
        // Seeks to 100 ms before the end and waits for progress to pass it. It then waits until a
        // track plays again less than 1 s in, whether the same track or the next.
        await(() -> player.getState() == PlayerManager.PlayerState.PLAYING && player.getDuration() > 0);
        player.seek(player.getDuration() - 100);
        await(() -> player.getProgress() >= player.getDuration() - 100);
        await(() -> player.getState() == PlayerManager.PlayerState.PLAYING && player.getProgress() < 1000);
    }

    private RecyclerView homeList() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // getChildFragmentManager throws on a fragment that is not attached, so only added
            // fragments are searched.
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.List.<Fragment>of()) {
                if (child instanceof HomeFeedFragment && child.getView() != null) {
                    return child.getView().findViewById(R.id.list_recycler_view);
                }
            }
        }
        throw new AssertionError("no home list");
    }

    private Fragment topScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private PlayerBottomSheetBehavior<View> sheet() {
        return PlayerBottomSheetBehavior.from(activity.findViewById(R.id.player_container));
    }

    private View view(int id) {
        // Lookups start at the player container, so ids are matched only inside the sheet.
        return activity.findViewById(R.id.player_container).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int drawableId(int id) {
        // Robolectric records the resource each drawable was created from, which tells ic_play
        // from ic_pause.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private RecyclerView trackList() {
        RecyclerView tracks = (RecyclerView) view(R.id.player_body_list_tracks);
        // Laying the list out 1080 by 2000 gives its rows view holders, which
        // findViewHolderForAdapterPosition needs.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 1080, 2000);
        return tracks;
    }

    private View trackRow(int position) {
        return trackList().findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean highlighted(int position) {
        // The playing row's background is a light grey ColorDrawable.
        return ((ColorDrawable) trackRow(position).getBackground()).getColor() == Color.LTGRAY;
    }

    private PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(activity.getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    private void click(int id) {
        view(id).performClick();
        // Runs the click's posted work before the caller checks the result.
        idle();
    }

    private static Notification notification() {
        return shadowOf(NotificationController.Companion.getNotificationManager()).getAllNotifications().get(0);
    }

    /** Waits for the notification of the given track. */
    private Notification await(int position) {
        // For position 1 the counter is "(2/", so the wait ends only with exactly one notification
        // naming track 2.
        String counter = "(" + (position + 1) + "/";
        await(() -> shadowOf(NotificationController.Companion.getNotificationManager()).size() == 1
                && String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(counter));
        return notification();
    }

    private static boolean hasAction(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return true;
            }
        }
        return false;
    }

    private static PendingIntent action(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return action.actionIntent;
            }
        }
        // Failing here names the missing action instead of returning null.
        throw new AssertionError("no " + title + " action");
    }

    private static void idle() {
        // Runs the tasks due now without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time, moving the main looper's clock along so that its timed tasks run. */
    private static void await(BooleanSupplier condition) {
        // Fails after 30 s of real time. Each round moves the looper 10 ms and sleeps 10 ms, so
        // work on other threads has real time to finish.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Checks the Home tabs that MainActivity hosts, against the site server started once for the
 * class. Before each test the home pages are reset with Screens.forgetHomePages and a new activity
 * is built; after it, Screens.settle runs before the activity is torn down. tab(position) selects
 * a pager page, takes its fragment from the pager adapter and waits until it has a view and at
 * least one entity. titles reads the fragment adapter's entities, and rows reads the RecyclerView
 * children currently laid out. The tests cover list contents, the ad row, the trending switch, the
 * Top 100 chart, day headers and row taps.
 */
package com.renlelin.app3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.EnumUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * The Home tabs as MainActivity hosts them, against the site stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Kept so that close can run pause, stop and destroy on the same activity.
     */
    private ActivityController<MainActivity> main;
    private ViewPager pager;

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @Before
    public void openHome() throws Exception {
        // Runs before the activity is built, so the tabs load their pages in the new activity.
        Screens.forgetHomePages();
        // setup takes the activity through create, start and resume; HomeFragment is expected in
        // main_content once it returns.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        pager = home.getView().findViewById(R.id.view_pager);
    }

    @After
    public void close() {
        Screens.settle();
        main.pause().stop().destroy();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, idling the main looper each round, for about ten
     * seconds. It does not fail when time runs out, so the assertions that follow decide the
     * result.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ScrollableFragment tab(int position) throws InterruptedException {
        // Jumps without animation so the page is selected at once.
        pager.setCurrentItem(position, false);
        // instantiateItem gives the fragment object for that position from the pager's adapter.
        ScrollableFragment tab = (ScrollableFragment) pager.getAdapter().instantiateItem(pager, position);
        await(() -> tab.getView() != null && !tab.createAdapter().getEntities().isEmpty());
        // A final idle lets rows that were just loaded get bound before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private static List<String> titles(ScrollableFragment tab) {
        List<String> titles = new ArrayList<>();
        for (GreenEntityContent entity : tab.createAdapter().getEntities()) {
            titles.add(entity.getTitle());
        }
        return titles;
    }

    /**
     * Only the children currently laid out in the list, not every adapter item.
     */
    private static List<View> rows(ScrollableFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.list_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    @Test
    public void eachTabListsTheItemsOfItsList() throws Exception {
        // Tabs 1, 4 and 5 each list the three items of their list, in the stored order.
        assertEquals(List.of("Nova Reed announces a tour", "Ten summer songs", "Inside Harbor Beats' studio"), titles(tab(1)));
        assertEquals(List.of("Kilo Season", "Harbor Tapes Vol. 1", "Late Summer Mix"), titles(tab(4)));
        assertEquals(List.of("Paper Lights Live", "Low Tide (Video)", "Studio Day"), titles(tab(5)));
    }

    @Test
    public void homeHoldsBothPagesAndTheAdRow() throws Exception {
        ScrollableFragment home = tab(0);
        // The home tab shows 13 entities only after both of its pages are in.
        await(() -> home.createAdapter().getEntities().size() == 13);
        List<String> titles = titles(home);
        assertEquals(13, titles.size());
        // The oldest item is the last of the second page.
        assertEquals("Late Summer Mix", titles.get(12));
        ScrollableFragment.ContentAdapter adapter = home.createAdapter();
        // 14 rows for 13 entities: the one extra row sits at position 6 and has view type 3.
        assertEquals(14, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(6));
    }

    @Test
    public void trendingSwapsTheListForTheMostViewedFirst() throws Exception {
        ScrollableFragment songs = tab(3);
        // Waits for all four songs first, so the change to the trending order is seen as a swap,
        // not as a partial load.
        await(() -> titles(songs).size() == 4);
        // The trending button switches the model's list to TrendingSongs and reloads the list in
        // most-viewed order.
        songs.getTrendingButton().performClick();
        List<String> mostViewed = List.of("Glass Summer", "Paper Lights", "Low Tide", "Night Ferry");
        await(() -> titles(songs).equals(mostViewed));
        assertEquals(EntityList.ListType.TrendingSongs, songs.getModel().getList().getListType());
        assertEquals(mostViewed, titles(songs));
    }

    @Test
    public void aTabWhoseViewIsMadeAgainStillTakesItsListsPages() throws Exception {
        ScrollableFragment news = tab(1);
        FragmentManager tabs = news.getParentFragmentManager();
        // Detaching and attaching again destroys and rebuilds the tab's view while the fragment
        // and its model stay.
        tabs.beginTransaction().detach(news).commitNow();
        tabs.beginTransaction().attach(news).commitNow();

        news.getTrendingButton().performClick();

        // The trending list must still arrive on the rebuilt view, with three entries.
        await(() -> titles(news).size() == 3);
        assertEquals(EntityList.ListType.TrendingNews, news.getModel().getList().getListType());
        assertEquals(3, titles(news).size());
    }

    @Test
    public void aNewsTabRemovedBeforeItsRowsAreFilledInLeavesThemUnfilled() throws Exception {
        ScrollableFragment news = tab(1);
        RecyclerView list = news.getView().findViewById(R.id.list_recycler_view);
        // Forces a rebind and a layout so that row filling is started, then removes the fragment
        // at once.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        news.getParentFragmentManager().beginTransaction().remove(news).commitNow();

        // Gives pending row work time to run after the removal; the test passes if nothing throws
        // and the fragment is left without a context.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(news.getContext());
    }

    @Test
    public void top100LeavesOutAnEntryWhoseItemIsNotStored() throws Exception {
        ScrollableFragment chart = tab(2);
        await(() -> chart.createAdapter().getEntities().size() == 4);
        // Deletes the stored entity of the second chart entry.
        ServiceLocator.instance.getDaoAmnesiaSession().getGreenEntityContentDao().deleteByKey(chart.createAdapter().getEntities().get(1).getIid());

        // A new adapter, built after the deletion, must leave that entry out.
        Top100Fragment.Top100Adapter reloaded = ((Top100Fragment) chart).new Top100Adapter();

        await(() -> reloaded.getEntities().size() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < reloaded.getEntities().size(); i++) {
            shown.add(reloaded.getEntities().get(i).getTitle());
            // List items and entities must stay paired index by index, so the missing entity must
            // not shift the ranks onto other songs.
            assertEquals(reloaded.getListItems().get(i).getEntityId(), reloaded.getEntities().get(i).getIid());
        }
        assertEquals(List.of("Glass Summer", "Low Tide", "Night Ferry"), shown);
    }

    @Test
    public void top100ShowsRankTrendAndWeeks() throws Exception {
        ScrollableFragment chart = tab(2);
        // Both the entities and four laid-out rows are needed, because this test reads the views.
        await(() -> chart.createAdapter().getEntities().size() == 4 && rows(chart).size() == 4);
        View second = rows(chart).get(1);
        assertEquals("2", ((TextView) second.findViewById(R.id.labelPosition)).getText().toString());
        assertEquals("Paper Lights", ((TextView) second.findViewById(R.id.entityTitle)).getText().toString());
        // The second row shows its rank, title and weeks in the chart, and a tinted down arrow;
        // the first row shows rank 1 with a tinted up arrow.
        assertEquals("Week 3", ((TextView) second.findViewById(R.id.weeksInTop)).getText().toString());
        assertNotNull(((ImageView) second.findViewById(R.id.downArrow)).getColorFilter());
        View first = rows(chart).get(0);
        assertEquals("1", ((TextView) first.findViewById(R.id.labelPosition)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.upArrow)).getColorFilter());
    }

    @Test
    public void songsShowADayHeaderWhereTheDayChanges() throws Exception {
        ScrollableFragment songs = tab(3);
        // One day a page: the newest day holds two songs, each day before it one.
        await(() -> rows(songs).size() == 4 && rows(songs).get(3).findViewById(R.id.dayHeader).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Glass Summer", "Night Ferry", "Paper Lights", "Low Tide"), titles(songs));
        List<Integer> shown = new ArrayList<>();
        for (View row : rows(songs)) {
            shown.add(row.findViewById(R.id.dayHeader).getVisibility());
        }
        // A header shows on the first row and on every row whose day differs from the row above:
        // rows 0 and 1 share the newest day, and rows 2 and 3 each start a new day.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE), shown);
    }

    @Test
    public void tappingARowAsksForTheDetailPageOfItsItem() throws Exception {
        ScrollableFragment news = tab(1);
        // Rows get their click listeners when bound, so the test waits for one before clicking.
        await(() -> !rows(news).isEmpty() && rows(news).get(0).hasOnClickListeners());
        Bundle[] asked = new Bundle[1];
        // Catches the arguments that the tap hands to the navigator's browser listener.
        FragmentNavigator.setBrowserListener((args, view) -> asked[0] = args);
        rows(news).get(0).performClick();
        // The tap asks for DETAILED_LIST with the tapped entity's key under the item key argument.
        assertEquals(FragmentType.DETAILED_LIST, EnumUtils.parser(FragmentType.class).parse(asked[0]));
        EntityKey key = (EntityKey) asked[0].getSerializable(DetailedFragment.Companion.getItemKeyArg());
        assertEquals(news.createAdapter().getEntities().get(0).getKey(), key);
    }
}

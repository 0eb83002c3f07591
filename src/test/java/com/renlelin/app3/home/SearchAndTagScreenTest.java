/*
 * Drives MainActivity through its search screen and its tag screen and checks which titles land in
 * each type tab, what a tapped row opens, and where the adapter puts an ad row. Each test starts
 * the activity through Screens and opens a screen, either with the toolbar's search action or by
 * clicking a TagChipView built in the test. It then waits with Screens.await, which idles the main
 * looper and sleeps 10 ms per round for up to 3000 rounds until its condition holds. Tabs are
 * reached through the screen's ViewPager adapter, and their data is read from the ContentAdapter
 * entity list of each tab's RecyclerView.
 */
package com.renlelin.app3.home;

import static com.renlelin.app3.home.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.feed.ListEvent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTag;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;
import com.renlelin.app3.widgets.TagChipView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import site.SiteServer;

/**
 * The search screen as the Home toolbar opens it and the tag screen as a tag chip opens it, in
 * MainActivity against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndTagScreenTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Screens, holding the
     * ActivityController that tearDown finishes.
     */
    private final Screens screens = new Screens();
    private MainActivity activity;

    /**
     * Runs once before any test in the class, because every screen here fetches its lists from
     * SiteServer.
     */
    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    /**
     * Destroying the activity after each test unregisters its screens from the app's broadcasts
     * and tears Glide down, so the next test does not receive them.
     */
    @After
    public void tearDown() {
        screens.finish();
    }

    @Test
    public void aQueryShowsItsMatchesInTheTabOfTheirType() throws Exception {
        SearchFragment search = openSearch();
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery("summer", true);

        // Waits until each of the first three tabs holds exactly one entity, so the asserts below
        // never read a tab while it is still loading.
        await(() -> titles(tab(search, 0)).size() == 1 && titles(tab(search, 1)).size() == 1 && titles(tab(search, 2)).size() == 1);
        assertEquals(Arrays.asList("Glass Summer"), titles(tab(search, 0)));
        assertEquals(Arrays.asList("Ten summer songs"), titles(tab(search, 1)));
        assertEquals(Arrays.asList("Late Summer Mix"), titles(tab(search, 2)));
        // The query matches nothing of tab 3's type, so its list is expected to be empty rather
        // than missing.
        assertEquals(Collections.emptyList(), titles(tab(search, 3)));
    }

    @Test
    public void anEmptyQueryShowsTheMessageAndSendsNothing() throws Exception {
        SearchFragment search = openSearch();
        // Clicks the search icon with no query typed.
        search.getView().findViewById(R.id.search_icon).performClick();

        assertEquals(activity.getString(R.string.msg_empty_search), ShadowToast.getTextOfLatestToast());
        // Counts the stored GreenListItem rows under the Search list id; zero means no search page
        // was stored.
        assertEquals(0, ServiceLocator.instance.getDaoAmnesiaSession().getGreenListItemDao().queryBuilder()
                .where(GreenListItemDao.Properties.ListId.eq(EntityList.ListType.Search.getId())).count());
    }

    @Test
    public void aSearchResultOpensItsItem() throws Exception {
        SearchFragment search = openSearch();
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery("glass", true);
        // Tab 0 holds songs; its RecyclerView is taken before the results arrive.
        RecyclerView songs = list(tab(search, 0));
        // The wait checks the bound row's title view, not only the adapter data, so the click
        // below lands on a row that is laid out.
        await(() -> songs.findViewHolderForAdapterPosition(0) != null
                && "Glass Summer".contentEquals(((TextView) songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText()));
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();

        await(() -> itemPage() != null);
        // The opened page's arguments carry the EntityKey under DetailedFragment's item key
        // argument, here song 104.
        assertEquals(new EntityKey("song", 104, ""), itemPage().getArguments().getSerializable(DetailedFragment.Companion.getItemKeyArg()));
    }

    @Test
    public void laterEmptyPagesLeaveTheResultsUncovered() throws Exception {
        // Gets one element per EMPTY_RESPONSE broadcast; the stored value is only a mark to count.
        List<Integer> empty = new ArrayList<>();
        SearchFragment search = openSearch();
        // Registered before the query is set, so no EMPTY_RESPONSE broadcast can arrive before the
        // receiver exists.
        ServiceLocator.instance.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("state", 0) == ListEvent.EMPTY_RESPONSE.getValue()) {
                    empty.add(0);
                }
            }
        }, new IntentFilter(BroadcastAction.ListUpdated.name()));
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery("glass", true);
        EntityListFragment songs = (EntityListFragment) tab(search, 0);
        await(() -> titles(songs).size() == 1);
        // Two more page requests after the first page; the test expects each of them to end in an
        // EMPTY_RESPONSE broadcast.
        songs.getModel().fetchNextPage();
        songs.getModel().fetchNextPage();

        // The receiver does not check which list sent the broadcast, so empty replies from other
        // tabs count as well.
        await(() -> empty.size() >= 2);
        // The empty-list text must stay hidden, because the first page's single result is still on
        // screen.
        assertNotEquals(View.VISIBLE, songs.getView().findViewById(R.id.empty_list_text).getVisibility());
        assertEquals(Arrays.asList("Glass Summer"), titles(songs));
    }

    @Test
    public void aTagChipOpensTheTagsItemsPerType() throws Exception {
        TagSearchFragment tag = openTag();

        await(() -> titles(tab(tag, 0)).size() == 2 && titles(tab(tag, 1)).size() == 1 && titles(tab(tag, 2)).size() == 1);
        // The two songs' order is not asserted; sorted sorts the list in place before comparing.
        assertEquals(Arrays.asList("Glass Summer", "Low Tide"), sorted(titles(tab(tag, 0))));
        assertEquals(Arrays.asList("Ten summer songs"), titles(tab(tag, 1)));
        assertEquals(Arrays.asList("Late Summer Mix"), titles(tab(tag, 2)));
        assertEquals(Collections.emptyList(), titles(tab(tag, 3)));
    }

    @Test
    public void aQueryTypedOnTheTagScreenIsSearched() throws Exception {
        TagSearchFragment tag = openTag();
        await(() -> titles(tab(tag, 0)).size() == 2);
        TagChipView chip = tag.getView().findViewById(R.id.tag_chip_view);
        // Closing the chip clears the tag, and the search field is expected to be visible in its
        // place.
        chip.findViewById(R.id.tag_close).performClick();
        SearchView searchView = tag.getView().findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        searchView.setQuery("tide", true);

        // Waits on both tab 0 and tab 3, because the new query refills every tab.
        await(() -> titles(tab(tag, 0)).equals(Arrays.asList("Low Tide")) && titles(tab(tag, 3)).size() == 1);
        assertEquals(Arrays.asList("Low Tide"), titles(tab(tag, 0)));
        assertEquals(Arrays.asList("Low Tide (Video)"), titles(tab(tag, 3)));
        // The chip now shows the typed query instead of the tag's name.
        assertEquals("tide", ((TextView) chip.findViewById(R.id.text_tag)).getText().toString());
    }

    @Test
    public void aTagResultOpensItsItem() throws Exception {
        TagSearchFragment tag = openTag();
        // Tab 1 holds the tag's articles; its first row is expected to open article 402.
        RecyclerView news = list(tab(tag, 1));
        await(() -> news.findViewHolderForAdapterPosition(0) != null);
        news.findViewHolderForAdapterPosition(0).itemView.performClick();

        await(() -> itemPage() != null);
        assertEquals(new EntityKey("article", 402, ""), itemPage().getArguments().getSerializable(DetailedFragment.Companion.getItemKeyArg()));
    }

    @Test
    public void theRowAfterTheAdShowsTheSeventhItem() throws Exception {
        TagSearchFragment tag = openTag();
        await(() -> titles(tab(tag, 0)).size() == 2);
        RecyclerView songs = list(tab(tag, 0));
        ScrollableFragment.ContentAdapter adapter = (ScrollableFragment.ContentAdapter) songs.getAdapter();
        // Appends songs 3 to 7 (ids 903 to 907) straight to the adapter's entity list without
        // notifying it. With the two loaded songs this makes 7 entities.
        for (int i = 3; i <= 7; i++) {
            GreenEntityContent song = new GreenEntityContent();
            song.setId(900 + i);
            song.setTitle("Song " + i);
            song.setPosted(1717000000L);
            song.setComments(0);
            adapter.getEntities().add(song);
        }

        // 8 rows for 7 entities means one ad row was inserted. Position 6 is the ad, so position 7
        // maps to entity index 6, which is "Song 7".
        assertEquals(8, adapter.getItemCount());
        assertEquals(ScrollableFragment.ViewTypes.INSTANCE.getAdType(), adapter.getItemViewType(6));
        // Creates and binds the holder directly, so the row is checked without any layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(songs, adapter.getItemViewType(7));
        adapter.bindViewHolder(row, 7);
        assertEquals("Song 7", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Waits for the toolbar's search action to exist, clicks it, then waits for the fragment
     * tagged SEARCH and for tab 3's fragment to have a view before returning.
     */
    private SearchFragment openSearch() throws Exception {
        activity = screens.start();
        await(() -> activity.findViewById(R.id.action_search) != null);
        activity.findViewById(R.id.action_search).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("SEARCH") != null);
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("SEARCH");
        await(() -> search.getView() != null && tab(search, 3).getView() != null);
        return search;
    }

    private TagSearchFragment openTag() throws Exception {
        activity = screens.start();
        // The chip is built off screen and given tag 504 "Summer"; clicking its root view is what
        // adds the TAG fragment.
        TagChipView chip = new TagChipView(activity, null);
        chip.setTag(new GreenEntityTag(EntityKey.toKeyId("tag", 504), 504, "tag", "Summer", "", 0, 1, "/tags/summer"), false);
        chip.findViewById(R.id.root).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        TagSearchFragment tag = (TagSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        await(() -> tag.getView() != null && tab(tag, 3).getView() != null);
        return tag;
    }

    /**
     * Returns the first ItemsDetailFragment among the activity's fragments, or null while none has
     * been added; tests poll it through await.
     */
    private Fragment itemPage() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ItemsDetailFragment) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Gets a tab's fragment through getItem on the ViewPager's adapter; both screens' pagers are
     * cast to FragmentPagerAdapter.
     */
    private static Fragment tab(Fragment screen, int position) {
        return ((FragmentPagerAdapter) ((ViewPager) screen.getView().findViewById(R.id.view_pager)).getAdapter()).getItem(position);
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.list_recycler_view);
    }

    /**
     * Reads the adapter's entity list, not bound rows, so it includes loaded items that are not
     * laid out and leaves out ad rows.
     */
    private static List<String> titles(Fragment tab) {
        List<String> titles = new ArrayList<>();
        for (GreenEntityContent entity : ((ScrollableFragment.ContentAdapter) list(tab).getAdapter()).getEntities()) {
            titles.add(entity.getTitle());
        }
        return titles;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}

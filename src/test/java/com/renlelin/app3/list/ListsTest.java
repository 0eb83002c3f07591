/*
 * Checks the list models TagList, SearchList, HomeList and Top100List, and EntityUtils' link
 * extraction, with no activity running. Before each test, setUp puts a new DaoSession, a
 * Communicator and a BroadcastManager into ServiceLocator, and records each ListUpdated broadcast
 * whose state is ENTITIES_PARSING_FINISHED. A test calls fetchNextPage, waits until the expected
 * number of those broadcasts has arrived, then calls queryItems and compares the titles from
 * getEntityContents.
 */
package com.renlelin.app3.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.content.feed.AmnesiaDbHelper;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.feed.BroadcastManager;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.ListEvent;
import com.renlelin.app3.utils.communicator.generated.DaoMaster;
import com.renlelin.app3.utils.communicator.generated.DaoSession;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * The screens' lists, fetching through the app's Communicator from the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The session that setUp also gives to ServiceLocator and to the Communicator, so the tests
     * read back what the fetches stored.
     */
    private DaoSession session;
    /**
     * One intent per ListUpdated broadcast that reports ENTITIES_PARSING_FINISHED; tests wait on
     * its size.
     */
    private final List<Intent> finished = new ArrayList<>();

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @Before
    public void setUp() {
        // The Communicator is given the same session, so the items it parses go into the database
        // that the lists query.
        Application app = RuntimeEnvironment.getApplication();
        session = new DaoMaster(new AmnesiaDbHelper(app).getWritableDatabase()).newSession();
        ServiceLocator.instance.setDaoAmnesiaSession(session);
        ServiceLocator.instance.setCommunicator(new Communicator(app, AppConfig.scheme, AppConfig.siteHost,
                AppConfig.activeImageHosts, AppConfig.apiPrefix, session));
        ServiceLocator.instance.setBroadcastManager(new BroadcastManager(app));
        ServiceLocator.instance.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other ListUpdated states are ignored, so the count goes up only when a page has
                // been parsed.
                if (intent.getIntExtra("state", 0) == ListEvent.ENTITIES_PARSING_FINISHED.getValue()) {
                    finished.add(intent);
                }
            }
        }, new IntentFilter(BroadcastAction.ListUpdated.name()));
    }

    @Test
    public void aTagListShowsTheItemsLoadedForItsTag() throws Exception {
        TagList list = new TagList(new EntityKey("tag", 504, ""), "song");
        list.fetchNextPage();
        await(() -> finished.size() == 1);

        // The list must recognise the broadcast caused by its own fetch.
        assertTrue(list.matchesIntent(finished.get(0)));
        // queryItems loads the stored items into the list; without this call getEntityContents
        // would not reflect the fetch.
        list.queryItems();
        assertEquals(Arrays.asList("Glass Summer", "Low Tide"), titles(list.getEntityContents()));
    }

    @Test
    public void aSearchListKeepsToItsQuery() throws Exception {
        SearchList summer = new SearchList("summer", "song");
        SearchList tide = new SearchList("tide", "song");
        // Both searches are started before waiting, so both replies go into the one database; each
        // list must still read back only its own query's match.
        summer.fetchNextPage();
        tide.fetchNextPage();
        await(() -> finished.size() == 2);

        summer.queryItems();
        tide.queryItems();
        assertEquals(Arrays.asList("Glass Summer"), titles(summer.getEntityContents()));
        assertEquals(Arrays.asList("Low Tide"), titles(tide.getEntityContents()));
    }

    @Test
    public void theHomeListGrowsPageByPage() throws Exception {
        HomeList home = new HomeList();
        home.fetchNextPage();
        await(() -> finished.size() == 1);
        // The first page holds 10 items and the second adds 3, so queryItems returns all 13 so
        // far, not only the last page.
        assertEquals(10, home.queryItems().size());

        home.fetchNextPage();
        await(() -> finished.size() == 2);
        assertEquals(13, home.queryItems().size());
        assertEquals(13, home.getEntityContents().size());
    }

    @Test
    public void top100KeepsTheChartOrderAndTrends() throws Exception {
        Top100List top = new Top100List();
        top.fetchNextPage();
        await(() -> finished.size() == 1);

        List<GreenListItem> items = top.queryItems();
        assertEquals(Arrays.asList("Glass Summer", "Paper Lights", "Low Tide", "Night Ferry"), titles(top.getEntityContents()));
        // The first chart entry's trend (4) and weeks in the top (8) must come through with the
        // item.
        assertEquals(Integer.valueOf(4), items.get(0).getTrend());
        assertEquals(Integer.valueOf(8), items.get(0).getWeeksInTop());
    }

    @Test
    public void everySiteLinkInATextIsFetched() throws Exception {
        // The test expects song 101 and article 401, taken from the two links' paths, to be
        // fetched and stored.
        EntityUtils.INSTANCE.extractEntitiesFromText("<a href=\"http://www.media-portal.example/low-tide-song.101.html\">"
                + "Low Tide</a> and <a href=\"http://www.media-portal.example/tour-news.401.html\">the tour</a>");
        await(() -> stored("song", 101) && stored("article", 401));
    }

    /**
     * Loads by the key that EntityKey.toKeyId builds from the type and id; null means not stored
     * yet.
     */
    private boolean stored(String type, long id) {
        return session.getGreenEntityContentDao().load(EntityKey.toKeyId(type, id)) != null;
    }

    private static List<String> titles(List<GreenEntityContent> contents) {
        List<String> titles = new ArrayList<>();
        for (GreenEntityContent content : contents) {
            titles.add(content.getTitle());
        }
        return titles;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, so at least ten seconds
        // pass before the final assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}

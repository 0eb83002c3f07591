/*
 * Exercises Communicator against the site server. Each test calls one of its load, search, tag,
 * comment, track-source or request methods, then idles the main looper until the result shows up:
 * as ListUpdated states collected by the receiver, as a callback firing, or as a listener
 * receiving data. Results are checked in the DAO session the communicator writes to, mostly by
 * querying list-item rows by list id, page, PanelTime or Suffix and comparing their entity ids
 * with keys built by EntityKey.toKeyId. setUp builds a new session, communicator and receiver
 * before every test.
 */
package com.renlelin.app3.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.collection.LongSparseArray;

import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.feed.AmnesiaDbHelper;
import com.renlelin.app3.utils.communicator.generated.DaoMaster;
import com.renlelin.app3.utils.communicator.generated.DaoSession;
import com.renlelin.app3.utils.communicator.generated.GreenEntityComment;
import com.renlelin.app3.utils.communicator.generated.GreenEntityCommentDao;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import org.greenrobot.greendao.query.WhereCondition;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * Communicator, made as the app makes it, against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {
    /**
     * The same session is handed to the communicator, so the rows it stores can be read here
     * directly.
     */
    private DaoSession session;
    private Communicator communicator;
    /**
     * Holds the "state" extra of each ListUpdated broadcast in arrival order; a broadcast without
     * the extra is recorded as 0.
     */
    private final List<Integer> states = new ArrayList<>();

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        session = new DaoMaster(new AmnesiaDbHelper(app).getWritableDatabase()).newSession();
        communicator = new Communicator(app, AppConfig.scheme, AppConfig.siteHost, AppConfig.activeImageHosts,
                AppConfig.apiPrefix, session);
        // The receiver listens only for the ListUpdated action, the action the list loads report
        // their progress with.
        new BroadcastManager(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", 0));
            }
        }, new IntentFilter(BroadcastAction.ListUpdated.name()));
    }

    @Test
    public void homePageZeroIsStoredWithTracksAndTagsAndAnnouncedInOrder() throws Exception {
        communicator.loadList(new EntityList.FetchMode(EntityList.ListType.Home), 0);
        await(() -> states.contains(ListEvent.ENTITIES_PARSING_FINISHED.getValue()));

        // Page 0 of Home must report exactly these four events in this order with nothing in
        // between. Waiting for the last one means the whole sequence has arrived before it is
        // compared.
        assertEquals(Arrays.asList(ListEvent.ENTITIES_LOADED.getValue(), ListEvent.PAGE_0_LIST_LOADED.getValue(),
                ListEvent.PAGE_LIST_LOADED.getValue(), ListEvent.ENTITIES_PARSING_FINISHED.getValue()), states);
        // Page 0 stores 10 Home items. After page 1 the next test expects 13, so page 1 adds 3.
        assertEquals(10, listItems(EntityList.ListType.Home).size());
        GreenEntityContent song = session.getGreenEntityContentDao().load(EntityKey.toKeyId("song", 104));
        assertEquals("Glass Summer", song.getTitle());
        assertEquals("https://www.site.example/media/1041.mp3", song.getGreenEntityTrackList().get(0).getMp3());
        assertEquals("Summer", song.getGreenEntityTagReferenceList().get(0).getGreenEntityTag().getTitle());
    }

    @Test
    public void theNextPageAddsTheRestOfTheList() throws Exception {
        communicator.loadList(new EntityList.FetchMode(EntityList.ListType.Home), 0);
        await(() -> states.contains(ListEvent.ENTITIES_PARSING_FINISHED.getValue()));
        // Clearing the states before page 1 stops the wait from matching the finish event left
        // over from page 0.
        states.clear();
        communicator.loadList(new EntityList.FetchMode(EntityList.ListType.Home), 1);
        await(() -> states.contains(ListEvent.ENTITIES_PARSING_FINISHED.getValue()));

        assertEquals(13, listItems(EntityList.ListType.Home).size());
        // The ids are compared as sets, so the order of the rows does not matter.
        assertEquals(keys("mixtape", 201, "mixtape", 203, "video", 302),
                entityIds(listItems(EntityList.ListType.Home, GreenListItemDao.Properties.Page.eq(1))));
    }

    @Test
    public void aPageWithoutItemsGivesEmptyResponse() throws Exception {
        communicator.loadList(new EntityList.FetchMode(EntityList.ListType.Home), 2);
        // An empty page is expected to send a single EMPTY_RESPONSE, so the wait stops at the
        // first state received.
        await(() -> !states.isEmpty());

        assertEquals(Arrays.asList(ListEvent.EMPTY_RESPONSE.getValue()), states);
    }

    @Test
    public void searchStoresTheMatchingItemsUnderTheQuery() throws Exception {
        communicator.search("summer", "song", 0);
        await(() -> states.contains(ListEvent.ENTITIES_PARSING_FINISHED.getValue()));

        // Search rows carry the query in PanelTime and the requested type in Suffix, so one list
        // id holds the results of many searches apart.
        assertEquals(keys("song", 104), entityIds(listItems(EntityList.ListType.Search,
                GreenListItemDao.Properties.PanelTime.eq("summer"), GreenListItemDao.Properties.Suffix.eq("song"))));
    }

    @Test
    public void aTagListHoldsTheTaggedItemsOfItsType() throws Exception {
        EntityKey tag = new EntityKey("tag", 504, "");
        communicator.loadTag(tag, "song", 0);
        await(() -> states.contains(ListEvent.ENTITIES_PARSING_FINISHED.getValue()));

        // Tag rows carry the tag's key id as a decimal string in PanelTime.
        assertEquals(keys("song", 101, "song", 104), entityIds(listItems(EntityList.ListType.Tag,
                GreenListItemDao.Properties.PanelTime.eq(String.valueOf(tag.getKeyId())),
                GreenListItemDao.Properties.Suffix.eq("song"))));
    }

    @Test
    public void loadingAnItemForAListOfAnotherContentTypeKeepsTheTagsItems() throws Exception {
        EntityKey tag = new EntityKey("tag", 504, "");
        communicator.loadTag(tag, "song", 0);
        await(() -> states.contains(ListEvent.ENTITIES_PARSING_FINISHED.getValue()));
        boolean[] stored = {false};
        // Fetches song 101 with a Tag fetch mode for "article" under the same tag. The query below
        // filters only on Suffix "song", so the tag's songs 101 and 104 must both survive.
        communicator.loadEntitiesWithCallback(new ArrayList<>(Arrays.asList(new EntityKey("song", 101, ""))),
                new EntityList.FetchMode(EntityList.ListType.Tag, "article"), String.valueOf(tag.getKeyId()), null, 0,
                new LongSparseArray<TrackStats>(), () -> stored[0] = true);
        await(() -> stored[0]);

        assertEquals(keys("song", 101, "song", 104), entityIds(listItems(EntityList.ListType.Tag,
                GreenListItemDao.Properties.Suffix.eq("song"))));
    }

    @Test
    public void anEntityOfATypeTheParserSkipsLeavesTheOthersStored() throws Exception {
        boolean[] stored = {false};
        // The callback must fire, and song 103 must be stored, even though the news entity ahead
        // of it in the list is skipped.
        communicator.loadEntitiesWithCallback(new ArrayList<>(Arrays.asList(new EntityKey("news", 404, ""), new EntityKey("song", 103, ""))),
                new EntityList.FetchMode(EntityList.ListType.None), "", null, 0, new LongSparseArray<TrackStats>(),
                () -> stored[0] = true);
        await(() -> stored[0]);

        assertEquals("Night Ferry", session.getGreenEntityContentDao().load(EntityKey.toKeyId("song", 103)).getTitle());
    }

    @Test
    public void commentsOfAnItemAreStoredAndHandedOver() throws Exception {
        EntityKey song = new EntityKey("song", 101, "");
        List<GreenEntityComment> got = new ArrayList<>();
        // The callback receives the loaded comments as a list, which addAll copies into got.
        communicator.loadComments(song, 0, false, got::addAll);
        await(() -> !got.isEmpty());

        assertEquals("On repeat all week", got.get(0).getContent());
        // Three rows are expected in the comment table for the song, matched by the EntityId
        // column holding the song's key id.
        assertEquals(3, session.getGreenEntityCommentDao().queryBuilder()
                .where(GreenEntityCommentDao.Properties.EntityId.eq(song.getKeyId())).count());
    }

    @Test
    public void aStoredTrackGetsItsStreamUrl() throws Exception {
        boolean[] stored = {false};
        communicator.loadEntitiesWithCallback(new ArrayList<>(Arrays.asList(new EntityKey("song", 102, ""))),
                new EntityList.FetchMode(EntityList.ListType.None), "", null, 0, new LongSparseArray<TrackStats>(),
                () -> stored[0] = true);
        await(() -> stored[0]);
        // Track 1021 can be loaded only because fetching song 102 above stored it, so the order of
        // these two steps matters.
        GreenEntityTrack track = session.getGreenEntityTrackDao().load(EntityKey.toKeyId("track", 1021));
        List<TrackInfo> sources = new ArrayList<>();
        communicator.fetchTrackSourcesAsync(track, sources::addAll);
        await(() -> !sources.isEmpty());

        // fetchTrackSourcesAsync hands a list of TrackInfo to the callback, and the first entry
        // carries the stream URL.
        assertEquals("https://www.site.example/media/1021.mp3", sources.get(0).getUrl());
    }

    @Test
    public void aServerMessageReachesTheMessageListener() throws Exception {
        List<MessageDto> messages = new ArrayList<>();
        communicator.setListener(messages::add);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "ann@site.example");
        params.put("password", "wrong");
        HttpRequest request = communicator.createRequest();
        request.setUrl("https://" + AppConfig.siteHost + "/" + AppConfig.INSTANCE.getNativeAuthPath() + "?json");
        request.setParams(params);
        // Sends the request directly to the native auth path with a wrong password. The site's
        // reply must reach the listener set on the communicator with the status "error".
        request.send();
        await(() -> !messages.isEmpty());

        assertEquals("error", messages.get(0).status);
    }

    /**
     * Returns the rows of one list, selected by its id plus any extra conditions; with no extra
     * conditions it returns every row of that list.
     */
    private List<GreenListItem> listItems(EntityList.ListType list, WhereCondition... more) {
        return session.getGreenListItemDao().queryBuilder()
                .where(GreenListItemDao.Properties.ListId.eq(list.getId()), more).list();
    }

    /**
     * Collecting the ids into a set collapses duplicates and makes the comparisons ignore order.
     */
    private static Set<Long> entityIds(List<GreenListItem> items) {
        Set<Long> ids = new HashSet<>();
        for (GreenListItem item : items) {
            ids.add(item.getEntityId());
        }
        return ids;
    }

    /**
     * Takes alternating type and number arguments and needs an even count of them. For example,
     * ("mixtape", 201, "video", 302) gives a set of two key ids. Each number must be an Integer
     * for the cast to succeed.
     */
    private static Set<Long> keys(Object... typesAndIds) {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < typesAndIds.length; i += 2) {
            ids.add(EntityKey.toKeyId((String) typesAndIds[i], (Integer) typesAndIds[i + 1]));
        }
        return ids;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Unlike the loop in ShellTest, this helper asserts the condition after up to 1000 rounds,
        // so a timeout fails here rather than at a later assertion.
        assertTrue(done.getAsBoolean());
    }
}

/*
 * Opens item pages the way list rows do, calling FragmentNavigator.showFragment with an item key
 * and a list type, in a MainActivity built fresh for each test. It checks what the
 * DetailedFragment pages show and do: the title and body HTML, swiping to the next item, like,
 * rating, share, the gallery counter, a video's full-screen view, the browser page with its back
 * history, and links inside a page. list asks the communicator for a list, then polls the stored
 * items until the wanted count is there along with its last entity, so each test loads a list
 * before opening an item of it. signIn writes the user id and token straight into the settings
 * store, and Glide is torn down after each test.
 */
package com.renlelin.app3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType;
import com.renlelin.app3.signin.AuthManager;
import com.renlelin.app3.utils.communicator.generated.DaoSession;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;
import com.renlelin.app3.widgets.GalleryView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * The item pages as the app opens them: MainActivity, its navigator, the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPageTest {
    private MainActivity activity;
    private DaoSession dao;

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The session holding the entity table; tests read entities through it and write changed
        // fields back before opening a page.
        dao = ServiceLocator.instance.getDaoAmnesiaSession();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Polls up to 3000 times with a 10 ms sleep, for about thirty seconds, idling the main looper
     * each round. It then asserts the condition, so a timeout fails the test; an interrupted sleep
     * also fails the test.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** A list, loaded by the app's own list request. */
    private List<GreenListItem> list(EntityList.ListType type, int size) {
        // Requests page 0 of the list; the items and their entities are stored asynchronously.
        ServiceLocator.instance.getCommunicator().loadList(new EntityList.FetchMode(type), 0);
        // Items can be stored before their entities, so the wait also requires the last item's
        // entity to load.
        await(() -> items(type).size() == size && entity(items(type).get(size - 1)) != null);
        return items(type);
    }

    private List<GreenListItem> news() {
        return list(EntityList.ListType.News, 3);
    }

    private static List<GreenListItem> items(EntityList.ListType type) {
        return ServiceLocator.instance.getCommunicator().getListItems(type, 0);
    }

    private GreenEntityContent entity(GreenListItem item) {
        // The item's entity id is the key of the entity table.
        return dao.getGreenEntityContentDao().load(item.getEntityId());
    }

    /** A row tap: the item's key and its list, as the list tabs pass them. */
    private ItemsDetailFragment openFromList(GreenEntityContent entity) {
        return openFromList(entity, EntityList.ListType.News);
    }

    private ItemsDetailFragment openFromList(GreenEntityContent entity, EntityList.ListType list) {
        Bundle args = new Bundle();
        args.putSerializable(DetailedFragment.Companion.getItemKeyArg(), entity.getKey());
        args.putSerializable(DetailedFragment.Companion.getListContextArg(), list);
        FragmentNavigator.showFragment(FragmentType.DETAILED_LIST, args);
        // Runs the fragment transaction so the detail fragment can be found under the tag that
        // matches its FragmentType name.
        shadowOf(Looper.getMainLooper()).idle();
        return (ItemsDetailFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentType.DETAILED_LIST.toString());
    }

    /**
     * The shown page is the child that is user-visible and has a view; if none is, this fails with
     * an AssertionError.
     */
    private static DetailedFragment shownPage(ItemsDetailFragment detail) {
        for (Fragment page : detail.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                return (DetailedFragment) page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void signIn() {
        // Two settings rows under the AuthManager keys: the user id 1 goes in one column and the
        // token string in another.
        ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao().insertOrReplace(new GreenSettings(AuthManager.getIdKey(), null, 1, null, null, null));
        ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao().insertOrReplace(new GreenSettings(AuthManager.getTokenKey(), "a1b2c3d4", null, null, null, null));
    }

    @Test
    public void itemPageShowsTheTappedItemsTitleAndBody() {
        // The second news item, so the test does not just confirm whichever page opens first.
        GreenEntityContent tapped = entity(news().get(1));

        DetailedFragment page = shownPage(openFromList(tapped));

        await(() -> text(page, R.id.header_view_title_expanded).equals(tapped.getTitle()));
        WebView body = page.getView().findViewById(R.id.web_view_content);
        // The body is loaded into the WebView as data with a base URL, and that data must contain
        // the item's description.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(tapped.getDescription()));
    }

    @Test
    public void twoYoutubeVideosOnOneLineEachBecomeAThumbnailAndTheTextBetweenStays() {
        GreenEntityContent article = entity(news().get(0));
        // Two embedded video iframes around a paragraph, saved before the page opens so that the
        // page renders this description.
        article.setDescription("<iframe src=\"https://www.youtube.com/embed/AAAAAAAAAAA\"></iframe><p>Between</p>"
                + "<iframe src=\"https://www.youtube.com/embed/BBBBBBBBBBB\"></iframe>");
        dao.getGreenEntityContentDao().update(article);

        DetailedFragment page = shownPage(openFromList(article));

        await(() -> text(page, R.id.header_view_title_expanded).equals(article.getTitle()));
        String html = shadowOf((WebView) page.getView().findViewById(R.id.web_view_content)).getLastLoadDataWithBaseURL().data;
        // Each video must turn into a thumbnail path with its id, and the paragraph between them
        // must stay.
        assertTrue(html.contains("vi/AAAAAAAAAAA/") && html.contains("<p>Between</p>") && html.contains("vi/BBBBBBBBBBB/"));
    }

    @Test
    public void swipingShowsTheNextItemOfTheList() {
        List<GreenListItem> items = news();
        ItemsDetailFragment detail = openFromList(entity(items.get(0)));
        ViewPager pager = detail.getView().findViewById(R.id.view_pager);

        // Moves one page on; the pager pages follow the order of the list items.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        shadowOf(Looper.getMainLooper()).idle();

        GreenEntityContent next = entity(items.get(1));
        await(() -> text(shownPage(detail), R.id.header_view_title_expanded).equals(next.getTitle()));
    }

    @Test
    public void likeSendsTheVoteAndShowsTheNewCountWhenSignedIn() {
        signIn();
        GreenEntityContent article = entity(news().get(0));
        // A null vote count is taken as 0, so the button is expected to show 1 after a first like.
        int likes = article.getRateUpDownVote1() == null ? 0 : article.getRateUpDownVote1();
        DetailedFragment page = shownPage(openFromList(article));

        page.getView().findViewById(R.id.button_social_like).performClick();

        await(() -> text(page, R.id.button_social_like).equals(String.valueOf(likes + 1)));
    }

    @Test
    public void likeOpensLoginWhenSignedOut() {
        // Without stored credentials, like opens the LOGIN fragment instead of sending a vote.
        DetailedFragment page = shownPage(openFromList(entity(news().get(0))));

        page.getView().findViewById(R.id.button_social_like).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentType.LOGIN.toString()));
    }

    @Test
    public void ratingUpdatesTheRatingFieldsOnly() {
        signIn();
        // A TodaySongs item, since the rate button used here is expected on a song page.
        GreenEntityContent song = entity(list(EntityList.ListType.TodaySongs, 2).get(0));
        Integer upDownVotes = song.getRateUpDownVotes();
        Integer ratings = song.getRateUserRatingVotes();
        DetailedFragment page = shownPage(openFromList(song, EntityList.ListType.TodaySongs));
        page.getView().findViewById(R.id.button_rate_review).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheetActionRate");

        // A rating button in the bottom sheet that the rate button opened.
        sheet.getView().findViewById(R.id.button_rate_hottttt).performClick();

        // Polls the same entity object that was loaded, so the new rating must reach that object.
        // The up/down vote count must stay as it was.
        await(() -> song.getRateUserRatingVotes() != null && !song.getRateUserRatingVotes().equals(ratings));
        assertEquals(upDownVotes, song.getRateUpDownVotes());
    }

    @Test
    public void shareSendsTheItemsShareUrl() {
        GreenEntityContent article = entity(news().get(0));
        // Saved before the page opens, so share uses the stored URL.
        article.setShareUrl("https://www.site.example/s/" + article.getId());
        dao.getGreenEntityContentDao().update(article);
        DetailedFragment page = shownPage(openFromList(article));

        page.getView().findViewById(R.id.button_social_share).performClick();

        // Share starts a chooser that wraps an ACTION_SEND intent whose text is the share URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(article.getShareUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullScreenGalleryCountsItsSlides() {
        // Loading news also stores article 402 with its galleries, which the gallery key and slide
        // count are read from.
        news();
        GreenEntityContent withGallery = dao.getGreenEntityContentDao().load(EntityKey.toKeyId("article", 402));
        EntityKey galleryKey = withGallery.getGreenEntityGalleryList().get(0).getKey();
        int slides = withGallery.getGreenEntityGalleryList().get(0).getGreenEntitySlideList().size();
        Bundle args = new Bundle();
        args.putSerializable(FlatGalleryFragment.Companion.getKey(), galleryKey);
        FragmentNavigator.showFragment(FragmentType.FLAT_GALLERY, args);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment gallery = activity.getSupportFragmentManager().findFragmentByTag(FragmentType.FLAT_GALLERY.toString());
        // The counter starts at "1/N" and must read "N/N" once the last slide is selected.
        assertEquals("1/" + slides, text(gallery, R.id.image_counter));

        ((GalleryView) gallery.getView().findViewById(R.id.gallery_view)).setCurrentItem(slides - 1);

        await(() -> text(gallery, R.id.image_counter).equals(slides + "/" + slides));
    }

    @Test
    public void aVideosFullScreenViewShowsOverThePageUntilItIsHidden() {
        GreenEntityContent video = entity(list(EntityList.ListType.Videos, 3).get(0));
        WebView embed = shownPage(openFromList(video, EntityList.ListType.Videos)).getView().findViewById(R.id.detailed_embedded_player);
        // The chrome client is set on the embedded player asynchronously, so the test waits for it
        // before calling it.
        await(() -> shadowOf(embed).getWebChromeClient() != null);
        View fullScreen = new View(activity);

        // Showing the custom view puts it on screen; hiding it must detach it again and leave the
        // embedded player visible.
        shadowOf(embed).getWebChromeClient().onShowCustomView(fullScreen, () -> { });
        assertTrue(fullScreen.isShown());
        shadowOf(embed).getWebChromeClient().onHideCustomView();
        assertEquals(null, fullScreen.getParent());
        assertEquals(View.VISIBLE, embed.getVisibility());
    }

    @Test
    public void anItemsExternalPageOpensInTheBrowserAndBackGoesThroughItsHistory() {
        GreenEntityContent article = entity(news().get(0));
        // With an external URL stored, opening the item shows BrowserFragment loading that URL
        // instead of an item page.
        article.setExternalUrl("https://www.site.example/article.401.html");
        dao.getGreenEntityContentDao().update(article);
        openFromList(article);
        BrowserFragment browser = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentType.BROWSER.toString());
        WebView web = browser.getView().findViewById(R.id.web_view);
        assertEquals(article.getExternalUrl(), shadowOf(web).getLastLoadedUrl());
        // The page's own history, as the web engine would record it (Robolectric's WebView keeps none).
        shadowOf(web).pushEntryToHistory(article.getExternalUrl());
        shadowOf(web).pushEntryToHistory("https://www.site.example/song.101.html");

        // Back with two history entries must call goBack once, show the earlier URL in
        // text_display and keep the browser fragment added, rather than closing it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(article.getExternalUrl(), text(browser, R.id.text_display));
        assertTrue(browser.isAdded());
    }

    @Test
    public void aLinkToAnItemInsideAPageOpensThatItem() {
        DetailedFragment page = shownPage(openFromList(entity(news().get(0))));
        WebView body = page.getView().findViewById(R.id.web_view_content);

        // A link to song 101's page inside the body is handed to the page's WebViewClient.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://www.media-portal.example/low-tide-song.101.html");

        // A new DETAILED_LIST fragment, not the one holding the original page, must replace it and
        // show "Low Tide" as its title.
        await(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(FragmentType.DETAILED_LIST.toString());
            return shown != page.getParentFragment() && shown.getView() != null
                    && text(shownPage((ItemsDetailFragment) shown), R.id.header_view_title_expanded).equals("Low Tide");
        });
    }
}

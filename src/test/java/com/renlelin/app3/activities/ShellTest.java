/*
 * Drives the app's launch path under Robolectric. A Splash activity is built and the main looper
 * is idled until it asks to start MainActivity. That captured intent is then used to build
 * MainActivity and inspect the home fragment's tabs and pager. Other tests replace
 * ServiceLocator.communicator, time the splash, resume one splash twice, open MainActivity from a
 * deep link, and press back. The tests share the static ServiceLocator state and the application's
 * queue of started activities, which nextStarted drains one intent at a time.
 */
package com.renlelin.app3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.R;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.feed.ListEvent;
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType;
import com.renlelin.app3.home.DetailedFragment;
import com.renlelin.app3.home.HomeFragment;
import com.renlelin.app3.home.ItemsDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Starts the SiteServer before any test here, since the splash and deep-link flows make site
     * requests.
     */
    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    /**
     * Polls done up to 1000 times, idling and sleeping 10 ms between checks, so it gives up after
     * roughly 10 s of sleeping. It never asserts, so callers check the outcome themselves. The
     * tests that pass a clock condition use it as a sleep that keeps the looper running.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Idling runs the work posted to the main thread, such as the splash's delayed
            // hand-off to MainActivity; without it that work would stay queued while the loop
            // sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Pops the next activity intent the application was asked to start, or returns null when none
     * is queued. Each call consumes one entry, so calling it inside an await loop both checks the
     * queue and drains it.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainActivityShowingTheHomeTabs() throws Exception {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        Intent[] started = new Intent[1];
        // The lambda stores each popped intent in the one-element array, so the non-null intent
        // that ended the wait is still available after the loop.
        await(() -> (started[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();

        // Building MainActivity from the captured intent reproduces the hand-off, including
        // whatever extras the splash put on it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        // The cast fails if a fragment other than HomeFragment occupies main_content.
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        TabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        assertEquals(7, tabs.getTabCount());
        assertEquals(7, pager.getAdapter().getCount());
        main.pause().stop().destroy();
    }

    @Test
    public void theSplashWaitIsShortOnTheSecondStart() throws Exception {
        // A site name the machine doesn't know: no list reaches the splash, only its wait ends it.
        ServiceLocator.communicator = new Communicator(RuntimeEnvironment.getApplication(), "https", "offline.example",
                new String[]{"offline.example"}, AppConfig.INSTANCE.getApiPrefix(), ServiceLocator.daoAmnesiaSession);
        // The first start is expected to take about 7 s and the second about 3.5 s, each within
        // 1000 ms. For example, a first run measured at 7600 ms passes, while one at 8100 ms
        // fails.
        assertEquals(7000, millisToMainActivity(), 1000);
        assertEquals(3500, millisToMainActivity(), 1000);
    }

    private static long millisToMainActivity() throws InterruptedException {
        // The clock starts before setup, so the measured span includes the splash's creation as
        // well as its wait.
        long start = System.currentTimeMillis();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        assertNotNull(started[0]);
        splash.pause().stop().destroy();
        return System.currentTimeMillis() - start;
    }

    @Test
    public void aSplashResumedAgainOpensMainActivityOnceAndLetsGoOfTheHomeListAtItsEnd() throws Exception {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Pausing, stopping, restarting and resuming drives the same splash through onResume a
        // second time.
        splash.pause().stop().restart().start().resume();
        await(() -> nextStarted() != null);
        // After the first hand-off, the test keeps the looper running for a further 1.5 s and then
        // expects no second MainActivity intent.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertNull(nextStarted());

        splash.pause().stop().destroy();
        List<Integer> loaded = new ArrayList<>();
        // This communicator records the requested pages instead of fetching them, so the assertion
        // below sees exactly which pages the broadcast triggers.
        ServiceLocator.communicator = new Communicator(RuntimeEnvironment.getApplication(), "https", "offline.example",
                new String[]{"offline.example"}, AppConfig.INSTANCE.getApiPrefix(), ServiceLocator.daoAmnesiaSession) {
            @Override
            public void loadList(EntityList.FetchMode fetchMode, int page) {
                loaded.add(page);
            }
        };
        // An empty Home page after the splash has ended asks for no next page.
        ServiceLocator.instance.getBroadcastManager().sendBroadcast(new Intent(BroadcastAction.ListUpdated.name())
                .putExtra("listName", EntityList.ListType.Home.toString())
                .putExtra("state", ListEvent.EMPTY_RESPONSE.getValue()).putExtra("page", 0));
        // Idling delivers the broadcast to the receivers before the recorded pages are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), loaded);
    }

    @Test
    public void aDeepLinkToAnItemNotYetStoredOpensItsPage() throws Exception {
        // The link's last path segment carries the type and number that the test expects to be
        // parsed as EntityKey("mixtape", 203, "").
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.media-portal.example/late-summer-mix-mixtape.203.html"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
        ItemsDetailFragment[] shown = new ItemsDetailFragment[1];
        // The detail fragment is looked up by its DETAILED_LIST tag and polled for, because it
        // appears only after posted work has run.
        await(() -> (shown[0] = (ItemsDetailFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(FragmentType.DETAILED_LIST.toString())) != null);
        assertNotNull(shown[0]);
        assertEquals(new EntityKey("mixtape", 203, ""), shown[0].getArguments().getSerializable(DetailedFragment.Companion.getItemKeyArg()));
        // The link's own callback and the list update that its fetch sends open the page once, not twice.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        // Exactly one back-stack entry shows the detail page was added once; opening it a second
        // time would make the count 2.
        assertEquals(1, main.get().getSupportFragmentManager().getBackStackEntryCount());
        main.pause().stop().destroy();
    }

    @Test
    public void backWithAnEmptyStackFinishesMainActivity() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the activity's posted startup work finish, so the back press below is what
        // finishes it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.get().isFinishing());
        // With nothing pushed onto the back stack, back is expected to finish the activity rather
        // than pop a screen.
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
    }
}

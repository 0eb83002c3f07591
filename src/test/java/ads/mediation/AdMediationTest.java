/*
 * Robolectric tests of ad mediation inside a BaseListFragment hosted by a FragmentActivity that
 * receives ad events. Each test first registers the stub adapter and attaches a new fragment. The
 * tests then check three things: a banner is added to the fragment's layout and reports clicks to
 * the activity, an unknown network name makes the factory throw, and an interstitial shows a
 * dialog once it loads.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ads.mediation.AdapterInfo.AdFormat;
import ads.mediation.exceptions.AdapterException;
import ads.mediation.stub.StubAdapter;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {

	public static class HostActivity extends FragmentActivity implements AdEventListener {
		/**
		 * Records the adapter passed to the latest onAdClick, so a test can check which adapter
		 * reported the click.
		 */
		Object clickedAdapter;

		@Override
		public void onAdClick(Object adapter, View view) {
			clickedAdapter = adapter;
		}

		@Override
		public void onAdShow(Object adapter, Object ad) {
		}
	}

	private HostActivity activity;
	private BaseListFragment host;

	@Before
	public void setUp() {
		// Runs before each test, so the stub adapter is in the shared registry whatever order the
		// tests run in.
		AdapterRegistry.getInstance().register(new AdapterInfo("Stub", AdFormat.BOTH, StubAdapter.class));
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		host = new BaseListFragment();
		// commitNow attaches the fragment synchronously, so its layout exists before a test adds
		// ads to it.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
	}

	private static NetworkConfig config(String name, AdFormat format) {
		return new NetworkConfig(name, format, new HashMap<>());
	}

	@Test
	public void bannerLoadsShowsAndReportsClick() {
		new BannerAd(host, config("stub", AdFormat.BANNER)).load();

		// The loaded banner must be the layout's only child for the click on child 0 to reach it.
		assertEquals(1, host.getLayout().getChildCount());
		host.getLayout().getChildAt(0).performClick();
		assertTrue(activity.clickedAdapter instanceof StubAdapter);
	}

	@Test
	public void unknownNetworkFails() {
		assertThrows(AdapterException.class, () -> AdapterFactory.createAdapter(
				config("nowhere", AdFormat.BANNER), AdapterRegistry.getInstance()));
	}

	@Test
	public void interstitialShowsOnceLoaded() {
		final InterstitialAd ad = new InterstitialAd(host, config("stub", AdFormat.INTERSTITIAL));
		// Confirms no dialog is showing before load, so the later check proves that load is what
		// showed it.
		assertNull(ShadowDialog.getLatestDialog());

		ad.load();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

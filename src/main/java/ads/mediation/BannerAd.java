/*
 * Banner ad that asks its BannerAdapter to load and adds the view reported through onShow to the
 * host's layout. A click resets state, hides the ad and forwards the click to the host's listener
 * unless the host was already detached. onDestroy removes the view and clears it before the base
 * cleanup.
 */
package ads.mediation;

import android.view.View;
import android.widget.RelativeLayout;

import ads.mediation.exceptions.AdapterException;

/**
 * Implementation of banner ad type
 */
public final class BannerAd extends AdBase implements BannerListener {

	private View bannerView;
	
	public BannerAd(BaseListFragment host, NetworkConfig config) {
		super(host, config);
	}

	/**
	 * The type parameter ties the request built by AdRequestFactory to the request type the
	 * adapter declares.
	 */
	private <T> void loadWith(BannerAdapter<T> adapter) throws AdapterException {
		final Navigator navigator = Navigator.from(host);
		final T adRequest = AdRequestFactory.create(adapter.getRequestClass(), host);
		adapter.loadAd(this, navigator, adRequest);
	}

	/* (non-Javadoc)
	 * @see ads.mediation.BannerListener#onClick()
	 */
	@Override
	public void onClick() {
		showAd(null);
	}
	
	/* (non-Javadoc)
	 * @see ads.mediation.BannerListener#onShow(android.view.View)
	 */
	@Override
	public void onShow(View banner) {
		bannerView = banner;
		final AdDisplay display = host.getLayout();
		// Without a layout, super.onShow is skipped and the view is not attached, though
		// bannerView still refers to it.
		if (display != null) {
			super.onShow();
			display.addView(bannerView, config.createLayoutParams());
		}
	}

	@Override
	public void load() throws AdapterException {
		loadWith(getBannerAdapter());
	}
	
	public void showAd(View ad) {
		resetState();
		
		// Captured before hideAd runs; the listener is notified only if the host was attached at
		// that point.
		boolean wasDetached = host.isDetached();
		hideAd();
		
		final AdEventListener listener = host.getListener();
		if (listener != null && !wasDetached) {
			listener.onAdClick(getBannerAdapter(), ad);
		}
	}
	
	@Override
	public void onDestroy() {
		final RelativeLayout layout = host.getLayout();
		if (layout != null && bannerView != null) {
			layout.removeView(bannerView);
		}
		
		bannerView = null;
		super.onDestroy();
	}
}

/*
 * Interstitial ad that loads through an InterstitialAdapter. When the adapter reports onShow, it
 * tells that adapter to display the interstitial. A click runs showAd, which resets state, hides
 * the ad and reports onAdShow to the host listener if the host was attached beforehand.
 */
package ads.mediation;

import ads.mediation.exceptions.AdapterException;

public final class InterstitialAd extends AdBase implements InterstitialListener {

	public InterstitialAd(BaseListFragment host, NetworkConfig config) {
		super(host, config);
	}
	
	private <T> void loadWith(InterstitialAdapter<T> adapter) throws AdapterException {
		final Navigator navigator = Navigator.from(host);
		final T adRequest = AdRequestFactory.create(adapter.getRequestClass(), host);

		adapter.loadAd(this, navigator, adRequest);
	}

	/* (non-Javadoc)
	 * @see ads.mediation.InterstitialListener#onClick()
	 */
	@Override
	public void onClick() {
		// A click reaches the listener as onAdShow with a null ad.
		showAd(null);
	}

	/* (non-Javadoc)
	 * @see ads.mediation.InterstitialListener#onShow()
	 */
	@Override
	public void onShow() {
		final InterstitialAdapter<?> adapter = getInterstitialAdapter();
		// A null adapter means nothing is displayed and the base onShow is not called.
		if (adapter != null) {
			super.onShow();
			adapter.showInterstitial();
		}
	}

	@Override
	public void load() throws AdapterException {
		loadWith(getInterstitialAdapter());
	}
	
	public void showAd(Object ad) {
		resetState();
		
		// Read before hideAd, so the check reflects the host's state when the event arrived.
		final boolean wasDetached = host.isDetached();
		hideAd();
		
		final AdEventListener listener = host.getListener();
		if (listener != null && !wasDetached) {
			listener.onAdShow(getInterstitialAdapter(), ad);
		}
	}
}

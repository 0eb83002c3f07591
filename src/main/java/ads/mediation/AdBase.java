package ads.mediation;

import ads.mediation.exceptions.AdapterException;

/**
 * One ad of a network for a host, loaded and shown through the adapter that AdapterFactory
 * creates from the registry.
 */
public abstract class AdBase {

	protected final BaseListFragment host;

	protected final NetworkConfig config;

	/** Null once the ad is destroyed. */
	private Adapter<?> adapter;

	/** Set when the network shows the ad; a click uses the ad up. */
	private boolean loaded;

	private boolean shown;

	/**
	 * Throws AdapterException when the config's network has no registered adapter.
	 */
	protected AdBase(BaseListFragment host, NetworkConfig config) {
		this.host = host;
		this.config = config;
		this.adapter = AdapterFactory.createAdapter(config, AdapterRegistry.getInstance());
	}

	public abstract void load() throws AdapterException;

	public void onShow() {
		loaded = true;
		shown = true;
	}

	protected void resetState() {
		loaded = false;
	}

	protected void hideAd() {
		shown = false;
	}

	protected BannerAdapter<?> getBannerAdapter() {
		return (BannerAdapter<?>) adapter;
	}

	protected InterstitialAdapter<?> getInterstitialAdapter() {
		return (InterstitialAdapter<?>) adapter;
	}

	public void onDestroy() {
		adapter = null;
		loaded = false;
		shown = false;
	}
}

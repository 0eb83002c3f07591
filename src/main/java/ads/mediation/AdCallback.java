package ads.mediation;

/**
 * Callback that is notified when a background task has completed
 */
public interface AdCallback {
	/**
	 * AdvertisingIdFetcher posts this to the main thread, even when the lookup failed.
	 */
	void onComplete();
}

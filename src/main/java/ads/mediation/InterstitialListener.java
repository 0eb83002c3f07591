package ads.mediation;

public interface InterstitialListener {
	void onClick();

	/**
	 * The adapter has loaded the interstitial and it can be shown.
	 */
	void onShow();
}

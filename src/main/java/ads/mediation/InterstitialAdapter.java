/*
 * Adapter contract that loads an interstitial, then displays it on showInterstitial.
 */
package ads.mediation;

public interface InterstitialAdapter<T> extends Adapter<T> {
	void loadAd(InterstitialListener listener, Navigator navigator, T adRequest);
	void showInterstitial();
}

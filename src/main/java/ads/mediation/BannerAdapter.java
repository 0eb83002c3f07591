/*
 * Adapter contract for banner loading; results go to a BannerListener.
 */
package ads.mediation;

public interface BannerAdapter<T> extends Adapter<T> {
	void loadAd(BannerListener listener, Navigator navigator, T adRequest);
}

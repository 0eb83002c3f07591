package ads.mediation;

import android.view.View;

/**
 * Hears the clicks and shows of a host's ads
 */
public interface AdEventListener {
	void onAdClick(Object adapter, View view);

	void onAdShow(Object adapter, Object ad);
}

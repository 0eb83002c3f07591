package ads.mediation;

import android.view.View;

/**
 * Does nothing
 */
public class NoOpListener implements AdEventListener {

	/* (non-Javadoc)
	 * @see ads.mediation.AdEventListener#onAdClick(java.lang.Object, android.view.View)
	 */
	@Override
	public void onAdClick(Object adapter, View view) {
		
	}

	/* (non-Javadoc)
	 * @see ads.mediation.AdEventListener#onAdShow(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void onAdShow(Object adapter, Object ad) {
		
	}
}

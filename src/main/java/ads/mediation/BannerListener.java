package ads.mediation;

import android.view.View;

public interface BannerListener {
	void onClick();

	/**
	 * The adapter hands over the banner it loaded.
	 */
	void onShow(View banner);
}

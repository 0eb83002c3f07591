package ads.mediation;

import android.content.Context;

/**
 * Receives the advertising id that AdvertisingIdFetcher looks up.
 */
public interface IdentifierTarget {
	Context getContext();

	void setAdvertisingId(String advertisingId);

	void setLimitAdTracking(boolean limitAdTracking);
}

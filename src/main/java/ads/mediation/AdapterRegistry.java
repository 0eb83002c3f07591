/*
 * Holds one process-wide pair of maps from network name to AdapterInfo, one map per ad format.
 * register passes both maps to the AdapterInfo's own register method, so which entries get written
 * depends on that method.
 */
package ads.mediation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapters that AdapterFactory can create, by format and upper-cased network name
 */
public final class AdapterRegistry {

	private static final AdapterRegistry instance = new AdapterRegistry();

	private final Map<String, AdapterInfo> banner = new HashMap<>();

	private final Map<String, AdapterInfo> interstitial = new HashMap<>();

	public static AdapterRegistry getInstance() {
		return instance;
	}

	public void register(AdapterInfo adapterInfo) {
		adapterInfo.register(banner, interstitial);
	}

	public Map<String, AdapterInfo> getAdapters(AdapterInfo.AdFormat format) {
		switch (format) {
			case BANNER: return banner;
			case INTERSTITIAL: return interstitial;
			// Any other format, such as the UNKNOWN that AdLoader gives its configs, gets an empty
			// map instead of null.
			default: return Collections.emptyMap();
		}
	}
}

/*
 * Describes one ad network adapter: its name, the ad formats it serves and the class to create.
 * register files it into per-format lookup maps keyed by the upper-cased name.
 */
package ads.mediation;

import java.util.Locale;
import java.util.Map;

public final class AdapterInfo {

	public enum AdFormat {
		UNKNOWN, BANNER, INTERSTITIAL, BOTH
	}

	private final String upperName;

	private final AdFormat format;

	private final Class<?> adClass;

	public AdapterInfo(String name, AdFormat adFormat, Class<?> adClass) {
		// Locale.US keeps the upper-casing independent of the device locale, so "i" always becomes
		// "I".
		this.upperName = name.toUpperCase(Locale.US);
		this.format = adFormat;
		this.adClass = adClass;
	}

	public Class<?> getAdClass() {
		return adClass;
	}

	public void register(Map<String, AdapterInfo> banner,
						 Map<String, AdapterInfo> interstitial) {
		// UNKNOWN matches no case, so it goes into neither map; an entry with the same upper-cased
		// name replaces an earlier one.
		switch (format) {
			case BANNER: banner.put(upperName, this); break;
			case INTERSTITIAL: interstitial.put(upperName, this); break;
			case BOTH: {
				banner.put(upperName, this);
				interstitial.put(upperName, this);
				break;
			}
		}
	}

	@Override
	public String toString() {
		return adClass.getName();
	}
}

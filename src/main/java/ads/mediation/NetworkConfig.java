package ads.mediation;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Locale;
import java.util.Map;

/**
 * One ad network's settings for an ad of one format
 */
public final class NetworkConfig {

	private final String networkName;

	private final AdapterInfo.AdFormat format;

	private final Map<String, Object> params;

	public NetworkConfig(String networkName, AdapterInfo.AdFormat format, Map<String, Object> params) {
		// Upper-cased like AdapterInfo's keys, so the config finds its adapter whatever the case.
		this.networkName = networkName.toUpperCase(Locale.US);
		this.format = format;
		this.params = params;
	}

	public String getNetworkName() {
		return networkName;
	}

	public AdapterInfo.AdFormat getFormat() {
		return format;
	}

	/**
	 * A banner spans the display's width at its own height.
	 */
	public RelativeLayout.LayoutParams createLayoutParams() {
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

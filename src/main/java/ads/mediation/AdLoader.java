package ads.mediation;

import ads.mediation.LoadResult.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the network configs that ads are made from
 */
public abstract class AdLoader {

	private final List<NetworkConfig> configs = new ArrayList<>();

	private String error;

	public abstract void load(ResultListener listener);

	/**
	 * The internal values join the network's params. The format is not known from a load, so
	 * the config is UNKNOWN.
	 */
	protected NetworkConfig createConfig(Map<String, Object> params, String networkName,
										 Map<String, Object> internal) {
		final Map<String, Object> all = new HashMap<>(params);
		all.putAll(internal);
		return new NetworkConfig(networkName, AdapterInfo.AdFormat.UNKNOWN, all);
	}

	/**
	 * The loaded configs replace the earlier ones.
	 */
	protected void processConfigs(List<NetworkConfig> loaded) {
		configs.clear();
		configs.addAll(loaded);
	}

	/**
	 * Null clears the last error.
	 */
	protected void reportError(String error) {
		this.error = error;
	}
}

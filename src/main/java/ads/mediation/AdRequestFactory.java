package ads.mediation;

import android.content.Context;

import ads.mediation.exceptions.AdapterException;

public final class AdRequestFactory {

	private AdRequestFactory() {
	}

	/**
	 * Builds the network's request through its public (Context) constructor, with the host's
	 * context. Any failure throws AdapterException.
	 */
	public static <T> T create(Class<T> requestClass, BaseListFragment host) {
		try {
			return requestClass.getConstructor(Context.class).newInstance(host.getContext());
		} catch (Exception ex) {
			throw new AdapterException(ex.getMessage());
		}
	}
}

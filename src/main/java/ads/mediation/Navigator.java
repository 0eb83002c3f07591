package ads.mediation;

/**
 * Hands an adapter the host that its ad was loaded for.
 */
public final class Navigator {

	private final BaseListFragment host;

	private Navigator(BaseListFragment host) {
		this.host = host;
	}

	public static Navigator from(BaseListFragment host) {
		return new Navigator(host);
	}
}

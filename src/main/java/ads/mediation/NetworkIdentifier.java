/*
 * Immutable holder for one network identifier string, which may be null.
 */
package ads.mediation;

public final class NetworkIdentifier {

	private final String identifier;

	public NetworkIdentifier(String identifier) {
		this.identifier =identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}

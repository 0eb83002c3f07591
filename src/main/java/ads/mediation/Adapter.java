package ads.mediation;

/**
 * An ad network's adapter; T is the network's ad request.
 */
public interface Adapter<T> {
	/**
	 * The class of the network's ad request, which AdRequestFactory builds for the host.
	 */
	Class<T> getRequestClass();
}

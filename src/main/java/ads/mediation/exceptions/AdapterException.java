package ads.mediation.exceptions;

/**
 * A network's adapter could not be found, created or handed its request.
 */
public class AdapterException extends RuntimeException {

	public AdapterException(String message) {
		super(message);
	}
}

package ads.mediation.exceptions;

/**
 * An ad configuration could not be loaded.
 */
public class LoadException extends RuntimeException {

	public LoadException(String message) {
		super(message);
	}
}

/*
 * Transition styles with NONE as the default; doesNotExist compares names against the constants
 * case-sensitively.
 */
package ads.mediation;

public enum TransitionType {

	NONE, RANDOM, FLIPFROMLEFT, FLIPFROMRIGHT, CURLUP, CURLDOWN;

	public static final TransitionType DEFAULT = NONE;

	/**
	 * For example, "curlUp" and null both return true.
	 */
	public static boolean doesNotExist(String name) {
		for (TransitionType type : values()) {
			if (type.name().equals(name)) {
				return false;
			}
		}
		return true;
	}
}

package ads.mediation;

public final class LoadResult {

	private LoadResult() {
	}

	/**
	 * Told how a load ended: 0 when it succeeded, 1 when it failed.
	 */
	public interface ResultListener {
		void onResult(int code);
	}
}

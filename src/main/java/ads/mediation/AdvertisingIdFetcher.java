/*
 * Runnable that reads the Play services advertising ID and limit-ad-tracking flag by reflection
 * and hands them to an IdentifierTarget. It then posts the AdCallback's onComplete to the main
 * thread. Target and callback are held weakly, so either may be gone by the time run executes.
 * Every exit path of run calls notifyCallback exactly once, whether or not an ID was obtained.
 */
package ads.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Retrieves Google Advertising ID
 */
public class AdvertisingIdFetcher implements Runnable {

	/**
	 * Bound to the main looper, so onComplete always runs on the UI thread whichever thread ran
	 * the fetch.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final WeakReference<IdentifierTarget> targetRef;
	private final WeakReference<AdCallback> callbackRef;

	public AdvertisingIdFetcher(IdentifierTarget target, AdCallback callback) {
		this.targetRef = new WeakReference<>(target);
		this.callbackRef = new WeakReference<>(callback);
	}
	
	private IdentifierTarget getTarget() {
		return targetRef != null ? targetRef.get() : null;
	}

	private void notifyCallback() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				final AdCallback callback = callbackRef != null ? callbackRef.get() : null;
				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	@Override
	public void run() {

		Class<?> adClientClass = null;
		try {
			// Looking the class up by name lets the app run without Play services present; if it
			// is absent, adClientClass just stays null.
			adClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		} catch (Throwable t) {
			// Play services are not available
		}

		final IdentifierTarget target = getTarget();
		if (adClientClass == null || target == null) {
			notifyCallback();
			return;
		}

		final Context context = target.getContext();
		if (context == null) {
			notifyCallback();
            return;
		}
		try {
			final Method getAdvertisingIdInfo = adClientClass.getMethod("getAdvertisingIdInfo"
					, Context.class);

			final Object advertisingIdInfo = getAdvertisingIdInfo.invoke(null, context);

			if (advertisingIdInfo != null) {

				final Method getAdId = advertisingIdInfo.getClass().getMethod("getId");
				// Any cast or reflective failure is swallowed by the catch below; the ID may
				// already be set when the tracking-flag call fails.
				target.setAdvertisingId((String)getAdId.invoke(advertisingIdInfo));

				final Method isLimitAdTrackingEnabled = advertisingIdInfo.getClass().getMethod("isLimitAdTrackingEnabled");
				target.setLimitAdTracking((Boolean)isLimitAdTrackingEnabled.invoke(advertisingIdInfo));

			}

		} catch (Throwable t) {
			// Failed to call the method
		}

		notifyCallback();
	}
}

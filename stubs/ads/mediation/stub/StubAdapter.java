// Stand-in for an ad network's adapter (no network SDK here): a text banner and a dialog interstitial.
package ads.mediation.stub;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import ads.mediation.BannerAdapter;
import ads.mediation.BannerListener;
import ads.mediation.InterstitialAdapter;
import ads.mediation.InterstitialListener;
import ads.mediation.Navigator;

public class StubAdapter implements BannerAdapter<StubAdapter.Request>, InterstitialAdapter<StubAdapter.Request> {

	/** The network's ad request: the host's context. */
	public static final class Request {
		final Context context;

		public Request(Context context) {
			this.context = context;
		}
	}

	private InterstitialListener interstitialListener;

	private Request interstitialRequest;

	@Override
	public Class<Request> getRequestClass() {
		return Request.class;
	}

	@Override
	public void loadAd(BannerListener listener, Navigator navigator, Request adRequest) {
		final TextView banner = new TextView(adRequest.context);
		banner.setText("Ad");
		banner.setOnClickListener(v -> listener.onClick());
		listener.onShow(banner);
	}

	@Override
	public void loadAd(InterstitialListener listener, Navigator navigator, Request adRequest) {
		interstitialListener = listener;
		interstitialRequest = adRequest;
		listener.onShow();
	}

	@Override
	public void showInterstitial() {
		final Dialog dialog = new Dialog(interstitialRequest.context);
		final TextView ad = new TextView(interstitialRequest.context);
		ad.setText("Ad");
		ad.setOnClickListener(v -> {
			dialog.dismiss();
			interstitialListener.onClick();
		});
		dialog.setContentView(ad);
		dialog.show();
	}
}

package ads.mediation.vast;

import android.os.AsyncTask;

import ads.mediation.vast.model.VastAd;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches a VAST response in the background and hands its first ad, or null, to the callback
 * on the main thread.
 */
public class VastTask extends AsyncTask<String, Void, VastAd> {

	public interface Callback {
		void onLoaded(VastAd vastAd);
	}

	private final Callback callback;

	public VastTask(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected VastAd doInBackground(String... urls) {
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try (InputStream in = connection.getInputStream()) {
				final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(in).getDocumentElement();
				final NodeList ads = root.getElementsByTagName("Ad");
				// A VAST response without an Ad has no ad to show.
				return "VAST".equals(root.getTagName()) && ads.getLength() > 0
						? new VastAd((Element) ads.item(0)) : null;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(VastAd vastAd) {
		callback.onLoaded(vastAd);
	}
}

package ads.mediation.vast.model;

import org.w3c.dom.Element;

/**
 * One Ad element of a VAST response
 */
public final class VastAd {

	private final Element ad;

	public VastAd(Element ad) {
		this.ad = ad;
	}
}

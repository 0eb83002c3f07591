package ads.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layout that a host's banners are added to
 */
public class AdDisplay extends RelativeLayout {

	public AdDisplay(Context context) {
		super(context);
	}

	public AdDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

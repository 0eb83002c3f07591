package ads.mediation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment that hosts ads: its view is the ad display, its activity hears the ad events.
 */
public class BaseListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new AdDisplay(inflater.getContext());
	}

	public AdDisplay getLayout() {
		final View view = getView();
		return view instanceof AdDisplay ? (AdDisplay) view : null;
	}

	public AdEventListener getListener() {
		final Object activity = getActivity();
		return activity instanceof AdEventListener ? (AdEventListener) activity : null;
	}
}

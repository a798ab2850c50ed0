/*
 * Shows one flyer image whose drawable is chosen from two inputs: the boolean argument
 * bundle_is_landscape and the AppConfig.isCityGuide flag. onCreateView inflates the layout, and
 * onActivityCreated then picks the image once the views exist.
 */
package app.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.russia.R;

import config.AppConfig;

public class FlyerFragment extends Fragment {

	private boolean isLandscape;
	private ImageView flyerImage;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Searches the host activity's view hierarchy, which holds this fragment's inflated view
		// once it is attached.
		flyerImage = (ImageView) getActivity().findViewById(
				R.id.flyer_orientation);
		// The arguments bundle must be set; a missing key reads as false and selects portrait.
		isLandscape = getArguments().getBoolean(
				"bundle_is_landscape");

		// City guide builds always use the portrait city flyer and ignore the landscape flag; only
		// the country variant switches between landscape and portrait.
		if (!AppConfig.isCityGuide) {
			if (isLandscape) {
				flyerImage.setBackgroundResource(R.drawable.flyer_landscape_country);
			} else {
				flyerImage.setBackgroundResource(R.drawable.flyer_potrait_country);
			}
		} else {
			flyerImage.setBackgroundResource(R.drawable.flyer_potrait_city);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_screen_flyer,
				null);

		return rootView;
	}

}

/*
 * Shows a recipe's preparation text from the recipeMethod argument in a scroll view, and scrolls
 * back to the top each time the fragment resumes. For users whose is_premium_ad preference is
 * false, each creation also raises the sp_app_fact_counter value in the myPref preferences. The
 * count stops rising once it reaches NavDrawerActivity.lastPositionX. The fact layout is hidden
 * unconditionally.
 */
package app.contribute;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.russia.R;

public class RecipeMethodFragment extends Fragment{
	
	private String recipeMethod;
	int recipeId;
	private TextView methodText;
	private ScrollView scrollView;
	private RelativeLayout factLayout;
	private ImageView factImage;
	private SharedPreferences prefs;
	private boolean isPremium = false;
	protected SharedPreferences.Editor editor;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		prefs = getActivity().getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
		// Missing preference means not premium, so the counter logic below runs.
		isPremium = prefs.getBoolean("is_premium_ad", false);

		recipeId = getArguments().getInt("recipeId", 0);
		// Falls back to an empty string when the argument is missing or null.
		recipeMethod= getArguments().getString("recipeMethod", "");		
		methodText = (TextView) getView().findViewById(R.id.tv_method);
		scrollView = (ScrollView)getView().findViewById(R.id.scrollView1);
		methodText.setText(""+recipeMethod);
		factLayout = (RelativeLayout) getView().findViewById(R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage = (ImageView) getView().findViewById(R.id.fact_image);
		if(!isPremium){
			// Raises the counter by one per creation until it equals lastPositionX. For example,
			// with lastPositionX 3 it goes 0, 1, 2, 3 and then stays at 3. apply() writes to disk
			// asynchronously.
			if(prefs.getInt("sp_app_fact_counter", 0)<NavDrawerActivity.lastPositionX){
				System.out.println("Fact interval below");
				int count = prefs.getInt("sp_app_fact_counter", 0) + 1;
				editor.putInt("sp_app_fact_counter", count).apply();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.recipe_preparation_fragment, container,false);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Posted to the view's queue so the scroll runs after pending layout, when the content's
		// height is known.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0,0);
			}
		});
	}
}

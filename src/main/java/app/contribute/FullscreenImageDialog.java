/*
 * A full-screen dialog that pages through a list of image URLs, opening at a given index.
 * onCreateView inflates the layout with the title bar removed. onActivityCreated then reads
 * position, imagesurls and fromTravelogue from the arguments and builds a
 * FullscreenImagePagerAdapter from them and the pager. After that it jumps to the starting page
 * and makes a tap on the base layout close the dialog. The arguments must be set before the dialog
 * is shown, because they are read without null checks.
 */
package app.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.helper.CustomViewPager;
import com.seltavik.cg.russia.R;

import app.adapter.FullscreenImagePagerAdapter;

import java.util.ArrayList;

public class FullscreenImageDialog extends DialogFragment {
    private CustomViewPager viewPager;
    /**
     * Starts as the position argument; after that it follows the page index reported by
     * onPageScrolled.
     */
    private int currentPosition;
    private ArrayList imageUrls;
    private String fromTravelogue;
    private FullscreenImagePagerAdapter adapter;
    private View baseLayout;
    
    
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = (CustomViewPager)getView().findViewById(R.id.pager);
        baseLayout = getView().findViewById(R.id.layoutImageBase); 
        final Bundle args = getArguments();
        currentPosition = args.getInt("position");
        imageUrls = args.getStringArrayList("imagesurls");
        fromTravelogue = args.getString("fromTravelogue");
        imageUrls.size();
        adapter = new FullscreenImagePagerAdapter(getActivity(),imageUrls,fromTravelogue,viewPager);
        viewPager.setAdapter(adapter);
        // Must come after setAdapter, since the pager has no pages to select before an adapter is
        // attached.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				System.out.println("onPageSelected "+position);
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println("onPageScrollStateChanged "+state);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled fires repeatedly during a swipe, so when the pager settles with
				// offset 0 this holds the settled page's index.
				currentPosition = position;				
			}
		});
        baseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				
			}
		});
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the window's content is set, so the title bar is removed
        // here before the inflated view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.activity_fullscreen_view,null);
    }

    

}

/*
 * Pages through the outlook list held by the DataManager singleton in a ViewPager with a title
 * strip, under a back-navigating toolbar titled from the catName extra. onCreate also reads the
 * premium flag from the myPref preferences and, for non-premium users, advances a stored fact
 * counter; the fact layout starts hidden. onStart and onStop open and close an analytics session
 * around the visible period.
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.russia.R;

import app.adapter.OutlookPagerAdapter;

import app.data.AppUtils;
import app.data.DataManager;

import java.util.ArrayList;

public class OutlookActivity extends NavDrawerActivity {
	
	private Toolbar toolbar13;
	private ArrayList outlookList;
	private ViewPager viewPager;
	private OutlookPagerAdapter pagerAdapter;
	private RelativeLayout factLayout;
	private ImageView factImage;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private boolean isPremium = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outlook_view);
		drawerToggleEnabled = false;
		toolbar13 = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar13);
		toolbar13.setNavigationOnClickListener(new View.OnClickListener(){ 
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		flyerEnabled = false;
		setupAdBanner();
		preferences = getSharedPreferences("myPref", MODE_PRIVATE);
		preferencesEditor =preferences.edit();
		// The premium state is read once per onCreate from is_premium_ad and defaults to false
		// when it was never stored.
		isPremium = preferences.getBoolean("is_premium_ad", false);
		String catName = getIntent().getStringExtra("catName");
		setToolbarTitle(catName);
		outlookList = DataManager.getInstance().getOutlookList();
		viewPager = null;
		pagerAdapter = new OutlookPagerAdapter(outlookList);
		viewPager = ((ViewPager) findViewById(R.id.pager));
		viewPager.setAdapter(pagerAdapter);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.title);
		factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage = (ImageView) findViewById(R.id.fact_image);
		
		// Count visits while the fact counter is below the fact interval
		if (!isPremium && preferences.getInt("sp_app_fact_counter", 0) < lastPositionX){
			System.out.println("Fact interval below");
			preferencesEditor.putInt("sp_app_fact_counter", 
					preferences.getInt("sp_app_fact_counter", 0) + 1).apply();
		}
				
		// Tabs are shown only when there is more than one page; a null, empty or single-item list
		// hides the strip.
		if (outlookList != null && outlookList.size() > 1) {
			pagerTabStrip.setVisibility(View.VISIBLE);
		} else {
			pagerTabStrip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics errors are caught and printed so the screen still starts.
		try {
			AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
			AppUtils.getInstance(this).logEvent("Outlook Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onStop() {
		// Logs the screen and ends the session before calling super.onStop; errors are only
		// printed.
		try {
			AppUtils.getInstance(this).logScreen("Outlook Page");
			AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onStop();
    }

}

/*
 * Shows a swipeable pager of fact pages under a toolbar whose navigation icon acts as back, titled
 * from the "catName" extra and optionally opened on the fact named by "term_name". onCreate reads
 * the premium flag from the "myPref" store, sets up the ad banner and builds the pager from
 * DataManager's fact names. For non-premium users it also counts the visit. onStart and onStop
 * bracket the visible time with an analytics session and log the page name.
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

import app.adapter.FactsPagerAdapter;

import app.data.DataManager;
import app.data.AppUtils;

import java.util.ArrayList;

public class FactsActivity extends NavDrawerActivity {

    private ViewPager pager;
    private FactsPagerAdapter factsAdapter;
    /**
     * Raw list of fact names. Entries are cast to String when matching term_name, and a list index
     * is used directly as the pager position.
     */
    private ArrayList facts;
    private SharedPreferences prefs4;
    private SharedPreferences.Editor prefsEditor2;
    private boolean isPremium = false;
    private String termName;
    private RelativeLayout factLayout;
    private ImageView factImage;
    private Toolbar toolbar5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facts_detail);
        drawerToggleEnabled = false;
        toolbar5 = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar5);
        toolbar5.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs4 = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor2 = prefs4.edit();

        // The default is false, so a missing key treats the user as non-premium and the visit
        // counter below runs.
        isPremium = prefs4.getBoolean("is_premium_ad", false);
        setToolbarTitle(getIntent().getStringExtra("catName"));
        termName = getIntent().getStringExtra("term_name");
        flyerEnabled = false;

        setupAdBanner();


        facts = DataManager.getInstance().getFactNames();

        pager = null;
        factsAdapter = new FactsPagerAdapter(facts);
        pager = findViewById(R.id.pager);
        pager.setAdapter(factsAdapter);
        PagerTabStrip title = findViewById(R.id.title);
        factLayout = findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = findViewById(R.id.fact_image);
        if (!isPremium) {
            // Counts fact-page visits up to the inherited lastPositionX limit and then stops. With
            // a limit of 3 the stored value goes 0, 1, 2, 3 and stays at 3.
            if (prefs4.getInt("sp_app_fact_counter", 0) < lastPositionX) {
                System.out.println("Fact interval below");
                prefsEditor2.putInt("sp_app_fact_counter", prefs4.getInt("sp_app_fact_counter", 0) + 1).apply();
            }
        }
        // With one fact or none, the tab strip is hidden and the pager stays on its first page.
        if (facts != null && facts.size() > 1) {
            // The match ignores case and the first matching name wins. An empty or missing term
            // leaves page 0 selected.
            if (termName != null && !termName.equalsIgnoreCase("")) {
                for (int f = 0; f < facts.size(); f++) {
                    if (termName.equalsIgnoreCase((String) facts.get(f))) {
                        pager.setCurrentItem(f);
                        break;
                    }
                }
            }

            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Analytics errors are only printed, so they cannot stop the screen from starting.
        try {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            AppUtils.getInstance(this).logEvent("Facts Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        try {
            AppUtils.getInstance(this).logScreen("Facts Detail Page");
            AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }


}

/*
 * Shows a transparent, title-less overlay with a one-page pager holding a FlyerFragment, which is
 * told whether the display is turned sideways. onCreate loads DataManager's flyer items into the
 * static flyerItems before the pager is built. Every exit, whether the cancel button, back or any
 * other path, goes through finish, which writes "firstTimeText" false to the "myPref" store.
 */
package com.seltavik.cg.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.russia.R;

import app.data.DataManager;

import app.contribute.FlyerFragment;

import java.util.ArrayList;

public class HomeScreenFlyerActivity extends androidx.fragment.app.FragmentActivity {

    /**
     * Public and static, so it outlives this activity and is replaced on every onCreate.
     */
    public static ArrayList flyerItems;
    private ViewPager pager;
    /**
     * getCount returns this value, so the pager has exactly one page.
     */
    private int pageCount = 1;
    private int currentPage;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean initialized = false;
    private ImageView cancelButton;
    private boolean isLandscape;

    @Override
    public void finish() {
        // we are editing the preference to switch the first time flyer message off
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("firstTimeText", false);
        // apply writes in the background, so finish is not held up by storage.
        prefsEditor.apply();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after super so the preference is written even if super only pops a
        // fragment back stack entry instead of finishing.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remove the activity title bar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // remove background to get activity transparent view
        getWindow().setBackgroundDrawable(null);

        // Window features are requested before super.onCreate and setContentView, because
        // requestFeature must come before any content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_flyer);
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        cancelButton = findViewById(R.id.cancelFlyer);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        WindowManager windowManager =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Rotation is measured from the device's natural orientation: 90 and 270 count as
        // landscape, 0 and 180 do not. A device whose natural orientation is landscape is
        // therefore reported the other way round.
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:

                isLandscape = true;
                break;
            default:
                isLandscape = false;
        }
        // load the flyer items
        flyerItems = DataManager.getInstance().getFlyerItems();
        // Items are loaded first, so they are in place before the adapter creates the fragment.
        setupPager();

    }

    private void setupPager() {
        pager = findViewById(R.id.pager);

        FlyerPagerAdapter pagerAdapter = new FlyerPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Read right after setAdapter, so this holds the first page, 0.
        currentPage = pager.getCurrentItem();

    }

    /**
     * getCount() returns pageCount, which stays 1 here. getItem() builds a fresh FlyerFragment for any
     * position, carrying only the landscape flag.
     */
    private class FlyerPagerAdapter extends FragmentPagerAdapter {

        public FlyerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment currentFragment;
            Bundle data;
            data = new Bundle();
            currentFragment = new FlyerFragment();
            // isLandscape is read when the fragment is created, so it reflects the rotation found
            // in onCreate.
            data.putBoolean("bundle_is_landscape", isLandscape);
            currentFragment.setArguments(data);
            return currentFragment;
        }
    }


}

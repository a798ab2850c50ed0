/*
 * Shows the word categories as a grid whose column count depends on orientation. A tap plays a
 * short press animation, then opens either the detail screen or the contribution screen. A
 * SharedPreferences counter of detail openings decides when an interstitial ad is loaded and shown
 * before navigating, and premium users skip ads. onCreate also loads translated dialog labels, may
 * show the in-app pack dialog, and calls setupGrid, which sizes the items and then calls
 * setupAdapter; onStart and onStop open and close an analytics session.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import adapter.ListViews;
import app.contribute.ImagePackDownloadDialog;
import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.utils.FastScroller;

import app.listener.DialogDismissListener;

import config.AppConfig;

import app.model.CategoryItem;
import app.model.DownloadItem;

import listener.AdCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid screen of categories; setupGrid must run after spanCount is set, because it derives
 * itemWidth from it before building the adapter.
 */
public class LanguagesGridViewActivity extends NavDrawerActivity {

    /**
     * "myPref" store holding the base language, the premium flag, the base-language-changed flag
     * and the "detailInterstitial" counter.
     */
    private SharedPreferences prefs;
    private int screenWidth;
    private int screenHeight;
    private int screenWidthPx;
    /**
     * Columns in the grid: the R.integer.spanCount value in landscape, one fewer in portrait.
     */
    private int spanCount;
    /**
     * Pixel width of one grid cell, the screen width divided by spanCount.
     */
    private int itemWidth;

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ArrayList<CategoryItem> categories;
    private ListViews.OnItemClickListener itemClickListener;
    private Bundle extras;
    private ArrayList<CategoryItem> localizedCategories;
    private Toolbar toolbar;
    /**
     * Set while a tap animation runs so further taps are ignored until it ends.
     */
    private boolean isAnimating = false;
    private boolean isPremium = false;
    private FastScroller fastScroller;
    private int selectedPosition = 0;
    /**
     * Number of detail openings since the last interstitial, mirrored from the
     * "detailInterstitial" preference; 5 or more means an ad is due.
     */
    private int detailInterstitialCount;
    /**
     * Maps translation keys to translated strings as returned by DataManager.getTranslations for
     * translationKeys.
     */
    private HashMap translations = new HashMap();
    private ArrayList translationKeys = new ArrayList();
    private String laterLabel;
    private String yesLabel;
    private String removeAdsLabel;
    /**
     * Stays null unless the base language is Punjabi, Gujarati, Telugu, Malayalam or Tamil.
     */
    private Typeface customTypeface = null;

    // Adaptes is getting initialized here
    private void setupAdapter() {
        // data set
        categories = DataManager.getInstance().getWordCategories();
        // Localized names are looked up by the same position as categories when a detail screen is
        // opened.
        localizedCategories = DataManager.getInstance().
                getLocalizedCategories(prefs.getString("base_lang_selected", null));

        itemClickListener = new ListViews.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final int position)
            {
                // Drops taps that arrive while a previous press animation is still running, so one
                // tile cannot start two launches.
                if (!isAnimating)
                {
                    selectedPosition = position;
                    isAnimating = true;
                    // The counter is read at tap time and checked when the animation ends to pick
                    // the ad path or the direct path.
                    detailInterstitialCount = prefs.getInt("detailInterstitial",0);

                    // Scales the tapped tile 1.0 → 0.9 → 1.0 on both axes as press feedback.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X,
                            1.0f, 0.9f, 1.0f);

                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y,
                            1.0f, 0.9f, 1.0f);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleX, scaleY);

                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            isAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isAnimating = false;

                                // The ad path is taken only when online, not premium and at least
                                // 5 openings have been counted; otherwise the screen opens
                                // directly and the counter grows by one.
                                if (AppUtils.isNetworkAvailable(LanguagesGridViewActivity.this) &&
                                    !isPremium
                                        && detailInterstitialCount >= 5)
                            {
                                openCategory(position);
                                isAnimating = false;
                            }
                            else
                            {
                                // The "contribute" tile is the one appended at the end of
                                // categories in setupAdapter.
                                if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                                    Intent intent = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                                    intent.putExtra("table_name", "ld_word");
                                    intent.putExtra("detail_view_type", "ld_word");
                                    // Request code 7150 identifies the contribution result.
                                    startActivityForResult(intent, 7150);
                                } else {
                                    Intent intent = new Intent(LanguagesGridViewActivity.this,
                                            LanguagesDetailViewActivity.class);
                                    intent.putExtra("catName",
                                            categories.get(position).getName());
                                    // If the localized list has no usable entry at this position,
                                    // the exception is printed and the extra is left out, so
                                    // navigation still goes ahead.
                                    try
                                    {
                                        intent.putExtra("localizedCatName",localizedCategories.get(position).getName());
                                    } catch (Exception ex){
                                        ex.printStackTrace();
                                    }

                                    intent.putExtra("table_name","ld_word");
                                    startActivity(intent);
                                }

                                // Re-read and incremented, so a counter of 4 becomes 5 here and an
                                // ad is preloaded on the next onCreate.
                                detailInterstitialCount = prefs.getInt("detailInterstitial",0);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putInt("detailInterstitial", ++detailInterstitialCount);
                                edit.apply();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });

                    // 400 ms with an accelerate factor of 1, so the tile speeds up through the
                    // scale and the launch waits for the end.
                    animatorSet.setDuration(400);
                    animatorSet.setInterpolator(new AccelerateInterpolator(1));
                    animatorSet.start();
                }

            }
        };


        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        // The fast scroller is bound to the recycler view and the category list before the adapter
        // is set.
        fastScroller.setAdapterSectionsFlagged(recyclerView, categories, true);

        // Appended last, so the contribution tile's position is categories.size() - 1 after this
        // line.
        CategoryItem contributeItem = new CategoryItem("contribute", "contribution.png");
        categories.add(contributeItem);

        // Falls back to "english" for the adapter, while the localized lookup above passes null
        // when the preference is missing.
        String keyBaseLang = prefs.getString("base_lang_selected", "english");
        // itemWidth and spanCount must already be computed by setupGrid for the cells to be sized
        // correctly.
        adapter = new CategoryAdapter(categories,keyBaseLang,
                LanguagesGridViewActivity.this, itemClickListener, itemWidth, spanCount);
        recyclerView.setAdapter(adapter);

    }


    // If interstitial count is 5 or more then load the interstitial ad
    private void showInterstitialIfNeeded() {
        // Preloads the ad once 5 or more detail openings are counted, so it is ready when
        // openCategory shows it.
        detailInterstitialCount = prefs.getInt("detailInterstitial", 0);
        if (detailInterstitialCount >= 5) {
            loadInterstitialAd();
        }
    }

    private void setupGrid()
    {
        Point screenWidthHeight = new Point();
        // Display size in pixels, which covers the current orientation.
        getWindowManager().getDefaultDisplay().getSize(screenWidthHeight);
        screenWidth = screenWidthHeight.x;
        screenHeight = screenWidthHeight.y;

        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so screenWidthPx
        // equals screenWidth.
        screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidth,
                getResources().getDisplayMetrics());

        // Example: a 1080 px wide screen with 2 columns gives 540 px per cell.
        itemWidth = screenWidthPx / spanCount;
       layoutManager = new GridLayoutManager(this, spanCount);

        recyclerView.setLayoutManager(layoutManager);
        setupAdapter();
    }

    /**
     * Lets flyers show again once the in-app dialog is dismissed.
     */
    DialogDismissListener dismissListener = new DialogDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            flyerEnabled = true;
        }
    };

    private void showInAppDialog() {
        // Shown only when launch extras exist and the in-app flag in AppConfig is off; flyers are
        // paused while it is open.
        if (extras!=null && !AppConfig.isInAppEnabled) {
            flyerEnabled = false;
            extras.putBoolean("isCallFromSetting", false);
            ImagePackDownloadDialog inAppDialogBox = new ImagePackDownloadDialog();
            inAppDialogBox.setArguments(extras);
            inAppDialogBox.show(getFragmentManager(), "showInappDialog");
            inAppDialogBox.setDismissCallback(dismissListener);
            // Clearing the pending flag keeps the dialog from appearing again on later creations.
            AppConstants.inAppDialogPending = false;
        }
    }

    private void openCategory(final int position) {
        detailInterstitialCount = prefs.getInt("detailInterstitial",0);

        if (!isPremium) {
            if (detailInterstitialCount >= 5) {
                // Whether or not the ad was displayed, the callback resets the counter to 0 and
                // then navigates, so the count starts over.
                showInterstitialAd(new AdCallback()
                {
                    @Override
                    public void onResult(boolean adDisplayed)
                    {
                        detailInterstitialCount = 0;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("detailInterstitial", 0);
                        editor.apply();

                        if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                            Intent i = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                            i.putExtra("table_name", "ld_word");
                            i.putExtra("detail_view_type", "ld_word");
                            startActivityForResult(i, 7150);
                        } else {
                            Intent i = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                            i.putExtra("catName", categories.get(position).getName());
                            i.putExtra("table_name", "ld_word");
                            startActivity(i);
                        }
                    }
                });
            } else {
                // Counter below 5: no ad is shown, the counter is incremented, and the chosen
                // screen opens.
                isAnimating = false;
                detailInterstitialCount = prefs.getInt("detailInterstitial", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("detailInterstitial", ++detailInterstitialCount);
                editor.apply();

                if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                    Intent i = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                    i.putExtra("table_name", "ld_word");
                    i.putExtra("detail_view_type", "ld_word");
                    startActivityForResult(i, 7150);
                    return;
                }

                Intent i = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                i.putExtra("catName", categories.get(position).getName());
                i.putExtra("table_name", "ld_word");
                startActivity(i);
            }

        } else {
            // Premium users navigate directly and the counter is neither read for ads nor changed.
            if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                Intent i = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                i.putExtra("table_name", "ld_word");
                i.putExtra("detail_view_type", "ld_word");
                startActivityForResult(i, 7150);
                return;
            } else {
                Intent i = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                i.putExtra("catName", categories.get(position).getName());
                i.putExtra("table_name", "ld_word");
                startActivity(i);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait uses one column fewer; setupGrid then rebuilds the layout manager and the
        // adapter for the new width.
        spanCount = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                getResources().getInteger(R.integer.spanCount) - 1 : getResources().getInteger(R.integer.spanCount);
        setupGrid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_grid_view);
        showLanguageMenu = true;
        drawerToggleEnabled = true;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        super.setupNavigationDrawer(true);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // prefs must be assigned before the font choice, premium check and grid setup that all
        // read it.
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);


        //Declare Custom-Fonts for translated languages.
        String currentLang = prefs.getString("base_lang_selected", null);

        // Picks a bundled font for scripts that need one, loaded through the assets of
        // NavDrawerActivity.currentActivity.
        if(currentLang.equalsIgnoreCase("punjabi")){
            customTypeface = Typeface.createFromAsset(NavDrawerActivity.currentActivity.getAssets(), "fonts/bulara_5.ttf");
        }else if(currentLang.equalsIgnoreCase("gujarati") || currentLang.equalsIgnoreCase("telugu")
                || currentLang.equalsIgnoreCase("malayalam")|| currentLang.equalsIgnoreCase("tamil")){
            customTypeface = Typeface.createFromAsset(NavDrawerActivity.currentActivity.getAssets(), "fonts/shruti.ttf");
        }

        extras = getIntent().getExtras();
        isPremium = prefs.getBoolean("is_premium_ad", false);

        // Non-premium users get the interstitial preloaded here when the counter has reached 5.
        if (!prefs.getBoolean("is_premium_ad", false)) {
            showInterstitialIfNeeded();
        }

        //Improve the recyclerview performance
        recyclerView.setHasFixedSize(true);

        translationKeys.add("msg_later_lang");
        translationKeys.add("msg_yes_lang");
        translationKeys.add("msg_ridofads_lang");

        // Getting translated labels
        DataManager dm = new DataManager(true);
        this.translations = dm.getTranslations(this.translationKeys);
        // A translated label is used only when the key maps to a non-null value; otherwise the
        // string resource is the fallback.
        laterLabel = (translations.containsValue( translations.get("msg_later_lang") ) && translations.get("msg_later_lang") != null) ?
                (String)translations.get("msg_later_lang") :
                getResources().getString(R.string.later);
        yesLabel = (translations.containsValue( translations.get("msg_yes_lang") ) && translations.get("msg_yes_lang") != null) ?
                (String)translations.get("msg_yes_lang") :
                getResources().getString(R.string.yes);
        removeAdsLabel = (translations.containsValue( translations.get("msg_ridofads_lang") ) && translations.get("msg_ridofads_lang") != null) ?
                (String)translations.get("msg_ridofads_lang") :
                getResources().getString(R.string.inapp_dialog_msg_on_interstitial);

        setupAdBanner();
        setToolbarTitle("Lingo Sense");

        //Here we get list of in-app packages to count the ones not yet purchased
        ArrayList<DownloadItem> inappPackageList = DataManager.getInstance().getDownloadItems();
        // Counts in-app packages not yet bought; the dialog below needs at least 2.
        int count = 0;
        for (int i = 0; i < inappPackageList.size(); i++) {

            if (!inappPackageList.get(i).isPurchased()) {
                count++;
            }
            System.out.println("subcat : inapppackagelist : " + count);
        }

        // showing inapp dialog when more than one in-app package is not purchased
        if (AppConstants.inAppDialogPending && count > 1) {
            showInAppDialog();
        }

        // segregate is  orientation of the device portrait or landscape
        int orientation = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // Rotation of 90 or 270 degrees is treated as landscape and gets the full column count.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            spanCount = getResources().getInteger(R.integer.spanCount);
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount)-1;
        }

        // Called last because it needs prefs, recyclerView and spanCount set above.
        setupGrid();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared so taps work again after returning from a launched screen.
        isAnimating = false;

        setupNavigationDrawer(true);

        // set language base flag is true when base language is changed
        if (prefs.getBoolean("base_language_changed", false)) {
            SharedPreferences.Editor edit = prefs.edit();
            // set language base flag is false
            edit.putBoolean("base_language_changed", false);
            edit.apply();
            setupGrid();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Starts the analytics session and logs the page event; any exception is printed so
            // the screen still starts.
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());

            AppUtils.getInstance(LanguagesGridViewActivity.this)
                    .logEvent("Language Categories Page");
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        try{
            // Logs the screen and ends the session before super.onStop, pairing with the session
            // opened in onStart.
            AppUtils.getInstance(LanguagesGridViewActivity.this).logScreen("Language Categories Page");

            AppUtils.getInstance(LanguagesGridViewActivity.this).
                    endAnalyticsSession(getApplicationContext());

        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        super.onStop();
    }
}

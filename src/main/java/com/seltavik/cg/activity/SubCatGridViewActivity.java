/*
 * Shows a grid of sub-categories or cities for one category, loaded from DataManager according to
 * the launching intent's extras, and opens EntityGridViewActivity for a tapped cell. onCreate
 * reads preferences and sets up the toolbar, drawer, banner and search box, then picks a column
 * count from the orientation. setupGrid then builds the layout manager, loads the list and
 * attaches the search listener. loadSubCategories rebuilds the adapter and click listener each
 * time the list changes. The extras bundle holds the launch parameters and is edited in place
 * before it is forwarded to the next screen. A back-press counter saved under "subcatInterstitial"
 * decides when interstitial ads appear, and analytics sessions bracket onStart and onStop.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;

import app.adapter.SectionedEntityAdapter;
import app.adapter.SubCategoryAdapter;

import app.contribute.ImagePackDownloadDialog;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;

import app.listener.DialogDismissListener;

import config.AppConfig;

import model.CategoryItem2;
import app.model.DownloadItem;

import listener.AdCallback;

import java.util.ArrayList;

public class SubCatGridViewActivity extends NavDrawerActivity {
    /**
     * Holds CategoryItem2 entries, which the click listener casts to. Every load or search
     * replaces the whole list, and the click handler indexes this field at tap time with the
     * adapter position.
     */
    private ArrayList subCategories;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar15;
    private boolean fromCities = false;
    private int screenWidthPx, displayWidth, displayHeight;
    private String tableName;
    private SubCategoryAdapter adapter;
    private Bundle intentExtras;
    private SectionedEntityAdapter.ItemClickListener itemClickListener;
    private SearchView searchView;
    private String searchQuery = "";
    /**
     * Set by the first accepted tap so a second tap cannot queue another screen. It is cleared in
     * onResume, on every query change and when the back interstitial throws.
     */
    private boolean clickLocked = false;
    /**
     * True only while the tap fade animation runs, between its start and end callbacks.
     */
    private boolean isAnimating = false;
    private int clickedPosition;
    /**
     * Set only when the full table is listed with no click data, no city filter and search off. It
     * is the one case where onActivityResult deducts points.
     */
    private boolean showingAllFromTable = false;
    private int columnWidth, spanCount;

    /**
     * Back-press counter mirrored in the "subcatInterstitial" preference. It is read from storage
     * only in maybeShowInterstitial, so when the network is down or the user is premium it starts
     * at 0 for this screen.
     */
    private int interstitialCount;
    private boolean isPremium = false;
    private SharedPreferences prefs14;
    private SharedPreferences.Editor prefsEditor8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and one shared editor must exist before maybeShowInterstitial below
        // reads the stored counter and premium flag.
        if (prefs14 == null) {
            prefs14 = getSharedPreferences("myPref", MODE_PRIVATE);
            prefsEditor8 = prefs14.edit();
        }
        isPremium = prefs14.getBoolean("is_premium_ad", false);
        setContentView(R.layout.activity_subcat_view);
        // Runs before the extras are read. If it shows an ad, closing that ad finishes this
        // activity.
        maybeShowInterstitial();
        Intent intent = getIntent();
        intentExtras = intent.getExtras();
        tableName = intentExtras.getString("table_name");
        drawerToggleEnabled = true;
        toolbar15 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar15);
        setupNavigationDrawer(true);
        setupAdBanner();
        boolean intentFromClickability = intentExtras.getBoolean("intent_from_clickability", false);
        setToolbarTitle(intentFromClickability ? intentExtras.getString("intent_click_data") : intentExtras.getString("catName"));
        fromCities = intentExtras.getBoolean("fromCities", false);

        // With search off, counts the in-app packs not yet bought. The dialog needs at least two,
        // so three packs with one bought gives 2 and shows it.
        if (!AppConfig.searchEnabled) {
            ArrayList<DownloadItem> inappPacks = DataManager.getInstance().getInAppPackages();
            int notPurchasedCount = 0;
            for (int i = 0; i < inappPacks.size(); i++) {
                if (!inappPacks.get(i).isPurchased()) {
                    notPurchasedCount++;
                }
                System.out.println("subcat : inapppackagelist : " + notPurchasedCount);
            }
            if (AppConstants.showInappOnLaunch && notPurchasedCount > 1) {
                showInappDialog();
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        searchView = (SearchView) findViewById(R.id.searchView);
        if (AppConfig.searchEnabled) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
            searchView.clearFocus();
            // The hint follows what the list holds: cities of the current category, or countries.
            searchView.setQueryHint(fromCities ? "Search city of " + intentExtras.getString("catName") : "Search by Country");
        } else {
            searchView.setVisibility(View.GONE);
        }
        // Hides any soft keyboard left open from the previous screen, since the search box was
        // just given non-iconified state.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from
        // it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        recyclerView.setHasFixedSize(true);

        searchView.setOnClickListener(this::expandSearch);

        // Any orientation other than portrait gets the full spanCount, while portrait gets one
        // fewer column. R.integer.spanCount must therefore be at least 2, or the
        // portrait grid gets 0 columns and setupGrid divides by zero.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCount);
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount) - 1;
        }
        setupGrid();
    }

    private void expandSearch(View v) {
        searchView.setIconified(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count with the same rule as onCreate and rebuilds the grid. That
        // reloads the unfiltered list and creates a new adapter.
        int orientation = newConfig.orientation;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                spanCount = getResources().getInteger(R.integer.spanCount) - 1;
                break;
            default:
                spanCount = getResources().getInteger(R.integer.spanCount);
                break;
        }
        setupGrid();
    }

    private void setupGrid() {
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        // Converting with COMPLEX_UNIT_PX returns the pixel width unchanged.
        screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, displayWidth, getResources().getDisplayMetrics());
        // For example, a 1080 px wide display with spanCount 3 gives columnWidth 360, which the
        // adapter uses to size each cell.
        columnWidth = screenWidthPx / spanCount;

        // A new GridLayoutManager is needed on each call because spanCount may have changed since
        // the last one.
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        loadSubCategories(false);

        // Each setupGrid call replaces this listener. The query is stored in searchQuery so
        // onBackPressed can tell whether a search is active.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                clickLocked = false;
                searchQuery = query;
                searchView.setIconified(false);
                // A blank or whitespace-only query falls back to the normal unfiltered load
                // instead of searching.
                if (query.trim().length() > 0) {
                    subCategories = fromCities ? new DataManager().searchCities(intentExtras.getString("catName"), query) : new DataManager().searchSubCategories(intentExtras.getString("catName"), query);
                    loadSubCategories(true);
                } else {
                    loadSubCategories(false);
                }
                // The empty-result toast also fires when clearing the query reloads an empty list.
                if (subCategories.size() == 0) {
                    AppUtils.showToastWithDuration(SubCatGridViewActivity.this, "No result found!", Toast.LENGTH_SHORT);
                }
                // Returning false leaves SearchView its default handling of the text change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

        });
    }

    private void loadSubCategories(boolean isSearch) {
        // Cleared first so only the whole-table branch below can turn it on for this load.
        showingAllFromTable = false;
        if (AppConfig.searchEnabled) {
            // search results are already loaded into subCategories by the query listener
            if (!isSearch) {
                // A failed lookup is only printed and leaves subCategories holding whatever list
                // it had before.
                try {
                    if (fromCities)
                        subCategories = DataManager.getInstance().searchCities(intentExtras.getString("catName"), "");
                    else
                        subCategories = DataManager.getInstance().searchSubCategories(intentExtras.getString("catName"), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With search off, the source is picked in a fixed order. Click data comes first
            // (cities or sub-categories for that value), then cities of the named country, and
            // otherwise every sub-category in the table.
            if (intentExtras.getBoolean("intent_from_clickability", false)) {
                subCategories = intentExtras.getBoolean("fromCities", false) ? DataManager.getInstance().getCitiesForClick(tableName, intentExtras.getString("intent_click_data")) : DataManager.getInstance().getSubCategories(tableName, intentExtras.getString("intent_click_data"));
            } else if (intentExtras.getBoolean("fromCities", false)) {
                subCategories = DataManager.getInstance().getCitiesForCountry(intentExtras.getString("catName"), intentExtras.getString("intentCountryName"));
            } else {
                showingAllFromTable = true;
                subCategories = DataManager.getInstance().getSubCategories(tableName, "");
            }
        }
        itemClickListener = new SectionedEntityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The lock is taken before the animation check, so a tap during an animation is
                // swallowed until something clears clickLocked.
                if (!clickLocked) {
                    searchView.clearFocus();
                    clickLocked = true;

                    if (!isAnimating) {
                        clickedPosition = position;
                        Intent startActivityIntent = new Intent(SubCatGridViewActivity.this, EntityGridViewActivity.class);
                        // These puts change the activity's own extras bundle, so the keys stay set
                        // for later taps. For cities, the tapped item's table name overrides the
                        // one just written.
                        intentExtras.putString("selected_subcat", ((CategoryItem2) subCategories.get(position)).getSubCatName());
                        intentExtras.putString("table_name", tableName);
                        if (intentExtras.getBoolean("fromCities", false)) {
                            intentExtras.putString("table_name", ((CategoryItem2) subCategories.get(position)).getTableName());
                        }
                        if (intentExtras.getBoolean("intent_from_clickability", false))
                            intentExtras.putString("detail_view_type", "map_view");
                        startActivityIntent.putExtras(intentExtras);
                        // If an EntityGridViewActivity is already in the task, the activities
                        // above it are cleared instead of a second copy being stacked.
                        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // apply alpha effect on view on click
                        ObjectAnimator animation = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), "alpha", 0.3f, 1.0f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(animation);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The next screen opens only after the 300 ms fade ends. Request
                                // code 620 is the one onActivityResult checks.
                                startActivityForResult(startActivityIntent, 620);
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        animatorSet.setDuration(300);
                        animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
                        animatorSet.start();
                    }
                }
            }
        };
        // The adapter gets the current columnWidth and flags. A rotation or search therefore
        // always shows a freshly built adapter.
        adapter = new SubCategoryAdapter(subCategories, this, itemClickListener, columnWidth, fromCities, showingAllFromTable);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the saved back-press count. At 4 or more it loads and shows an interstitial, and
     * closing the ad resets the stored count to 0 and finishes this screen.
     */
    private void maybeShowInterstitial() {
        if (AppUtils.isNetworkAvailable(this))
            if (!isPremium) {
                interstitialCount = prefs14.getInt("subcatInterstitial", 0);
                if (interstitialCount >= 4) {
                    if (!isPremium) {
                        loadInterstitialAd();
                        showInterstitialAndFinish();
                    }
                }
            }
    }

    private void showInterstitialAndFinish() {
        if (!isPremium) {
            if (AppUtils.isNetworkAvailable(this)) {
                try {
                    showInterstitialAd(new AdCallback() {
                        @Override
                        public void onAdClosed(boolean adCompleted) {
                            prefsEditor8.putInt("subcatInterstitial", 0).apply();
                            finish();
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skipped in the premium build. The drawer flyer stays off until dismissListener runs.
     * Clearing showInappOnLaunch stops the dialog reappearing while that flag stays false.
     */
    private void showInappDialog() {
        if (AppConfig.isPremiumVersion)
            return;
        if (intentExtras != null) {
            flyerEnabled = false;
            intentExtras.putBoolean("isCallFromSetting", false);
            ImagePackDownloadDialog downloadDialog = new ImagePackDownloadDialog();
            downloadDialog.setArguments(intentExtras);
            downloadDialog.show(getFragmentManager(), "showInappDialog");
            downloadDialog.setDismissCallback(dismissListener);
            AppConstants.showInappOnLaunch = false;
        }
    }

    /**
     * Restores the flyer that showInappDialog switched off when the pack dialog closes.
     */
    DialogDismissListener dismissListener = (dialog) -> {
        flyerEnabled = true;
    };

    /**
     * Reached from onBackPressed once the count hits 5. When the ad is shown, the method returns
     * at once and the real back navigation happens in onAdClosed. If showing throws, it unlocks
     * clicks and falls through to a normal back press, and it also falls through when offline or
     * premium.
     */
    private void showInterstitialOnBack() {
        if (AppUtils.isNetworkAvailable(this))
            if (!isPremium) {
                if (interstitialCount >= 5) {
                    if (!prefs14.getBoolean("is_premium_ad", false)) {
                        try {
                            showInterstitialAd(new AdCallback() {
                                @Override
                                public void onAdClosed(boolean adCompleted) {
                                    SharedPreferences.Editor prefsEditor0 = prefs14.edit();
                                    prefsEditor0.putInt("subcatInterstitial", 0);
                                    prefsEditor0.apply();
                                    clickLocked = false;
                                    // The count starts again, so this back press leaves the screen.
                                    interstitialCount = 0;
                                    onBackPressed();
                                }
                            });
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            clickLocked = false;
                        }
                    }
                }
            }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Points are deducted only for the whole-table list. A positive "new_entity_count" from
        // the entity screen is subtracted from the cell tapped last, recorded in clickedPosition.
        if (showingAllFromTable) {
            if (requestCode == 620) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int deductPoints = data.getIntExtra("new_entity_count", 0);
                        if (deductPoints > 0)
                            adapter.deductPoints(clickedPosition, deductPoints);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press counts, including one that only clears the search. For example, a count
        // of 3 becomes 4, which is below 5, so it is saved and the screen closes; the next time
        // this screen opens, onCreate reads 4 and shows the interstitial.
        interstitialCount++;
        System.out.println("SubCat Interstitial : count : " + interstitialCount);
        // With an active query, the first back press clears it and reloads the full list instead
        // of leaving.
        if (searchQuery.trim().length() > 0) {
            searchView.setIconified(false);
            searchView.setQuery("", false);
            searchView.clearFocus();
            loadSubCategories(false);
        } else if (interstitialCount >= 5 && AppUtils.isNetworkAvailable(this)) {
            System.out.println("SubCat Interstitial : count : if : " + interstitialCount + " : show");
            showInterstitialOnBack();
        } else {
            prefsEditor8.putInt("subcatInterstitial", interstitialCount).apply();
            System.out.println("SubCat Interstitial : count : else : " + interstitialCount);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases the tap lock taken before the entity screen opened, so cells are clickable
        // again on return.
        clickLocked = false;
        setupNavigationDrawer(true);
        System.out.println("On resume : ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the same value shown as the toolbar title, either the click data or the category
        // name.
        String titleContext = intentExtras.getBoolean("intent_from_clickability", false) ? "intent_click_data" : "catName";
        String contentType = intentExtras.getString(titleContext);
        try {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            AppUtils.getInstance(this).logSelectItem("Sub-Category Page", contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Logs the page and ends the analytics session before super.onStop. Any failure is only
        // printed.
        try {
            AppUtils.getInstance(this).logUserProperty("Sub-Category Page");
            AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}

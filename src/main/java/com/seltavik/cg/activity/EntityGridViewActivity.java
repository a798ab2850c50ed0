/*
 * Shows a grid of entities for one category, subcategory or favourites list, with sorting, live
 * search and taps that open a detail screen. initScreenData reads the launching Intent's extras
 * into fields, picks which data query applies and registers the UI listeners. loadEntities and the
 * search listener fetch a list from DataManager, usually append a contribution tile, and hand the
 * list to setupAdapter or setupPremiumAdapter. Each adapter's click listener plays a short
 * animation and then calls openEntityDetail, which picks the next activity from isEntityList,
 * detailViewType and the tapped item. The fields entities, displayedItems, clickedPosition and
 * extras are shared across these steps, and finish returns the count of newly seen entities to the
 * caller.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SectionedEntityAdapter;
import app.data.AppUtils;
import app.data.DataManager;
import com.seltavik.cg.russia.R;
import com.seltavik.cg.utils.FastScroller;
import config.AppConfig;
import model.CategoryItem2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Relies on NavDrawerActivity for setupToolbar, setupNavigationDrawer, setupAdBanner,
 * setToolbarTitle and drawerToggleEnabled; the screen's state lives in the fields below, and
 * loadEntities resets the sort panel part of it on every reload.
 */
public class EntityGridViewActivity extends NavDrawerActivity {
    /**
     * Recreated with the current spanCount on every initScreenData call, so a configuration change
     * rebuilds the grid's column layout.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * spanCount is the grid's column count, set from the display orientation in onCreate and
     * onConfigurationChanged; columnWidth is derived from screenWidth and spanCount and handed to
     * each new adapter.
     */
    private int columnWidth, spanCount, screenWidth, screenWidthDp, screenHeight;
    private RecyclerView recyclerView;

    /**
     * Copied from the launching Intent's extras in initScreenData; detailViewType may then be
     * forced to "map_view" in city mode or when the screen was opened from cities.
     */
    private String tableName, catName, detailViewType, subCategory;

    private SectionedEntityAdapter adapter;

    /**
     * Set by whichever adapter's click listener fired, true for setupPremiumAdapter and false for
     * setupAdapter; openEntityDetail uses it to choose between per-item and per-screen routing.
     */
    private boolean isEntityList = false;

    /**
     * The launching Intent's extras; openEntityDetail writes term_id and other keys into this same
     * bundle before forwarding it, so later reads of extras see those values.
     */
    private Bundle extras;
    /**
     * The list most recently loaded and given to an adapter; onActivityResult removes rows from it
     * by clickedPosition.
     */
    private ArrayList entities;
    /**
     * Set to the adapter's list at tap time so openEntityDetail indexes the same list the user
     * tapped, even if a search replaces entities before the animation ends.
     */
    private ArrayList displayedItems;
    private FastScroller fastScroller;
    private SearchView searchView;
    private LinearLayout sortLayout;
    private TextView sortByPopularity, sortByAlphabets, sortFree;
    /**
     * True while the sort panel is open; every path that closes the panel sets it back to false
     * and swaps the open and close sort buttons.
     */
    private Boolean sortVisible=false;
    /**
     * Table name of the first loaded item, used as the target table when the contribution tile is
     * tapped in the premium adapter; a load that returns no rows leaves the previous value.
     */
    private String contributionTable2;
    private String countryName;
    /**
     * Set true only by the subcategory loads and never reset, so clickability screens and non-city
     * fromCities screens never mark items as seen in openEntityDetail.
     */
    private boolean isDownloaded = false;
    /**
     * Counts items whose new flag was cleared in openEntityDetail; finish returns it to the caller
     * as new_entity_count.
     */
    public int newEntityCount = 0;

    private boolean isPremiumAd = false;

    private TextView rewardedText;
    private Button rewardedButton;
    private ProgressDialog progressDialog2;
    private RelativeLayout rewardedLayout;
    private boolean unlockedByVideo;

    private ImageButton sortingButton;
    private ImageButton sortingCloseButton;

    /**
     * 0 is popularity, 1 alphabetical and 2 free, matching highlightSortOption's cases; the value
     * is passed to every DataManager query.
     */
    private int sortMode=0;
    /**
     * Blocks a second tap while a click animation runs; set by the click listeners and cleared on
     * a scroll state change, in onResume and when the route network check fails.
     */
    private boolean clickInProgress=false;

    private Toolbar toolbar3;

    /**
     * Replaced each time an adapter is built, so each list's taps capture that list as
     * displayedItems.
     */
    private SectionedEntityAdapter.ItemClickListener itemClickListener;

    /**
     * Last text from onQueryTextChange; onBackPressed clears a non-empty query instead of leaving
     * the screen.
     */
    private String queryText = "";
    private String firstItemType = null;
    private LinearLayout searchLayout;
    /**
     * Mirror the intent_from_clickability and fromCities extras and select which DataManager query
     * loadEntities and the search listener run.
     */
    private boolean fromClickability = false, fromCities;
    private String selectedSubcat,  clickData;
    /**
     * Adapter position of the last tap, used to index displayedItems and, when a detail screen
     * returns, entities.
     */
    private int clickedPosition;
    /**
     * The "myPref" preferences whose premium flags setupPremiumAdapter checks on each tap.
     */
    private SharedPreferences prefs3;

    /**
     * Builds the plain adapter: a tap closes the sort panel, records the position and list, clears
     * isEntityList, and opens the detail screen after a zoom animation on the tapped image.
     */
    private void setupAdapter(final ArrayList lists ){
        itemClickListener = new SectionedEntityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The flag stays set until something resets it, so taps during the animation, or
                // after the detail screen opens, are ignored until a scroll or onResume clears it.
                if(!clickInProgress){
                    clickInProgress = true;
                    sortLayout.setVisibility(View.GONE);
                    sortingButton.setVisibility(View.VISIBLE);
                    sortingCloseButton.setVisibility(View.GONE);
                    sortVisible = false;
                    clickedPosition = position;
                    displayedItems = lists;
                    isEntityList = false;
                    // Each axis scales 1 → 1.3 → 1 over 400 ms, so the image pops and settles
                    // before navigation begins.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), View.SCALE_X, 1, 1.3f,1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), View.SCALE_Y, 1, 1.3f,1);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleX, scaleY);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Navigation waits for the animation's end, so the zoom is seen in
                            // full before the next screen opens.
                            openEntityDetail();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                    animatorSet.setDuration(400);
                    animatorSet.setInterpolator(new AccelerateInterpolator(1));
                    animatorSet.start();
                }

            }
        };

        // The fast scroller is rebound to every new list so its section index matches what the
        // grid currently shows.
        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setAdapterSections(recyclerView, lists);
        // A fresh adapter is built on every load, carrying the current column geometry,
        // detailViewType and the isDownloaded and unlockedByVideo flags as they stand at this
        // moment.
        adapter = new SectionedEntityAdapter(lists, this, itemClickListener, columnWidth, spanCount, detailViewType, isDownloaded, unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same setup as setupAdapter, but taps set isEntityList so openEntityDetail routes by each
     * item's own table and view type, and the tap animation depends on the premium and lock checks
     * below.
     */
    private void setupPremiumAdapter(final ArrayList lists ){
        itemClickListener = new SectionedEntityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(!clickInProgress){
                    clickInProgress = true;
                    sortLayout.setVisibility(View.GONE);
                    sortingButton.setVisibility(View.VISIBLE);
                    sortingCloseButton.setVisibility(View.GONE);
                    sortVisible = false;
                    clickedPosition = position;
                    displayedItems = lists;
                    isEntityList = true;
                    // Because && binds tighter than ||, this is true when is_premium_all is set,
                    // or a map_view screen has is_premium_place, or a food_view screen has
                    // is_premium_recipe, or the item's isLocked() returns true, or unlockedByVideo
                    // is set.
                    if (prefs3.getBoolean("is_premium_all", false) || detailViewType.equalsIgnoreCase("map_view") && prefs3.getBoolean("is_premium_place", false) || detailViewType.equalsIgnoreCase("food_view") && prefs3.getBoolean("is_premium_recipe", false) || ((CategoryItem2) displayedItems.get(clickedPosition)).isLocked() || unlockedByVideo){
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), View.SCALE_X, 1, 1.3f,1);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), View.SCALE_Y, 1, 1.3f,1);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(scaleX, scaleY);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                openEntityDetail();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                        animatorSet.setDuration(400);
                        animatorSet.setInterpolator(new AccelerateInterpolator(1));
                        animatorSet.start();
                    } else {
                        // Otherwise the tile wiggles: rotation 0 → 5 → 0 → −5 → 0 degrees, 150 ms
                        // per pass with one repeat, about 300 ms in total.
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "rotation",0,5,0,-5,0);
                        scaleX.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Both branches end in openEntityDetail; only the feedback
                                // animation differs.
                                openEntityDetail();
                            }
                        });
                        scaleX.setRepeatCount(1);
                        scaleX.setDuration(150);
                        scaleX.start();
                    }
                }
            }
        };

        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setAdapterSections(recyclerView, lists);
        adapter = new SectionedEntityAdapter(lists, this, itemClickListener, columnWidth, spanCount, detailViewType, isDownloaded, unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Pulses the reward button, X to 85 % and Y to 90 % and back, 1900 ms per pass with one
     * repeat, so each axis runs about 3.8 s; called when request 750 returns.
     */
    private void shakeRewardButton() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rewardedButton, View.SCALE_X, 1, .85f, 1);
        scaleX.setDuration(1900);
        scaleX.setRepeatCount(1);
        scaleX.start();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rewardedButton, View.SCALE_Y, 1, .90f, 1);
        scaleY.setDuration(1900);
        scaleY.setRepeatCount(1);
        scaleY.start();
    }

    /**
     * Clears all three sort labels first so only the chosen one is highlighted; a value outside 0
     * to 2 leaves all three in the reset colours.
     */
    private void highlightSortOption(Integer i) {
        resetSortColors();
        switch (i) {
            case 0:
                sortByPopularity.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortByPopularity.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                sortByAlphabets.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortByAlphabets.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                sortFree.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortFree.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }


    /**
     * Used where sorting is not offered: while a search query is active and on favourites lists.
     */
    private void hideSortButtons() {
        sortingButton.setVisibility(View.GONE);
        sortingCloseButton.setVisibility(View.GONE);
    }

    /**
     * Reloads entities for the current sortMode with no search text, closes the sort panel and
     * rebuilds the adapter; called on first load, on every sort change and when the search text is
     * cleared.
     */
    private void loadEntities() {
        sortLayout.setVisibility(View.GONE);
        sortingButton.setVisibility(View.VISIBLE);
        sortingCloseButton.setVisibility(View.GONE);
        sortVisible = false;
        // City mode splits on whether the screen came from the cities list: fromCities lists use
        // the premium adapter, the rest use the plain one.
        if (AppConfig.cityMode) {
            if (fromCities) {
                if (fromClickability) {
                    // Clickability screens filter by the click data and leave isDownloaded
                    // unchanged, so their items are not marked as seen.
                    entities = DataManager.getInstance().getCityEntitiesByClickData(catName, clickData, "", sortMode);
                } else {
                    isDownloaded = true;
                    entities = DataManager.getInstance().getCityEntitiesBySubcategory(catName, selectedSubcat, "", sortMode);
                }
                // Only city lists from cities record firstItemType and contributionTable2 from the
                // first row; an empty result leaves both as they were.
                if (entities.size() > 0) {
                    firstItemType = ((CategoryItem2) entities.get(0)).getViewType();
                    contributionTable2 = ((CategoryItem2) entities.get(0)).getTableName();
                }
                // trailing tile that opens the contribution screen
                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupPremiumAdapter(entities);
            } else {
                if (fromClickability) {
                    entities = DataManager.getInstance().getEntitiesByClickData(selectedSubcat, clickData, "", sortMode);
                } else {
                    isDownloaded = true;
                    entities = new DataManager().getEntitiesBySubcategory(catName, selectedSubcat, "", sortMode);
                }
                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupAdapter(entities);
            }
        } else if (!extras.getBoolean("fromCities", false)) {
            if (extras.getBoolean("intent_from_clickability")) {
                entities = DataManager.getInstance().getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), extras.getString("intent_click_data"), countryName, "" ,sortMode);
            } else {
                isDownloaded =  true;
                if(AppConfig.wildlifeMode){
                    // In wildlife mode the flora and animal tables are queried with a null
                    // subcategory list rather than the fauna or flora name set in initScreenData.
                    if(extras.getString("table_name").equalsIgnoreCase("flora") || extras.getString("table_name").equalsIgnoreCase("animal")){
                        entities = DataManager.getInstance().getEntities(tableName, null, "", "", "", sortMode);
                    } else {
                        entities = DataManager.getInstance().getEntities(tableName, new ArrayList<>(Arrays.asList(subCategory)), "", "", "", sortMode);
                    }
                }else{
                    entities = DataManager.getInstance().getEntities(tableName, new ArrayList<>(Arrays.asList(subCategory)), "", "", "", sortMode);
                }
            }
            // Route tables get no contribution tile, so a route list with no rows stays empty.
            if(!tableName.equalsIgnoreCase("route")){
                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
            }
            setupAdapter(entities);
        } else {
                // Screens opened from cities always show map details; only the non-clickability
                // place query uses the premium adapter.
                detailViewType = "map_view";
                if (extras.getBoolean("intent_from_clickability")) {
                    entities = DataManager.getInstance().getEntities(tableName, new ArrayList<String>(Arrays.asList(extras.getString("intent_click_data"))), subCategory, countryName, "" ,sortMode);
                } else {
                    // The place query receives detailViewType, which was just forced to map_view.
                    entities = DataManager.getInstance().getPlaceEntities(catName, countryName, tableName, "", "", detailViewType, sortMode);
                }
                if (entities.size() > 0) {
                    contributionTable2 = ((CategoryItem2) entities.get(0)).getTableName();
                }
                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                // The early return keeps this branch from also building the plain adapter over the
                // same list.
                if(!extras.getBoolean("intent_from_clickability")){
                    setupPremiumAdapter(entities);
                    return;
                }
                setupAdapter(entities);
        }
    }
    
    /**
     * Reads screen geometry and the launching extras, derives the title, search hint, subcategory
     * and country, then either loads favourites or loads entities and wires the sort, search and
     * scroll listeners. It needs the views found and spanCount set first, as onCreate arranges,
     * and it runs again on each configuration change.
     */
    private void initScreenData() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // applyDimension with COMPLEX_UNIT_PX returns the pixel value as given, so columnWidth is
        // pixels per column: a 1080 px wide screen with 3 columns gives 360.
        screenWidthDp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, screenWidth,
                getResources().getDisplayMetrics());
        // spanCount must be non-zero here, or the integer division throws ArithmeticException.
        columnWidth = screenWidthDp / spanCount;

        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        extras = getIntent().getExtras();
        tableName = extras.getString("table_name");
        catName = extras.getString("catName");
        detailViewType = extras.getString("detail_view_type");
        fromCities = extras.getBoolean("fromCities", false);
        fromClickability = extras.getBoolean("intent_from_clickability", false);
        selectedSubcat = extras.getString("selected_subcat");
        clickData = extras.getString("intent_click_data");

            // In city mode the search hint and subCategory are built from the category and either
            // the subcategory or the click data; for example fromCities with catName "Lyon" and
            // clickData "Parks" gives "Lyon - Parks" before AppUtils.toTitleCase.
            if(AppConfig.cityMode) {
                detailViewType = "map_view";
                searchView.setQueryHint("Search entity of " +selectedSubcat);
                if(fromClickability){
                    subCategory = AppUtils.toTitleCase((fromCities ? catName : selectedSubcat) + " - " + clickData);
                    searchView.setQueryHint("Search entity of " + clickData);
                }
                else{
                    subCategory = AppUtils.toTitleCase(catName + " - " + selectedSubcat);
                }
            } else if(AppConfig.wildlifeMode){
                // Wildlife animal and flora tables use fixed subcategory names, which also become
                // the toolbar title.
                if(tableName.equalsIgnoreCase("animal")){
                    subCategory = "fauna";
                }else if(tableName.equalsIgnoreCase("flora")){
                    subCategory = "flora";
                } else{
                    subCategory = extras.getString("selected_subcat");
                }
            } else {
                subCategory = extras.getString("selected_subcat");
            }

        // City mode treats the city as the country: catName when opened from cities, otherwise the
        // subCategory just built; other modes take the intentCountryName extra.
        countryName = AppConfig.cityMode ? (fromCities ? catName: subCategory) : extras.getString("intentCountryName");

        // Falls back to catName when subCategory is null or empty.
        setToolbarTitle(AppUtils.toTitleCase((subCategory != null && subCategory.length() > 0) ? subCategory : catName));

        System.currentTimeMillis();
        if(extras.getBoolean("fromCities")){
            detailViewType = "map_view";
        }
        // The reward views start hidden on every path through this method.
        rewardedLayout.setVisibility(View.GONE);
        rewardedButton.setVisibility(View.GONE);
        rewardedText.setVisibility(View.GONE);
        // Favourites have no sort or search: both are hidden and no sort, search or scroll
        // listener is registered, so on this path clickInProgress is reset only by onResume.
        if (extras.getBoolean("fromfavorites", false)) {
            hideSortButtons();
            searchLayout.setVisibility(View.GONE);
            if(AppConfig.cityMode){
                 // In city mode favourites are narrowed to the current category; the list gets no
                 // contribution tile, so it can become empty as items are removed.
                 entities = new DataManager(true).getFavoritesByCategory(tableName, catName);
            } else {
                entities = new DataManager(true).getFavorites(tableName);
            }
            setupAdapter(entities);
            // The search view is collapsed to zero height rather than removed from the layout.
            searchView.getLayoutParams().height = 0;
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        }
        else{
            // A fresh load always starts sorted by popularity, with that option highlighted.
            sortMode = 0;
            loadEntities();
            highlightSortOption(sortMode);

            sortingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the panel and swaps the open and close buttons; the free option is
                    // hidden each time the panel opens.
                    if (!sortVisible) {
                        sortLayout.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.VISIBLE);
                        sortingButton.setVisibility(View.GONE);
                        sortVisible = true;
                        sortFree.setVisibility(View.GONE);

                    } else if (sortVisible) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortVisible = false;
                    }
                }
            });

            sortByPopularity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking the option already active does nothing, which avoids a needless
                    // reload.
                    if (sortMode != 0) {
                        sortMode = 0;
                        highlightSortOption(sortMode);
                        loadEntities();
                    }
                }
            });

            sortByAlphabets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != 1) {
                        sortMode = 1;
                        highlightSortOption(sortMode);
                        loadEntities();
                    }
                }
            });

            sortFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != 2) {
                        sortMode = 2;
                        highlightSortOption(sortMode);
                        loadEntities();
                    }
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only closes the sort panel, since the list is already filtered
                    // while typing; returning false leaves SearchView to its default handling.
                    sortingButton.setVisibility(View.VISIBLE);
                    sortingCloseButton.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Each keystroke reruns the query with the typed text through the same
                    // branches as loadEntities but hides the sort buttons; a blank or
                    // whitespace-only query falls back to loadEntities, which shows the sort
                    // button again.
                    queryText = query;
                    searchView.setIconified(false);
                    if (query.trim().length() > 0) {
                        hideSortButtons();
                        if (AppConfig.cityMode) {
                            if(!fromCities){
                                if(fromClickability){
                                    entities = new DataManager().getEntitiesByClickData(selectedSubcat, clickData, query, sortMode);
                                }else {
                                    isDownloaded =  true;
                                    entities = new DataManager().getEntitiesBySubcategory(catName, selectedSubcat,query,sortMode);
                                }
                                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                                setupAdapter(entities);
                            }else {
                                if(fromClickability){
                                    entities = new DataManager().getCityEntitiesByClickData(catName, clickData, query, sortMode);
                                }else {
                                    isDownloaded =  true;
                                    entities = new DataManager().getCityEntitiesBySubcategory(catName, selectedSubcat,query,sortMode);
                                }
                                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                                setupPremiumAdapter(entities);
                            }
                        } else if (!extras.getBoolean("fromCities", false)) {
                            if (extras.getBoolean("intent_from_clickability")) {
                                entities = DataManager.getInstance().getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), extras.getString("intent_click_data"), countryName, query ,sortMode);
                            } else {
                                isDownloaded =  true;
                                if(AppConfig.wildlifeMode){
                                    if(extras.getString("table_name").equalsIgnoreCase("flora") || extras.getString("table_name").equalsIgnoreCase("animal")){
                                        entities = DataManager.getInstance().getEntities(tableName, null, "", "", query, sortMode);
                                    } else {
                                        entities = DataManager.getInstance().getEntities(tableName, new ArrayList<>(Arrays.asList(subCategory)), "", "", query, sortMode);
                                    }
                                }else{
                                    entities = DataManager.getInstance().getEntities(tableName, new ArrayList<>(Arrays.asList(subCategory)), "", "", query, sortMode);
                                }
                            }
                            if(!tableName.equalsIgnoreCase("route")){
                                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                            }
                            setupAdapter(entities);
                        } else {
                            detailViewType = "map_view";
                            if (extras.getBoolean("intent_from_clickability")) {
                                entities = DataManager.getInstance().getEntities(tableName, new ArrayList<String>(Arrays.asList(extras.getString("intent_click_data"))), subCategory, countryName, query ,sortMode);
                            } else {
                                entities = DataManager.getInstance().getPlaceEntities(catName, countryName, tableName, query, "", detailViewType, sortMode);
                            }
                            entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                            if(extras.getBoolean("intent_from_clickability") ){
                                setupAdapter(entities);
                            }else {
                                setupPremiumAdapter(entities);
                            }
                        }
                    } else {
                        loadEntities();
                    }
                    // Every branch except the route table appends the contribution tile, so this
                    // toast appears only for a route list with no rows.
                    if (entities.size() == 0) {
                        AppUtils.showToastWithDuration(EntityGridViewActivity.this, "No result found!", Toast.LENGTH_SHORT);
                    }
                    return false;
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Any scroll state change ends the click guard, so the grid accepts taps again
                    // after the user scrolls.
                    clickInProgress = false;
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Vertical moves of more than 4 px in one callback close the sort panel;
                    // smaller jitters are ignored.
                    if (dy < -4 || dy > 4) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortVisible = false;
                    }
                }
            });

        }


    }

    /**
     * Puts all three sort labels back to the unselected background and text colours.
     */
    private void resetSortColors() {
        sortByPopularity.setBackgroundColor(getResources().getColor(R.color.white_Grey));
        sortByAlphabets.setBackgroundColor(getResources().getColor(R.color.white_Grey));
        sortFree.setBackgroundColor(getResources().getColor(R.color.white_Grey));

        sortByPopularity.setTextColor(getResources().getColor(R.color.text_color_black_white));
        sortByAlphabets.setTextColor(getResources().getColor(R.color.text_color_black_white));
        sortFree.setTextColor(getResources().getColor(R.color.text_color_black_white));
    }

    /**
     * Runs after a tap's animation ends. Marks a new item as seen, then either opens the
     * contribution screen for the trailing tile or starts the detail activity chosen below,
     * forwarding the activity's own extras plus the item id.
     */
    private void openEntityDetail(){
        if(displayedItems != null){
            // The local flag, the adapter and newEntityCount are updated together so the grid and
            // the count returned by finish agree.
            if(isDownloaded && ((CategoryItem2) displayedItems.get(clickedPosition)).isNew()){
                DataManager.getInstance().markEntitySeen(tableName, ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                ((CategoryItem2) displayedItems.get(clickedPosition)).setNew(false);
                newEntityCount++;
                adapter.clearNew(clickedPosition);
            }
            searchView.clearFocus();
            System.out.println(isEntityList);
            // Premium-adapter lists route by each item's own data: the contribution tile targets
            // contributionTable2, and detail screens receive the item's table name, column and
            // view type.
            if (isEntityList) {
                // The trailing tile is recognised by its image value, compared case-insensitively
                // with "Contribute".
                if("Contribute".equalsIgnoreCase(((CategoryItem2) displayedItems.get(clickedPosition)).getImage())){
                    Intent i = new Intent(this, ContributionActivity.class);
                    i.putExtra("table_name", contributionTable2);
                    i.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(i, 7150);
                    return;
                }
                // A map_view screen opens the map detail whatever the item's view type; otherwise
                // only items whose view type is list_view open anything, and other types start no
                // activity.
                if ("map_view".equalsIgnoreCase(detailViewType)) {
                            Intent intent1 = new Intent(this, MapViewDetailActivityNew.class);
                            extras.putInt("term_id", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                            extras.putString("table_name", ((CategoryItem2) displayedItems.get(clickedPosition)).getTableName());
                            extras.putString("table_col", ((CategoryItem2) displayedItems.get(clickedPosition)).getTableColumn());
                            extras.putInt("catId", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                            extras.putString("detail_view_type", detailViewType);
                            extras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                            intent1.putExtras(extras);
                            // Screens opened from favourites wait for a result with request code
                            // 721 so a removal can be reflected in onActivityResult.
                            if (extras.getBoolean("fromfavorites", false)) {
                                startActivityForResult(intent1, 721);
                            } else {
                                startActivity(intent1);
                            }
                } else if("list_view".equalsIgnoreCase(((CategoryItem2) displayedItems.get(clickedPosition)).getViewType())){
                    Intent intent2 = new Intent(this, ListViewDetailActivity.class);
                    extras.putInt("term_id", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                    extras.putString("table_name", ((CategoryItem2) displayedItems.get(clickedPosition)).getTableName());
                    extras.putString("table_col",((CategoryItem2) displayedItems.get(clickedPosition)).getTableColumn());
                    extras.putInt("catId", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                    extras.putString("detail_view_type", ((CategoryItem2) displayedItems.get(clickedPosition)).getViewType());
                    extras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent2.putExtras(extras);
                    if (extras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent2, 721);
                    } else {
                        startActivity(intent2);
                    }
                }
            } else {
                // Plain-adapter lists route by the screen's tableName and detailViewType; a view
                // type matching none of the four branches starts no activity.
                if("Contribute".equalsIgnoreCase(((CategoryItem2) displayedItems.get(clickedPosition)).getImage())){
                    Intent i = new Intent(this, ContributionActivity.class);
                    i.putExtra("table_name", tableName);
                    i.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(i, 7150);
                    return;
                }
                if ("map_view".equalsIgnoreCase(detailViewType)) {
                    Intent intent1 = new Intent(this, MapViewDetailActivityNew.class);
                    extras.putInt("term_id", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                    extras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent1.putExtras(extras);
                    if (extras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent1, 721);
                    } else {
                        startActivity(intent1);
                    }
                } else if ("list_view".equalsIgnoreCase(detailViewType)) {
                    Intent intent2 = new Intent(this, ListViewDetailActivity.class);
                    extras.putInt("term_id", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                    extras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent2.putExtras(extras);
                    if (extras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent2, 721);
                    } else {
                        startActivity(intent2);
                    }
                } else if ("food_view".equalsIgnoreCase(detailViewType)) {
                    Intent intent = new Intent(this, RecipeDetailViewActivity.class);
                    extras.putInt("term_id", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                    extras.putString("term_name", ((CategoryItem2) displayedItems.get(clickedPosition)).getName());
                    extras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(extras);
                    if (extras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                    } else {
                        startActivity(intent);
                    }
                } else if ("route_view".equalsIgnoreCase(detailViewType)) {
                    // Routes need the network; without it no screen opens and the click guard is
                    // released so the user can tap again.
                    if(!AppUtils.checkNetworkToast(this, true, null)){
                        clickInProgress=false;
                        return;
                    }
                    Intent intent = new Intent(this, RouteDetailViewActivity.class);
                    extras.putInt("term_id", ((CategoryItem2) displayedItems.get(clickedPosition)).getId());
                    extras.putString("term_name", ((CategoryItem2) displayedItems.get(clickedPosition)).getName());
                    extras.putString("term_image", ((CategoryItem2) displayedItems.get(clickedPosition)).getImage());
                    extras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(extras);
                    if (extras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Always reports RESULT_OK with newEntityCount, so the caller receives the count of items seen
     * here however finish is reached.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("new_entity_count", newEntityCount);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 750 triggers the reward-button pulse; 721 is the favourites detail return set up in
        // openEntityDetail.
        if (requestCode == 750) {
            shakeRewardButton();
        } else if (requestCode == 721 && resultCode == RESULT_OK) {
            // When the detail screen reports the item removed, the row at clickedPosition is
            // dropped from entities, the list the adapter was given, and the screen closes once
            // nothing is left.
            if(data.getBooleanExtra("edubank_removed", false)){
                entities.remove(clickedPosition);
                adapter.notifyDataSetChanged();
                if(entities.size() == 0){
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears an active search and reloads the unfiltered list; only with an empty
        // query does it leave the screen.
        if (queryText.trim().length() > 0) {
            searchView.setIconified(false);
            hideSortButtons();
            searchView.setQuery("", false);
            searchView.clearFocus();
            loadEntities();
        } else {
            if (extras.getBoolean("fromfavorites", false)) {
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration.ORIENTATION_PORTRAIT is 1, so portrait uses one column fewer than the
        // resource value, for example 4 gives 3 columns, while landscape uses all 4;
        // initScreenData then rebuilds the grid and reloads the list.
        spanCount = newConfig.orientation == 1 ? getResources().getInteger(R.integer.spanCountEntity) - 1 : getResources().getInteger(R.integer.spanCountEntity);
        initScreenData();
    }

    /**
     * Finds every view before initScreenData runs, since that method and its listeners use them
     * all, and sets spanCount from the display rotation first so columnWidth can be computed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_grid_view);
        drawerToggleEnabled = true;
        toolbar3 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar3);
        setupNavigationDrawer(true);
        setupAdBanner();
        clickInProgress=false;
        // The same preferences file supplies is_premium_ad here and the premium flags checked on
        // each tap.
        prefs3 = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Expands the search field without focusing it and hides any open soft keyboard, so the
        // grid is visible on entry.
        searchView.setIconified(false);
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        sortLayout = (LinearLayout) findViewById(R.id.llSort);
        sortByAlphabets = (TextView) findViewById(R.id.txtSortByAlphabets);
        sortByPopularity = (TextView) findViewById(R.id.txtSortByPopularity);
        sortFree = (TextView) findViewById(R.id.txtSortFree);
        rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        rewardedButton = (Button) findViewById(R.id.rewardedButton);
        progressDialog2 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);
        sortingButton = (ImageButton) findViewById(R.id.btnSorting);
        sortingCloseButton = (ImageButton) findViewById(R.id.btnSorting1);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        rewardedText.postDelayed(new Runnable() {
            public void run() {
                rewardedText.setSelected(true);
            }
        }, 2000);
        isPremiumAd = prefs3.getBoolean("is_premium_ad", false);
        recyclerView.setHasFixedSize(true);
        spanCount = getResources().getInteger(R.integer.spanCountEntity);
        // Rotations of 90 or 270 degrees use the full span count and 0 or 180 use one fewer, the
        // same split onConfigurationChanged makes.
        switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation()) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                spanCount = getResources().getInteger(R.integer.spanCountEntity);
                break;
            default:
                spanCount = getResources().getInteger(R.integer.spanCountEntity) - 1;
                break;
        }
        // Tapping the search field closes the sort panel and clears the sort highlight while a
        // query is typed.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortLayout.setVisibility(View.GONE);
                sortingButton.setVisibility(View.VISIBLE);
                sortingCloseButton.setVisibility(View.GONE);
                sortVisible = false;
                resetSortColors();
                searchView.setIconified(false);
            }
        });
        initScreenData();
    }

    /**
     * Each return to the screen closes the sort panel and releases the click guard, which is what
     * re-enables taps after a detail screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sortLayout.setVisibility(View.GONE);
        sortingButton.setVisibility(View.VISIBLE);
        sortingCloseButton.setVisibility(View.GONE);
        sortVisible = false;
        clickInProgress=false;
        // favourites lists have no sorting (initScreenData hides its buttons)
        if (extras.getBoolean("fromfavorites", false)) {
            hideSortButtons();
        }
        setupNavigationDrawer(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics failures are caught and printed so they never stop the screen from starting;
        // extras is already set because onCreate ran initScreenData.
        try {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            AppUtils.getInstance(this).logSelectItem("Entities Grid List Page", extras.getString("selected_subcat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

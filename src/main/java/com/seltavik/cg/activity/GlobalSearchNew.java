/*
 * Shows a search screen that lists matching items from DataManager in a RecyclerView, narrows them
 * by a category spinner and, offline, a subcategory spinner, and opens a tapped item in a detail
 * or premium screen. A change of query, category, subcategory or toolbar navigation, or a back
 * press with a query, cancels both running tasks and starts a new SearchTask 100 ms later with
 * offset reset to 0. SearchTask replaces searchItems and builds a new adapter. In online mode it
 * then chains LoadMoreTask runs, each appending one page while the query is empty. itemClickBusy
 * stops a second result from opening until the screen resumes.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;

import app.adapter.SearchAdapter;
import app.adapter.SectionedEntityAdapter;

import config.AppConfig;

import app.data.AppUtils;
import app.data.DataManager;

import app.binding.ActivityGlobalSearchNewBinding;

import app.model.CategoryItem;
import model.CategoryItem2;

import w2.GlobalSearchViewModel;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchNew extends NavDrawerActivity {
    /**
     * Set in bindLayout; every view is reached through it, so bindLayout must run before any
     * method that touches the layout.
     */
    private ActivityGlobalSearchNewBinding binding;
    /**
     * Created once in initFields, so it exists before the first result tap.
     */
    private Bundle extras;
    private GlobalSearchViewModel viewModel;

    /**
     * Written by LoadMoreTask on its worker thread and read in its onLoadFinished on the main
     * thread.
     */
    private ArrayList pageItems;
    private SharedPreferences prefs;
    /**
     * Replaced by every finished SearchTask; LoadMoreTask appends to the same searchItems list
     * this adapter was built with, then notifies it.
     */
    private RecyclerView.Adapter resultAdapter;
    /**
     * Filled by loadSubcategories for the chosen category in offline mode; subcategory spinner
     * positions index into this list.
     */
    private ArrayList subcategoryNames;
    /**
     * startInitialSearch adds "All" first, then populateCategories appends title-cased names, so
     * spinner position 0 always means every category.
     */
    private ArrayList categoryNames = new ArrayList();
    /**
     * Created in initFields so the first cancel calls have an object; a new instance is made for
     * every search because an AsyncTask can execute only once.
     */
    private SearchTask searchTask;
    /**
     * View-model LiveData whose value is the list of CategoryItem categories; it feeds the spinner
     * names and, offline, the name-to-key lookup for subcategories.
     */
    private LiveData searchResults;
    private Observer observer;
    private String selectedCategory;
    private String selectedSubcategory;
    /**
     * Items requested per searchAll or searchPage call, and the step by which LoadMoreTask
     * advances offset.
     */
    private int pageSize = 5000;
    /**
     * Reset to 0 for each new search; each LoadMoreTask adds pageSize before loading, so
     * successive pages are requested at 5000, 10000, and so on.
     */
    private int offset = 0;
    /**
     * False until the first category selection callback, which only records the choice; later
     * selections start searches.
     */
    private boolean categorySelected;
    /**
     * Current query; an empty value means unfiltered, and paging with LoadMoreTask only runs while
     * it is empty.
     */
    private String queryText = "";
    /**
     * Set when a result is opened. Cleared in onResume, on category selection, and when the tapped
     * result opens nothing.
     */
    private boolean itemClickBusy = false;
    private LoadMoreTask loadMoreTask;
    /**
     * Counts only names appended by populateCategories, not the leading "All".
     */
    private int categoryCount = 0;
    /**
     * The list the adapter shows; replaced by each SearchTask result and extended by LoadMoreTask.
     */
    private ArrayList searchItems;

    /**
     * Every text change stores the query, cancels both tasks and schedules a fresh search; submit
     * only records the text and writes it back to the view. Returning false leaves the
     * SearchView's default handling in place.
     */
    private void setupSearchView() {
        this.binding.searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String str) {
                        GlobalSearchNew.this.queryText = str;
                        GlobalSearchNew.this.binding.searchView.setIconified(false);
                        try {
                            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
                            // an older search or page cannot overwrite what the new search shows;
                            // any exception here is printed and ignored.
                            GlobalSearchNew.this.searchTask.cancel(true);
                            GlobalSearchNew.this.loadMoreTask.cancel(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The Handler posts to the main thread, so the new task is created and
                        // executed there, as AsyncTask requires; offset is reset just before it
                        // starts.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        GlobalSearchNew.this.offset = 0;
                                        GlobalSearchNew.this.searchTask = new SearchTask();
                                        GlobalSearchNew.this.searchTask.execute(new Void[0]);
                                    }
                                },100L);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String str) {
                        GlobalSearchNew.this.queryText = str;
                        GlobalSearchNew.this.binding.searchView.setQuery(str, false);
                        return false;
                    }
                });
    }

    /**
     * The category row appears only when more than one category was counted. Example: "All" plus
     * one category gives categoryCount 1, so the row is hidden; with two categories it is shown.
     */
    private void updateCategorySpinner() {
        if (this.categoryCount > 1) {
            this.binding.categoryLayout.setVisibility(View.VISIBLE);
            // A new adapter is built over the whole categoryNames list on each call, so the
            // spinner always reflects every name added so far.
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.categoryNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.binding.categorySpinner.setAdapter(adapter);
            return;
        }
        this.binding.categoryLayout.setVisibility(View.GONE);
    }

    /**
     * Online, any category change reruns the search with the subcategory row hidden. Offline,
     * "All" reruns the search, while a specific category only loads its subcategories.
     */
    private void setupCategoryListener() {
        this.binding.categorySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onNothingSelected(AdapterView adapterView) {
                    }

                    @Override
                    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                        // Clearing the busy flag and resetting the subcategory to "All" happens on
                        // every selection, before the mode check.
                        GlobalSearchNew.this.itemClickBusy = false;
                        GlobalSearchNew.this.selectedSubcategory = "All";
                        GlobalSearchNew.this.selectedCategory = (String) GlobalSearchNew.this.categoryNames.get(position);
                        // Before categorySelected is set, the first callback starts nothing in
                        // either mode.
                        if (AppConfig.isOnlineMode) {
                            if (GlobalSearchNew.this.categorySelected) {
                                try {
                                    GlobalSearchNew.this.searchTask.cancel(true);
                                    GlobalSearchNew.this.loadMoreTask.cancel(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                GlobalSearchNew.this.offset = 0;
                                                GlobalSearchNew.this.searchTask = new SearchTask();
                                                GlobalSearchNew.this.searchTask.execute(new Void[0]);
                                                GlobalSearchNew.this.binding.subcategoryLayout.setVisibility(View.INVISIBLE);
                                            }
                                        },100L);
                            }
                        } else if (GlobalSearchNew.this.categorySelected) {
                            // The name is compared ignoring case because categoryNames holds
                            // title-cased copies of the names in searchResults.
                            if (!GlobalSearchNew.this.selectedCategory.equalsIgnoreCase("All")) {
                                GlobalSearchNew.this.binding.subcategoryLayout.setVisibility(View.VISIBLE);
                                // Stays empty when no category name matches, and loadSubcategories
                                // is then called with the empty key.
                                String str = "";
                                for (int i = 0; i < ((List) GlobalSearchNew.this.searchResults.getValue()).size();
                                     i++) {
                                    if (GlobalSearchNew.this
                                            .selectedCategory
                                            .equalsIgnoreCase(
                                                    ((CategoryItem) ((List) GlobalSearchNew.this.searchResults.getValue()).get(i)).getCategoryName())) {
                                        str = ((CategoryItem) ((List) GlobalSearchNew.this.searchResults.getValue()).get(i)).getCategoryKey();
                                        break;
                                    }
                                }
                                // No search starts here; the next search runs from the subcategory
                                // listener once a subcategory is selected.
                                GlobalSearchNew.this.loadSubcategories(str);
                            } else {
                                try {
                                    GlobalSearchNew.this.searchTask.cancel(true);
                                    GlobalSearchNew.this.loadMoreTask.cancel(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                GlobalSearchNew.this.offset = 0;
                                                GlobalSearchNew.this.searchTask = new SearchTask();
                                                GlobalSearchNew.this.searchTask.execute(new Void[0]);
                                                GlobalSearchNew.this.binding.subcategoryLayout.setVisibility(View.INVISIBLE);
                                            }
                                        },100L);
                            }
                        }
                        // Set after the checks above, so only the very first callback is skipped.
                        GlobalSearchNew.this.categorySelected = true;
                    }
                });
    }

    /**
     * Keeps selectedCategory and only changes selectedSubcategory, then reruns the search from
     * offset 0 after the usual cancel and 100 ms delay.
     */
    private void setupSubcategoryListener() {
        this.binding.subcategorySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onNothingSelected(AdapterView adapterView) {
                    }

                    @Override
                    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                        GlobalSearchNew.this.selectedSubcategory =
                                (String) GlobalSearchNew.this.subcategoryNames.get(position);
                        try {
                            GlobalSearchNew.this.searchTask.cancel(true);
                            GlobalSearchNew.this.loadMoreTask.cancel(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        GlobalSearchNew.this.offset = 0;
                                        GlobalSearchNew.this.searchTask = new SearchTask();
                                        GlobalSearchNew.this.searchTask.execute(new Void[0]);
                                    }
                                },100L);
                    }
                });
    }

    /**
     * With a non-empty query, the navigation button clears it and reruns the unfiltered search;
     * with no query it leaves the screen through onBackPressed.
     */
    private void setupNavigationClick() {
        this.binding.toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GlobalSearchNew.this.queryText != null
                                && !GlobalSearchNew.this.queryText.equalsIgnoreCase("")) {
                            GlobalSearchNew.this.binding.searchView.setQuery("", false);
                            GlobalSearchNew.this.binding.searchView.setIconified(false);
                            GlobalSearchNew.this.binding.searchView.clearFocus();
                            try {
                                GlobalSearchNew.this.searchTask.cancel(true);
                                GlobalSearchNew.this.loadMoreTask.cancel(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            GlobalSearchNew.this.offset = 0;
                                            GlobalSearchNew.this.searchTask = new SearchTask();
                                            GlobalSearchNew.this.searchTask.execute(new Void[0]);
                                        }
                                    },100L);
                        } else {
                            GlobalSearchNew.this.onBackPressed();
                        }
                    }
                });
    }

    private void initViewModel() {
        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes.
        this.viewModel = (GlobalSearchViewModel) new ViewModelProvider(this).get(GlobalSearchViewModel.class);
    }

    /**
     * The subcategory listener is not attached here; loadSubcategories attaches it after setting
     * that spinner's adapter.
     */
    private void setupListeners() {
        setupNavigationClick();
        setupCategoryListener();
        setupSearchView();
    }

    private void bindLayout() {
        // Inflates the layout through data binding and makes it the content view in one step.
        ActivityGlobalSearchNewBinding inflate = (ActivityGlobalSearchNewBinding) DataBindingUtil.setContentView(this, R.layout.activity_global_search_new);
        this.binding = inflate;
        // The toolbar setup comes from NavDrawerActivity.
        setupToolbar(true, inflate.toolbar);
    }

    /**
     * Runs on each LiveData emission. The argument is only checked for null; the names come from
     * searchResults' current value. The spinner adapter is rebuilt after each appended name.
     */
    private void populateCategories(List list) {
        if (list != null) {
            for (int i = 0; i < ((List) this.searchResults.getValue()).size(); i++) {
                this
                        .categoryNames
                        .add(AppUtils.toTitleCase(((CategoryItem) ((List) this.searchResults.getValue()).get(i)).getCategoryName()));
                this.categoryCount++;
                updateCategorySpinner();
            }
        }
    }

    private void loadSubcategories(String str) {
        // A new DataManager is created for each lookup.
        DataManager dataManager = new DataManager();
        this.subcategoryNames = dataManager.getSubcategories(str);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.subcategoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.binding.subcategorySpinner.setAdapter(adapter);
        // The listener is attached again after every new adapter, replacing the previous one.
        setupSubcategoryListener();
    }

    /**
     * Routes a tapped item. Online: a non-free item without "is_premium_all" goes to
     * PremiumActivity, and anything else to MapViewDetailActivityNew. Offline, by view type:
     * map_view and food_view need "is_premium_all", their own premium flag, or a free item;
     * list_view always opens; route_view needs a network check to pass. Any other case opens
     * nothing. Every launch waits for the blink animation on the tapped view to end. Example:
     * offline, food_view, not free, "is_premium_recipe" true leads to FoodDetailViewActivity.
     */
    private void openSearchResult(ArrayList items, int position, View view) {
        // Focus is dropped first so the keyboard does not stay up over the next screen.
        this.binding.searchView.clearFocus();
        this.extras.clear();
        if (AppConfig.isOnlineMode) {
            // In online mode only "is_premium_all" is checked; the per-type premium flags apply in
            // offline mode only.
            if (!this.prefs.getBoolean("is_premium_all", false) && !((CategoryItem2) items.get(position)).isFree()) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
                animation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A premium redirect puts no extras, and itemClickBusy stays set
                                // until onResume.
                                Intent intent = new Intent(GlobalSearchNew.this, PremiumActivity.class);
                                GlobalSearchNew.this.startActivity(intent);
                            }
                        });
                view.startAnimation(animation);
                return;
            }
            Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.blink);
            animation2.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(GlobalSearchNew.this, MapViewDetailActivityNew.class);
                            // The same Bundle is reused for every launch. It is cleared when a
                            // result is opened, so keys put for one target do not reach later
                            // launches.
                            GlobalSearchNew.this.extras.putInt("term_id", ((CategoryItem2) items.get(position)).getTermId());
                            GlobalSearchNew.this.extras.putString("term_name", ((CategoryItem2) items.get(position)).getTermName());
                            GlobalSearchNew.this.extras.putString("table_name", ((CategoryItem2) items.get(position)).getTableName());
                            GlobalSearchNew.this.extras.putString("catName", ((CategoryItem2) items.get(position)).getCategoryName());
                            GlobalSearchNew.this.extras.putString("selected_subcat", ((CategoryItem2) items.get(position)).getCategoryName());
                            GlobalSearchNew.this.extras.putBoolean("intent_from_search", true);
                            intent.putExtras(GlobalSearchNew.this.extras);
                            GlobalSearchNew.this.startActivity(intent);
                        }
                    });
            view.startAnimation(animation2);
            return;
        } else if ("map_view".equalsIgnoreCase(((CategoryItem2) items.get(position)).getViewType())) {
            if (!this.prefs.getBoolean("is_premium_all", false)
                    && !this.prefs.getBoolean("is_premium_place", false)
                    && !((CategoryItem2) items.get(position)).isFree()) {
                Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.blink);
                animation3.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Intent intent = new Intent(GlobalSearchNew.this, PremiumActivity.class);
                                GlobalSearchNew.this.startActivity(intent);
                            }
                        });
                view.startAnimation(animation3);
                return;
            }
            Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.blink);
            animation4.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(GlobalSearchNew.this, MapViewDetailActivityNew.class);
                            GlobalSearchNew.this.extras.putInt("term_id", ((CategoryItem2) items.get(position)).getTermId());
                            GlobalSearchNew.this.extras.putString("term_name", ((CategoryItem2) items.get(position)).getTermName());
                            GlobalSearchNew.this.extras.putString("table_name", ((CategoryItem2) items.get(position)).getTableName());
                            GlobalSearchNew.this.extras.putString("catName", ((CategoryItem2) items.get(position)).getCategoryName());
                            GlobalSearchNew.this.extras.putString("selected_subcat", ((CategoryItem2) items.get(position)).getCategoryName());
                            GlobalSearchNew.this.extras.putBoolean("intent_from_search", true);
                            intent.putExtras(GlobalSearchNew.this.extras);
                            GlobalSearchNew.this.startActivity(intent);
                        }
                    });
            view.startAnimation(animation4);
            return;
        } else if ("list_view".equalsIgnoreCase(((CategoryItem2) items.get(position)).getViewType())) {
            Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.blink);
            animation5.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(GlobalSearchNew.this, ListViewDetailActivity.class);
                            GlobalSearchNew.this.extras.putInt("term_id", ((CategoryItem2) items.get(position)).getTermId());
                            GlobalSearchNew.this.extras.putString("term_name", ((CategoryItem2) items.get(position)).getTermName());
                            GlobalSearchNew.this.extras.putString("table_name", ((CategoryItem2) items.get(position)).getTableName());
                            GlobalSearchNew.this.extras.putString("catName", ((CategoryItem2) items.get(position)).getCategoryName());
                            GlobalSearchNew.this.extras.putString("selected_subcat", ((CategoryItem2) items.get(position)).getCategoryName());
                            intent.putExtras(GlobalSearchNew.this.extras);
                            GlobalSearchNew.this.startActivity(intent);
                        }
                    });
            view.startAnimation(animation5);
            return;
        } else if ("food_view".equalsIgnoreCase(((CategoryItem2) items.get(position)).getViewType())) {
            if (!this.prefs.getBoolean("is_premium_all", false)
                    && !this.prefs.getBoolean("is_premium_recipe", false)
                    && !((CategoryItem2) items.get(position)).isFree()) {
                Animation animation6 = AnimationUtils.loadAnimation(this, R.anim.blink);
                animation6.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Intent intent = new Intent(GlobalSearchNew.this, PremiumActivity.class);
                                GlobalSearchNew.this.startActivity(intent);
                            }
                        });
                view.startAnimation(animation6);
                return;
            }
            Animation animation7 = AnimationUtils.loadAnimation(this, R.anim.blink);
            animation7.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(GlobalSearchNew.this, FoodDetailViewActivity.class);
                            GlobalSearchNew.this.extras.putInt("term_id", ((CategoryItem2) items.get(position)).getTermId());
                            GlobalSearchNew.this.extras.putString("term_name", ((CategoryItem2) items.get(position)).getTermName());
                            GlobalSearchNew.this.extras.putString("table_name", ((CategoryItem2) items.get(position)).getTableName());
                            GlobalSearchNew.this.extras.putString("catName", ((CategoryItem2) items.get(position)).getCategoryName());
                            GlobalSearchNew.this.extras.putString("selected_subcat", ((CategoryItem2) items.get(position)).getCategoryName());
                            intent.putExtras(GlobalSearchNew.this.extras);
                            GlobalSearchNew.this.startActivity(intent);
                        }
                    });
            view.startAnimation(animation7);
            return;
        } else if ("route_view".equalsIgnoreCase(((CategoryItem2) items.get(position)).getViewType())
                && AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
            Animation animation8 = AnimationUtils.loadAnimation(this, R.anim.blink);
            animation8.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(GlobalSearchNew.this, RouteDetailViewActivity.class);
                            GlobalSearchNew.this.extras.putInt("term_id", ((CategoryItem2) items.get(position)).getTermId());
                            GlobalSearchNew.this.extras.putString("term_name", ((CategoryItem2) items.get(position)).getTermName());
                            GlobalSearchNew.this.extras.putString("table_name", ((CategoryItem2) items.get(position)).getTableName());
                            GlobalSearchNew.this.extras.putString("catName", ((CategoryItem2) items.get(position)).getCategoryName());
                            // Only route launches also carry the item's image under "term_image".
                            GlobalSearchNew.this.extras.putString("term_image", ((CategoryItem2) items.get(position)).getTermImage());
                            GlobalSearchNew.this.extras.putString("selected_subcat", ((CategoryItem2) items.get(position)).getCategoryName());
                            intent.putExtras(GlobalSearchNew.this.extras);
                            GlobalSearchNew.this.startActivity(intent);
                        }
                    });
            view.startAnimation(animation8);
            return;
        } else {
            // Nothing opens here, so itemClickBusy is cleared.
            this.itemClickBusy = false;
            return;
        }
    }

    /**
     * Puts the screen into its starting state: "All" category and subcategory, an unfiltered
     * query, progress and empty views hidden, and the subcategory row invisible. It then requests
     * the category LiveData, observes it, and schedules the first search.
     */
    private void startInitialSearch() {
        setToolbarTitle("Search");
        setupAdBanner();
        this.binding.searchView.setIconified(false);
        this.binding.searchView.clearFocus();
        this.binding.searchView.setQueryHint("Search");
        this.binding.subcategoryLayout.setVisibility(View.INVISIBLE);
        this.binding.loadMoreProgress.setVisibility(View.GONE);
        this.binding.emptyView.setVisibility(View.GONE);
        this.selectedSubcategory = "All";
        // The view model is asked for results with a null argument; the returned LiveData may be
        // null, which is why observing it is guarded below.
        this.searchResults = this.viewModel.getSearchResults(null);
        // Added before the observer is attached, so "All" stays at position 0 ahead of every
        // category name.
        this.categoryNames.add("All");
        Observer categoryObserver = new Observer() {
            @Override
            public void onChanged(Object obj) {
                GlobalSearchNew.this.populateCategories((List) obj);
            }
        };
        // The observer is kept in a field and bound to this activity's lifecycle, so it stops on
        // destroy.
        this.observer = categoryObserver;
        LiveData liveData = this.searchResults;
        if (liveData != null) {
            liveData.observe(this, categoryObserver);
        }

        // Makes the selection callback triggered by the first spinner adapter a no-op.
        this.categorySelected = false;
        this.selectedCategory = "All";
        try {
            this.offset = 0;
            this.searchTask.cancel(true);
            this.loadMoreTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first search also waits 100 ms, matching the restart pattern used elsewhere.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        GlobalSearchNew.this.searchTask = new SearchTask();
                        GlobalSearchNew.this.searchTask.execute(new Void[0]);
                    }
                },100L);
    }

    /**
     * Must run before startInitialSearch and the listeners, since they cancel and replace these
     * tasks and read the prefs and the Bundle.
     */
    private void initFields() {
        this.drawerToggleEnabled = false;
        this.flyerEnabled = false;
        this.extras = new Bundle();
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = getSharedPreferences("myPref", 0);
        this.searchTask = new SearchTask();
        this.loadMoreTask = new LoadMoreTask();
    }

    /**
     * Chains page loads in online mode while the query is empty. The first load starts at offset
     * 0. Later loads continue only while searchItems holds at least offset minus 1000 items.
     * Example: after page one, offset is 5000 and 6000 items are listed; 6000 ≥ 4000, so offset
     * becomes 10000. If that page brings the list to 8000, 8000 < 9000 and paging stops.
     */
    private void loadMoreIfNeeded() {
        if (this.queryText == null || this.queryText.equalsIgnoreCase("")) {
            if (this.offset == 0) {
                if (AppConfig.isOnlineMode) {
                    this.loadMoreTask = new LoadMoreTask();
                    this.loadMoreTask.execute(new Void[0]);
                }

            } else if (this.offset != 0
                    && this.searchItems.size() >= this.offset - 1000
                    && AppConfig.isOnlineMode) {
                this.loadMoreTask = new LoadMoreTask();
                this.loadMoreTask.execute(new Void[0]);
            }
        }
    }

    /**
     * With no query, this leaves the screen and cancels both tasks. With a query, it stays on the
     * screen, clears the query, and reruns the unfiltered search after the usual cancel and delay.
     */
    @Override
    public void onBackPressed() {
        if (this.queryText == null || this.queryText.equalsIgnoreCase("")) {
            super.onBackPressed();
            try {
                this.searchTask.cancel(true);
                this.loadMoreTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.offset = 0;
            return;
        }
        this.queryText = "";
        this.binding.searchView.setQuery("", false);
        this.binding.searchView.setIconified(false);
        this.binding.searchView.clearFocus();
        try {
            this.searchTask.cancel(true);
            this.loadMoreTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        GlobalSearchNew.this.offset = 0;
                        GlobalSearchNew.this.searchTask = new SearchTask();
                        GlobalSearchNew.this.searchTask.execute(new Void[0]);
                    }
                },100L);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initFields();
        bindLayout();
        initViewModel();
        startInitialSearch();
        setupListeners();
    }

    @Override
    protected void onResume() {
        // Clearing the flag here re-enables taps when the user returns from a detail or premium
        // screen.
        super.onResume();
        System.out.println("Double Click : Global Search : onResume");
        this.itemClickBusy = false;
    }

    /**
     * Loads one further page of unfiltered results and appends it to the shown list. onPreExecute
     * advances offset on the main thread before the background step reads it, so each run requests
     * the next page. onLoadFinished then calls loadMoreIfNeeded to decide whether another run
     * follows.
     */
    private class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        /**
         * Passed to searchPage; nothing in this class changes it from false.
         */
        boolean includeAll = false;

        @Override
        protected Void doInBackground(Void... params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        /**
         * Runs on the worker thread and reads queryText, selectedCategory, pageSize and offset as
         * set on the main thread when the task started.
         */
        protected Void loadPage(Void... params) {

                DataManager dataManagerGetInstance = new DataManager(true);
                // The list from a DataManager created with true is passed to searchPage along with
                // the query.
                ArrayList entityArrayList = dataManagerGetInstance.getUserItems();

                pageItems =
                        DataManager.getInstance()
                                .searchPage(
                                        queryText,
                                        selectedCategory,
                                        includeAll,
                                        entityArrayList,
                                        pageSize,
                                        offset);

                // drop entries of the new page that are already listed
                if (offset <= 2000) {
                    for (int i = 0; i < searchItems.size(); i++) {
                        for (int j = 0; j < pageItems.size(); j++) {
                            if (((CategoryItem2) pageItems.get(j))
                                    .getTermName()
                                    .equals(((CategoryItem2) searchItems.get(i)).getTermName())) {
                                pageItems.remove(j);
                            }
                        }
                    }
                }

                System.out.println(
                        "Search LoadDataAsync : entity search list size : Refresh : "
                                + pageItems.size());
                System.out.println(
                        "Search LoadDataAsync : entity search list size Offset : " + offset);
                return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

                // Advancing here, before doInBackground, means the page loaded is the one at the
                // new offset: 5000 for the first run after a search.
                offset += pageSize;
                binding.loadMoreProgress.setVisibility(View.VISIBLE);

        }

        /**
         * Calls super.onPostExecute itself because it is invoked from onPostExecute rather than
         * overriding it.
         */
        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);

                binding.loadMoreProgress.setVisibility(View.GONE);
                if (pageItems != null || pageItems.size() > 0) {
                    // The page is appended only if the query is still empty, so a search typed
                    // meanwhile keeps its own results.
                    if (queryText == null || queryText.equalsIgnoreCase("")) {

                        searchItems.addAll(pageItems);
                        resultAdapter.notifyDataSetChanged();
                        System.out.println(
                                "Search LoadDataAsync : size : post execute" + searchItems.size());

                    }
                }
                // Called whether or not items were added, so the size rule in loadMoreIfNeeded
                // alone decides when paging ends.
                loadMoreIfNeeded();
        }

    }

    /**
     * Runs one full search for the current query, category and subcategory, then rebuilds the
     * result list. A new instance is used per search, so its fields start fresh each time.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts false for the first query and is set to true in the background step when few
         * results come back.
         */
        boolean includeSuggestions = false;
        /**
         * Hands the background result to showResults on the main thread.
         */
        ArrayList results;

        @Override
        protected void onPostExecute(Void result) {
            showResults(result);

        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            return searchInBackground(voidArr);

        }

        /**
         * Ignores taps while a result is opening and taps on the suggestion header or no-data
         * item, which are recognised by their term name matching those string resources. An index
         * outside the list is caught and clears the busy flag.
         */
        private void onItemClick(View view, int position) {
            try {
                if (!itemClickBusy && !GlobalSearchNew.this.getString(R.string.suggestionString)
                        .equals(((CategoryItem2) searchItems.get(position)).getTermName())
                        && !GlobalSearchNew.this.getString(R.string.no_data_found)
                        .equals(((CategoryItem2) searchItems.get(position)).getTermName())) {
                    itemClickBusy = true;
                    openSearchResult(searchItems, position, view);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                itemClickBusy = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // The category spinner stays disabled until showResults re-enables it, so the category
            // cannot change mid-search.
            super.onPreExecute();
            binding.categorySpinner.setEnabled(false);
            offset = 0;
            binding.searchProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Replaces searchItems with the new result and builds a new adapter, layout manager and
         * fast-scroller sections around it, then starts paging in online mode.
         */
        protected void showResults(Void result) {
            super.onPostExecute(result);

                binding.searchProgress.setVisibility(View.GONE);
                searchItems = results;
                if (searchItems != null || searchItems.size() > 0) {
                    System.out.println("Search LoadDataAsync : size : " + searchItems.size());

                    binding.emptyView.setVisibility(View.GONE);
                    binding.recyclerView.setVisibility(View.VISIBLE);

                    SectionedEntityAdapter.ItemClickListener mapClickListener =
                            (itemView, position) -> onItemClick(itemView, position);
                    binding.recyclerView.setHasFixedSize(true);
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    resultAdapter =
                            new SearchAdapter(
                                    GlobalSearchNew.this,
                                    searchItems,
                                    mapClickListener);
                    binding.fastScroller.setAdapterSections(binding.recyclerView, searchItems);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(GlobalSearchNew.this);
                    binding.recyclerView.setLayoutManager(layoutManager);
                    binding.recyclerView.setAdapter(resultAdapter);
                    // A pageSize of 0 would disable paging even online.
                    if (pageSize != 0) {
                        if (AppConfig.isOnlineMode) {
                            loadMoreIfNeeded();
                        }
                    }
                }

                binding.categorySpinner.setEnabled(true);

        }

        /**
         * Runs the main query first. Online, searchAll is used with pageSize; offline,
         * searchCategory is used with the subcategory. More than 15 hits end the search. Otherwise
         * a second query with suggestions enabled runs, entries whose term name matches a main
         * result are dropped, and a header item is placed between the two lists. If no suggestions
         * remain, the header is removed, and an empty main list gets a no-data item instead.
         * Example: 3 hits and 10 suggestions, 2 of them repeats, give 3 items, the header, then 8
         * suggestions.
         */
        protected Void searchInBackground(Void... voidArr) {

                DataManager dataManagerGetInstance = new DataManager(true);
                ArrayList entityArrayList = dataManagerGetInstance.getUserItems();

                // searchItems here is a local list, built off the main thread. showResults hands
                // it to the field shared with the adapter.
                ArrayList searchItems = new ArrayList();
                // Paging after a new search restarts from the first page.
                offset = 0;
                // Read once so both queries in this run use the same mode.
                Boolean onlineMode = AppConfig.isOnlineMode;
                searchItems =
                        onlineMode
                                ? DataManager.getInstance()
                                .searchAll(
                                        queryText,
                                        selectedCategory,
                                        includeSuggestions,
                                        entityArrayList,
                                        pageSize)
                                : DataManager.getInstance()
                                .searchCategory(
                                        queryText,
                                        selectedCategory,
                                        selectedSubcategory,
                                        false,
                                        entityArrayList);

                // Above 15 results, no suggestions are fetched.
                if (searchItems.size() > 15) {
                    results = searchItems;
                    return null;
                }
                // few results: append suggestions under a header item
                includeSuggestions = true;
                ArrayList arrayList = new ArrayList();
                ArrayList entityArrayList2 =
                        onlineMode
                                ? DataManager.getInstance()
                                .searchAll(
                                        queryText,
                                        selectedCategory,
                                        includeSuggestions,
                                        entityArrayList,
                                        pageSize)
                                : DataManager.getInstance()
                                .searchCategory(
                                        queryText,
                                        selectedCategory,
                                        selectedSubcategory,
                                        includeSuggestions,
                                        entityArrayList);

                // Used first as the suggestion header, and reused as the no-data item when nothing
                // was found at all.
                CategoryItem2 categoryItem2 = new CategoryItem2();
                categoryItem2.setTitle(GlobalSearchNew.this.getString(R.string.suggestionString));

                for (int i = 0; i < searchItems.size(); i++) {
                    for (int j = 0; j < entityArrayList2.size(); j++) {
                        if (((CategoryItem2) entityArrayList2.get(j))
                                .getTermName()
                                .equals(((CategoryItem2) searchItems.get(i)).getTermName())) {
                            entityArrayList2.remove(j);
                        }
                    }
                }
                if (entityArrayList2 != null || entityArrayList2.size() != 0) {
                    searchItems.add(categoryItem2);
                }
                // With no suggestions left, the header added above is taken out again.
                if (entityArrayList2 == null || entityArrayList2.size() == 0) {
                    searchItems.remove(categoryItem2);
                    if (searchItems == null || searchItems.size() == 0) {
                        // onItemClick ignores taps on items whose term name equals either of these
                        // two strings.
                        categoryItem2.setTitle(GlobalSearchNew.this.getString(R.string.no_data_found));
                        categoryItem2.setNoData(true);
                        ArrayList arrayList2 = searchItems;
                        arrayList2.add(categoryItem2);
                    }
                }
                // Suggestions go after the header, so the list reads: main results, header,
                // suggestions.
                searchItems.addAll(entityArrayList2);
                results = searchItems;
                return null;
        }
    }
}

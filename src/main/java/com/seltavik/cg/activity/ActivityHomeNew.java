package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import app.adapter.CrossPromoPagerAdapter;
import app.adapter.EntityCardAdapter;
import app.adapter.EventPagerAdapter;
import adapter.ListViews;
import app.adapter.QuizListAdapter;
import app.binding.HomeBinding;
import app.data.AppUtils;
import app.data.DataManager;
import app.model.CategoryItem;
import config.AppConfig;

/**
 * The home screen. It shows every category as a card (the place categories, the list categories
 * such as films, animals or words, and the sections such as News, Facts, Outlook and Events), in
 * popularity order or alphabetically, with a fast scroller. A tap opens the category as the drawer
 * does. Opened from the drawer with "edubank_from_navigation_drawer" it shows the EduBank instead:
 * the categories that hold favourites, each opening its favourites list. A launch from a push or
 * term-of-the-day notification ("intentFromGcm" / "intent_from_termofday") opens that item's
 * detail screen by its "detail_view_type". The bottom menu leads to the user's reviews,
 * contributions, settings and the developer's other apps; the nearby button opens the map.
 */
public class ActivityHomeNew extends NavDrawerActivity {

    /**
     * News items shown by the flyer (FlyerActivity); filled by its DataLoader.
     */
    public static ArrayList pendingItems;

    private static final int EXIT_REQUEST = 1212;

    private HomeBinding binding;
    private SharedPreferences homePrefs;
    private Bundle extras;
    private boolean showEdubank;
    private ArrayList placeCategories = new ArrayList();
    private ArrayList listCategories = new ArrayList();
    private ArrayList sectionItems = new ArrayList();
    // The cards in the order loaded (popularity) and as shown.
    private ArrayList loadedItems = new ArrayList();
    private ArrayList homeItems = new ArrayList();
    private EntityCardAdapter adapter;
    // 0 popularity, 1 alphabetical
    private int sortMode = 0;
    private int spanCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NavDrawerActivity finishes and restarts through CheckSDCard when the app was not started.
        if (isFinishing()) {
            return;
        }
        System.out.println("Home Called");
        homePrefs = getSharedPreferences("myPref", MODE_PRIVATE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home_new);
        extras = getIntent().getExtras();
        showEdubank = extras != null && extras.getBoolean("edubank_from_navigation_drawer", false);
        homePrefs.edit().putBoolean("edubank_from_navigation_drawer", false).apply();

        drawerToggleEnabled = true;
        showSearchMenu = true;
        setupToolbar(true, binding.customToolbar);
        setupNavigationDrawer(true);
        setToolbarTitle(showEdubank ? getString(R.string.edubank) : getString(R.string.app_name));
        setupAdBanner();

        binding.gridViewHome.setVisibility(View.GONE);
        binding.flyerFirstTime.setVisibility(View.GONE);
        binding.transparentView.setVisibility(View.GONE);
        setupBottomMenu();
        setupSorting();
        binding.nearby.setOnClickListener(this::onNearbyClicked);

        spanCount = getSpanCount(getResources().getConfiguration().orientation);
        loadItems();
        setupGrid();

        if (!showEdubank) {
            showFirstTimeFlyer();
            startBackgroundWork();
            openNotificationItem();
        }
    }

    private int getSpanCount(int orientation) {
        // Portrait gets one column fewer than the spanCount resource, as on the other grids.
        return orientation == Configuration.ORIENTATION_PORTRAIT
                ? getResources().getInteger(R.integer.spanCount) - 1
                : getResources().getInteger(R.integer.spanCount);
    }

    /**
     * Reads the cards from the database: all categories and sections, or for the EduBank only the
     * place and list categories that hold at least one favourite.
     */
    private void loadItems() {
        binding.progressLayout.setVisibility(View.VISIBLE);
        placeCategories = DataManager.getInstance().getPlaceCategories();
        listCategories = DataManager.getInstance().getCategories();
        sectionItems = DataManager.getInstance().getSections();
        loadedItems = new ArrayList();
        if (showEdubank) {
            HashSet favouriteTables = new HashSet();
            ArrayList favourites = new DataManager(true).getEdubankItems();
            for (int i = 0; i < favourites.size(); i++) {
                String tableName = ((CategoryItem) favourites.get(i)).getTableName();
                if (tableName != null) {
                    favouriteTables.add(tableName.toLowerCase());
                }
            }
            addWithFavourites(placeCategories, favouriteTables);
            addWithFavourites(listCategories, favouriteTables);
        } else {
            if (!AppConfig.hideCategories) {
                loadedItems.addAll(placeCategories);
                loadedItems.addAll(listCategories);
                loadedItems.addAll(sectionItems);
            } else {
                loadedItems.addAll(placeCategories);
            }
        }
        binding.progressLayout.setVisibility(View.GONE);
        binding.recyclerLayout.setVisibility(View.VISIBLE);
    }

    private void addWithFavourites(ArrayList items, HashSet favouriteTables) {
        for (int i = 0; i < items.size(); i++) {
            String tableName = ((CategoryItem) items.get(i)).getTableName();
            if (tableName != null && favouriteTables.contains(tableName.toLowerCase())) {
                loadedItems.add(items.get(i));
            }
        }
    }

    private void setupGrid() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int itemWidth = size.x / spanCount;
        binding.homeRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        binding.homeRecyclerView.setHasFixedSize(true);
        showItems(itemWidth);
    }

    private void showItems(int itemWidth) {
        homeItems = new ArrayList(loadedItems);
        if (sortMode == 1) {
            Collections.sort(homeItems, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    return ((CategoryItem) first).getName().compareToIgnoreCase(((CategoryItem) second).getName());
                }
            });
        }
        highlightSortOption();
        binding.fastscroller.setAdapterSectionsFlagged(binding.homeRecyclerView, homeItems, true);
        adapter = new EntityCardAdapter(this, homeItems, new ListViews.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onCardClicked(position);
            }
        }, itemWidth, false, 1);
        binding.homeRecyclerView.setAdapter(adapter);
    }

    private void setupSorting() {
        binding.sortingLayout.setVisibility(showEdubank ? View.GONE : View.VISIBLE);
        binding.popularitySortingLayout.setOnClickListener(view -> onSortClicked(0));
        binding.alphabetSortingLayout.setOnClickListener(view -> onSortClicked(1));
    }

    private void onSortClicked(int mode) {
        if (sortMode != mode) {
            sortMode = mode;
            setupGrid();
        }
    }

    private void highlightSortOption() {
        float popularityAlpha = sortMode == 0 ? 1.0f : 0.5f;
        float alphabetAlpha = sortMode == 1 ? 1.0f : 0.5f;
        binding.ivPopularity.setAlpha(popularityAlpha);
        binding.tvPopularity.setAlpha(popularityAlpha);
        binding.ivAlphabet.setAlpha(alphabetAlpha);
        binding.tvAlphabet.setAlpha(alphabetAlpha);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        spanCount = getSpanCount(newConfig.orientation);
        setupGrid();
    }

    /**
     * Opens the tapped card. In the EduBank, the category's favourites; otherwise the category as
     * the drawer opens it: a section by its type, a place or list category by its table.
     */
    private void onCardClicked(int position) {
        if (position >= homeItems.size()) {
            return;
        }
        CategoryItem item = (CategoryItem) homeItems.get(position);
        if (showEdubank) {
            openFavourites(item);
        } else if (sectionItems.contains(item)) {
            openSection(item);
        } else if (placeCategories.contains(item)) {
            startActivity(buildCategoryIntent(SubCatGridViewActivity.class, item));
        } else {
            openCategory(item);
        }
    }

    private Intent buildCategoryIntent(Class target, CategoryItem item) {
        Intent intent = new Intent(this, target);
        intent.putExtra("catId", item.getId());
        intent.putExtra("catName", item.getName());
        intent.putExtra("table_name", item.getTableName());
        intent.putExtra("table_col", item.getTableColumn());
        intent.putExtra("detail_view_type", item.getDetailViewType());
        return intent;
    }

    private void openFavourites(CategoryItem item) {
        Intent intent;
        if ("ld_word".equalsIgnoreCase(item.getTableName())) {
            intent = new Intent(this, LanguagesDetailViewActivity.class);
            intent.putExtra("catName", item.getName());
            intent.putExtra("table_name", "ld_word");
        } else {
            intent = buildCategoryIntent(EntityGridViewActivity.class, item);
        }
        intent.putExtra("fromfavorites", true);
        startActivity(intent);
    }

    private void openCategory(CategoryItem item) {
        String tableName = item.getTableName();
        if ("ld_word".equalsIgnoreCase(tableName)) {
            openLanguages(item);
        } else if (("animal".equalsIgnoreCase(tableName) || "flora".equalsIgnoreCase(tableName))
                && AppConfig.openEntityGridDirectly) {
            startActivity(buildCategoryIntent(EntityGridViewActivity.class, item));
        } else {
            startActivity(buildCategoryIntent(SubCatGridViewActivity.class, item));
        }
    }

    private void openSection(CategoryItem item) {
        Intent intent;
        switch (item.getSectionType()) {
            case "News":
                if (!AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
                    return;
                }
                intent = new Intent(this, NewsActivityNew.class);
                break;
            case "Facts":
                intent = new Intent(this, FactsActivity.class);
                break;
            case "Outlook":
                intent = new Intent(this, OutlookActivity.class);
                break;
            case "Events":
                intent = new Intent(this, HistoricalEventsActivity.class);
                Calendar calendar = Calendar.getInstance();
                intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                intent.putExtra("month", calendar.get(Calendar.MONTH) + 1);
                intent.putExtra("year", calendar.get(Calendar.YEAR));
                break;
            default:
                return;
        }
        intent.putExtra("catName", item.getName());
        startActivity(intent);
    }

    /**
     * The words open in the base language chosen before; without one, the language is picked first
     * and its entries are loaded.
     */
    private void openLanguages(CategoryItem item) {
        String selectedLanguage = homePrefs.getString("base_lang_selected", "none");
        ArrayList languages = DataManager.getInstance().getLanguages();
        for (int i = 0; i < languages.size(); i++) {
            if (((String) languages.get(i)).equalsIgnoreCase(selectedLanguage)) {
                Intent intent = new Intent(this, LanguagesGridViewActivity.class);
                intent.putExtra("catName", item.getName());
                startActivity(intent);
                return;
            }
        }
        TextView titleView = new TextView(this);
        titleView.setText("Select Language");
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setTextSize(20.0F);
        QuizListAdapter languageAdapter = new QuizListAdapter(this, languages, selectedLanguage);
        new AlertDialog.Builder(this).setCancelable(true).setCustomTitle(titleView)
                .setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        homePrefs.edit().putString("base_lang_selected", (String) languages.get(which)).apply();
                        ArrayList entries = DataManager.getInstance().getLanguageEntries((String) languages.get(which));
                        new DataManager(true).insertLanguageEntries(entries);
                        Intent intent = new Intent(ActivityHomeNew.this, LanguagesGridViewActivity.class);
                        intent.putExtra("catName", item.getName());
                        startActivity(intent);
                    }
                }).show();
    }

    private void setupBottomMenu() {
        binding.menuUser.setOnClickListener(this::onUserMenuClicked);
        binding.menuContribute.setOnClickListener(this::onContributeMenuClicked);
        binding.menuSettings.setOnClickListener(this::onSettingsMenuClicked);
        binding.menuMoreApps.setOnClickListener(this::onMoreAppsMenuClicked);
    }

    /**
     * The user's reviews need a signed-in user; otherwise the login dialog opens and leads there
     * after sign-in.
     */
    private void onUserMenuClicked(View view) {
        Intent intent = new Intent(this, UserActivity.class);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
                pendingLoginRedirect = true;
                showLoginDialogIfNeeded(intent, true, null, null, false, true);
            }
            return;
        }
        startActivity(intent);
    }

    private void onContributeMenuClicked(View view) {
        startActivityForResult(new Intent(this, ContributionActivity.class), 7150);
    }

    private void onSettingsMenuClicked(View view) {
        startActivity(new Intent(this, SettingsContactUsActivity.class));
    }

    /**
     * The maker's other guides (cross_apps): a carousel of the first event's apps, whose Install
     * opens the store page, above a page of app cards per event, each card opening its store page.
     */
    private void onMoreAppsMenuClicked(View view) {
        DataManager dataManager = new DataManager(true);
        ArrayList<String> events = dataManager.getAppEvents();
        ArrayList featuredApps = events.isEmpty() ? new ArrayList() : dataManager.getAppList(0, events.get(0));
        int cardSize = getResources().getDisplayMetrics().widthPixels / 3;

        ViewPager featured = new ViewPager(this);
        CrossPromoPagerAdapter featuredAdapter = new CrossPromoPagerAdapter(this, featuredApps);
        // the adapter finds the cards by position among the pager's children, so all of them stay
        featured.setOffscreenPageLimit(Math.max(1, featuredApps.size()));
        featured.setAdapter(featuredAdapter);
        featured.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                featuredAdapter.updateSelection(position);
            }
        });
        ViewPager allApps = new ViewPager(this);
        allApps.setAdapter(new EventPagerAdapter(this, events, 3, cardSize));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(featured, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardSize * 2));
        content.addView(allApps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardSize * 2));
        new AlertDialog.Builder(this).setTitle(R.string.more_apps).setView(content).show();
    }

    private void onNearbyClicked(View view) {
        startActivity(new Intent(this, NearByActivity.class));
    }

    /**
     * The one-page intro flyer appears until it is closed once; closing it clears "firstTimeText".
     */
    private void showFirstTimeFlyer() {
        if (homePrefs.getBoolean("firstTimeText", true)) {
            startActivity(new Intent(this, HomeScreenFlyerActivity.class));
        }
    }

    /**
     * Work for a signed-in user with network: the API keys, the cross-app list and, once per
     * launch, the EduBank sync; and the in-app update check.
     */
    private void startBackgroundWork() {
        if (!AppUtils.checkNetworkToast(this, Boolean.FALSE, "")) {
            return;
        }
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            fetchApiKeys();
            syncCrossAppData();
            if (homePrefs.getBoolean("is_firebase_login", false)
                    && !homePrefs.getBoolean("firebase_edubank_synced", false)) {
                startSyncServices(false, true);
            }
        }
        try {
            checkForAppUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A notification launch carries the item: term_id (a number, or its text from a push message),
     * table_name, and for the term of the day catName, selected_subcat and detail_view_type. A push
     * message without detail_view_type names a place.
     */
    private void openNotificationItem() {
        if (extras == null || !(extras.getBoolean("intentFromGcm", false)
                || extras.getBoolean("intent_from_termofday", false))) {
            return;
        }
        homePrefs.edit().putBoolean("intent_from_termofday_preference", false).apply();
        int termId = 0;
        Object rawTermId = extras.get("term_id");
        try {
            if (rawTermId != null) {
                termId = Integer.parseInt(String.valueOf(rawTermId).trim());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (termId == 0) {
            return;
        }
        String viewType = extras.getString("detail_view_type");
        if (viewType == null || viewType.length() == 0) {
            viewType = "map_view";
        }
        Intent intent;
        switch (viewType) {
            case "list_view":
                intent = new Intent(this, ListViewDetailActivity.class);
                break;
            case "food_view":
                intent = new Intent(this, RecipeDetailViewActivity.class);
                break;
            case "route_view":
                intent = new Intent(this, RouteDetailViewActivity.class);
                break;
            case "ld_word":
            case "language_view":
                intent = new Intent(this, LanguagesDetailViewActivity.class);
                break;
            default:
                intent = new Intent(this, MapViewDetailActivityNew.class);
                break;
        }
        intent.putExtras(extras);
        intent.putExtra("term_id", termId);
        intent.putExtra("detail_view_type", viewType);
        System.out.println("Home : open notification item : " + viewType + " : " + termId);
        startActivity(intent);
    }

    /**
     * Back closes the drawer first; from the EduBank it returns to the categories; otherwise the
     * exit confirmation decides.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        if (showEdubank) {
            Intent intent = new Intent(this, ActivityHomeNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        startActivityForResult(new Intent(this, AppExitActivity.class), EXIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXIT_REQUEST && data != null && data.getBooleanExtra("is_to_app_exit", false)) {
            finish();
        }
    }
}

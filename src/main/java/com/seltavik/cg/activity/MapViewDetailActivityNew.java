package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.view.Gravity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.russia.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.adapter.MarkerInfoWindowAdapter;
import app.adapter.QuizListAdapter2;
import app.adapter.SectionedEntityAdapter;
import app.adapter.TermMapAdapter;

import app.media.SlideAnimation;

import com.firebase.ui.auth.AuthUI;

import app.binding.MapDetailBinding;

import config.AppConfig;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;

import geo.GeoUtils;

import listener.AdCallback;

import app.model.CategoryItem;
import model.CategoryItem2;
import model.UserProfile;

import popup.CategorySelectorDialog;
import popup.MarkerItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MapViewDetailActivityNew extends NavDrawerActivity implements OnMapReadyCallback {

    /**
     * Request code for the AuthUI sign-in screen opened by launchAuthUi; its result is handled in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 990;
    /**
     * Request code for UserFeedbackActivity, started by openFeedback; an OK result may carry
     * review_edited.
     */
    private static final int REQUEST_ADD_EDIT_REVIEW = 720;

    private MapDetailBinding binding;
    /**
     * Every place category, read once in readIntentData; it seeds selectedCategories and the rows
     * of the category popup.
     */
    private ArrayList<CategoryItem> categories3;
    /**
     * Categories whose entries are queried and drawn as markers. It starts as a copy of every
     * category and is toggled by onCategoryItemClick; when it is empty, drawMarkers shows only the
     * current entry.
     */
    private ArrayList<CategoryItem> selectedCategories;
    /**
     * Categories that got a popup row in setupMarkerAdapter, kept in row order so that a popup
     * position indexes this list directly.
     */
    private ArrayList<CategoryItem> categoryMarkers;
    private CategorySelectorDialog markerAdapter;
    /**
     * Back presses counted toward an interstitial; loaded from detailInterstitial in
     * maybeShowInterstitial and written back in onBackPressed.
     */
    private int interstitialCount;
    /**
     * Intent extras, kept for the whole screen and also written to by loadEntity; the same Bundle
     * is handed to TermMapAdapter.
     */
    private Bundle extras;
    private GoogleMap map;
    private int termId;
    /**
     * Collapsed height of the detail panel; together with screenHeight it gives the start and end
     * heights of both slide animations.
     */
    private int panelHeight;
    private int screenHeight;
    /**
     * Asset folder for the current-entry and multi-entry marker icons, chosen from the stored
     * screen width.
     */
    private String markerFolder;
    /**
     * Rows for the entry on screen. Only index 0 is read, and loadEntity replaces the list
     * whenever another entry is picked.
     */
    private ArrayList<CategoryItem2> entities;
    private String tableName;
    private String imageName;
    private String termName;
    private SharedPreferences prefs9;
    private SharedPreferences.Editor prefsEditor4;
    /**
     * Entries drawn as markers by the last drawMarkers call; the marker and info-window handlers
     * search it to turn a tapped marker back into an entry.
     */
    private ArrayList<CategoryItem2> nearbyEntities;
    private FirebaseFirestore firestore;
    /**
     * Returned to the caller in finishWithResult; updated from the feedback screen's OK result.
     */
    private boolean reviewEdited;
    /**
     * Set when the user removes the favourite; returned to the caller in finishWithResult.
     */
    private boolean edubankRemoved;
    private LatLng termLatLng;
    private String address;
    /**
     * Entries at one tapped location, listed in the picker dialog; a position in the dialog
     * indexes this list.
     */
    private ArrayList<CategoryItem2> choices;
    private SectionedEntityAdapter.ItemClickListener choiceListener;
    private String dayType;
    private List favouriteList;
    private String shareSubject;
    private ArrayList unusedList;
    /**
     * Document under user_contribution that holds the per-user favourite collections in Firestore.
     */
    private String placesCollection = "places";
    private MarkerInfoWindowAdapter infoWindowAdapter;
    /**
     * Snapshot of is_premium_ad taken in readIntentData; with it set, no interstitial is preloaded
     * and the fact counter is not advanced.
     */
    private boolean isPremiumAd = false;
    /**
     * Set when the favourite flow opens the login dialog; the next onResume or anonymous sign-in
     * clears it instead of acting on feedbackAfterLogin.
     */
    private boolean pendingLogin = false;
    private TermMapAdapter listAdapter;
    /**
     * True while the custom login dialog is open, so onResume does not open the feedback screen
     * behind it.
     */
    private boolean loginDialogShowing = false;
    private boolean signInRequested = false;
    // Set when a review needs a sign-in first; onResume then opens the feedback screen once.
    private boolean feedbackAfterLogin = false;
    private boolean isHomeScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentData fills tableName, termId, entities, dayType and categories3, which
        // setupViews reads, and setupToolbar creates binding, so both must run before setupViews
        // and setupListeners.
        readIntentData();
        setupToolbar();
        setupViews();
        setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SIGN_IN:
                if (resultCode == RESULT_OK) {
                    // A successful sign-in hands off to postFireBaseLoginWorkEduReview with both
                    // flags true.
                    postFireBaseLoginWorkEduReview(true, true);
                } else {
                    // A cancelled or failed sign-in drops the queued review, so the next onResume
                    // does not open the feedback screen.
                    this.feedbackAfterLogin = false;
                }
                break;

            case REQUEST_ADD_EDIT_REVIEW:
                if (resultCode == RESULT_OK) {
                    // Only an OK result updates reviewEdited; any other result keeps the earlier
                    // value, which finishWithResult passes on.
                    reviewEdited = data.getBooleanExtra("review_edited", false);
                }
                // is_contribution_happened is cleared only when the network check passes; offline
                // it stays set until a later return.
                if (AppUtils.checkNetworkToast(this, false, null)
                        && prefs9.getBoolean("is_contribution_happened", false)) {
                    prefsEditor4.putBoolean("is_contribution_happened", false).apply();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each press counts. Example: a stored 4 loaded at start becomes 5 here, so the ad path
        // runs when online; a stored 3 becomes 4, is saved, and the screen closes. If the screen
        // started offline, maybeShowInterstitial never loaded the stored count, so counting
        // restarts from 0 and that value is saved.
        this.interstitialCount++;
        System.out.println("SubCat Interstitial : count : " + this.interstitialCount);
        if (this.interstitialCount < 5 || !AppUtils.isNetworkAvailable(this)) {
            this.prefsEditor4.putInt("detailInterstitial", this.interstitialCount).apply();
            System.out.println("SubCat Interstitial : count : else : " + this.interstitialCount);
            finishWithResult();
            return;
        }
        System.out.println("SubCat Interstitial : count : if : " + this.interstitialCount + " : show");
        showInterstitialOrFinish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Recomputes the heights from the full display height, without the one-tenth cut made in
        // setupViews and with a 3.5 divisor: 1920 px gives a 548 px panel and a 1372 px overlay.
        Point screenSize = new Point();
        this.screenHeight = 0;
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        this.screenHeight = screenSize.y;
        this.panelHeight = (int) (this.screenHeight / 3.5);
        this.binding.detailPanel.getLayoutParams().height = this.panelHeight;
        this.binding.mapOverlay.getLayoutParams().height = this.screenHeight - this.panelHeight;
        // In map mode (overlay enabled) the panel takes the overlay's height instead.
        if (this.binding.mapOverlay.isEnabled()) {
            this.binding.detailPanel.getLayoutParams().height = this.screenHeight - this.panelHeight;
        }
        System.out.println("MapViewDetailActivity : onConfigurationChanged : loadData");
        // Reloads with the table of the entry currently shown, which may be one picked on the map.
        loadEntity(this.termId, this.entities.get(0).getTableName());
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // setupMap errors are printed rather than thrown, so the scroll lock and padding below are
        // still applied.
        try {
            setupMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map starts in detail mode with panning off; hideFullMap turns panning back on.
        this.map.getUiSettings().setScrollGesturesEnabled(false);
        // GoogleMap padding is in pixels; the 230 px top inset moves the map's centre and its
        // controls down.
        this.map.setPadding(10, 230, 0, 0);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
        // pendingLogin takes priority: a resume after the favourite flow's login dialog clears the
        // flag and skips the feedback check once.
        if (!this.pendingLogin) {
            if (feedbackAfterLogin && !loginDialogShowing) {
                feedbackAfterLogin = false;
                openFeedback();
            }
        } else {
            this.pendingLogin = false;
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    private void setupViews() {
        setupAdBanner();
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        try {
            // The directions button is changed only when is_direction_api_available is true. With
            // AppConfig.enabled it is hidden only for one fixed app name, and then only when
            // dayType is DAY or FESTIVAL; without AppConfig.enabled it is hidden only for one
            // fixed table name. Every other case shows it.
            if (getResources().getBoolean(R.bool.is_direction_api_available)) {
                if (AppConfig.enabled) {
                    if (!getResources().getString(R.string.app_name).equalsIgnoreCase("Carnivals Connoisseurs")) {
                        this.binding.directionsButton.setVisibility(View.VISIBLE);
                    } else if (this.dayType.equalsIgnoreCase("DAY") || this.dayType.equalsIgnoreCase("FESTIVAL")) {
                        this.binding.directionsButton.setVisibility(View.GONE);
                    } else {
                        this.binding.directionsButton.setVisibility(View.VISIBLE);
                    }
                } else if (!this.tableName.toLowerCase().equalsIgnoreCase("Carnival_Connoisseurs")) {
                    this.binding.directionsButton.setVisibility(View.VISIBLE);
                } else {
                    this.binding.directionsButton.setVisibility(View.GONE);
                }
            }
        } catch (Resources.NotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        this.binding.categoryButton.setVisibility(View.GONE);
        this.binding.infoLayout.setVisibility(View.GONE);
        this.binding.termTitle.setMovementMethod(new ScrollingMovementMethod());
        Point screenSize = new Point();
        this.screenHeight = 0;
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        this.screenHeight = screenSize.y;
        // The usable height drops by a tenth before the 3.1 divisor: 1920 px becomes 1728 px and a
        // 557 px panel.
        this.screenHeight -= this.screenHeight / 10;
        this.panelHeight = (int) (this.screenHeight / 3.1);
        this.binding.detailPanel.getLayoutParams().height = this.panelHeight;
        // -1 is MATCH_PARENT; the overlay starts disabled, which marks detail mode for the click
        // handlers.
        this.binding.mapOverlay.getLayoutParams().height = -1;
        this.binding.mapOverlay.setEnabled(false);
        // updateTitle runs before loadEntity, so it still sees intentFromUserFeedback before
        // loadEntity may clear it.
        updateTitle();

        // loadEntity repeats the entity query already made in readIntentData, then fills the panel
        // and the list.
        loadEntity(this.termId, this.tableName);
        setupMarkerAdapter();
        updateContributeCount();
    }

    private void setupListeners() {
        setupFavouriteButton();
        setupFeedbackButton();
        setupShareButton();
        setupExpandButton();
        setupNearbyButton();
        setupCategoryButton();
        setupDirectionsButton();
    }

    private void setupToolbar() {
        // Inflates the layout and creates binding; every later view access goes through it.
        this.binding = (MapDetailBinding) DataBindingUtil.setContentView(this, R.layout.activity_map_detail_view);
        setupToolbar(true, this.binding.toolbar);
        // The toolbar's navigation icon goes through onBackPressed, so it counts toward the
        // interstitial like the system back key.
        this.binding.toolbar.setNavigationOnClickListener(v -> MapViewDetailActivityNew.this.onBackClick(v));
    }

    private void readIntentData() {
        this.drawerToggleEnabled = false;
        this.isHomeScreen = false;
        // Portrait is requested before any data is read.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.extras = getIntent().getExtras();
        this.tableName = this.extras.getString("table_name");
        this.termId = this.extras.getInt("term_id");
        this.prefs9 = getSharedPreferences("myPref", 0);
        this.prefsEditor4 = this.prefs9.edit();
        this.isPremiumAd = this.prefs9.getBoolean("is_premium_ad", false);
        // maybeShowInterstitial relies on prefs9 and isPremiumAd, which are set just above.
        maybeShowInterstitial();
        try {
            System.out.println("MapViewDetailActivity : onCreate : entityDetail");
            // With AppConfig.enabled the entry comes from getPlaceDetails by id alone; otherwise
            // getEntityDetails also takes the table name. A database that cannot be opened is
            // printed and leaves entities unset.
            if (AppConfig.enabled) {
                this.entities = DataManager.getInstance().getPlaceDetails(this.termId);
            } else {
                this.entities = DataManager.getInstance().getEntityDetails(this.termId, this.tableName);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
        try {
            this.dayType = DataManager.getInstance().getDayType(this.termId);
        } catch (SQLiteCantOpenDatabaseException e2) {
            e2.printStackTrace();
        }
        try {
            this.categories3 = DataManager.getInstance().getPlaceCategories();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.currentUser = this.firebaseAuth.getCurrentUser();
        this.unusedList = new ArrayList();
        this.favouriteList = new ArrayList();
        this.selectedCategories = new ArrayList<>();
        this.categoryMarkers = new ArrayList<>();
        // Every category starts selected, so the first drawMarkers call queries all of them.
        for (int cat = 0; cat < this.categories3.size(); cat++) {
            this.selectedCategories.add(this.categories3.get(cat));
        }
        this.markerFolder = "markers";
        // Folder by stored screenWidth: 360 to 399 uses markers360, 400 to 599 uses markers410,
        // and anything below 360 or from 600 up keeps markers. Example: 411 gives markers410.
        if (this.prefs9.getInt("screenWidth", 0) >= 360 && this.prefs9.getInt("screenWidth", 0) < 400) {
            this.markerFolder = "markers360";
        } else if (this.prefs9.getInt("screenWidth", 0) >= 400 && this.prefs9.getInt("screenWidth", 0) < 600) {
            this.markerFolder = "markers410";
        }
    }

    private void loadEntity(int termId, String tableName) {
        if (AppConfig.enabled) {
            this.entities = DataManager.getInstance().getPlaceDetails(termId);
        } else {
            this.entities = DataManager.getInstance().getEntityDetails(termId, tableName);
        }
        // The country name is written into extras, the same Bundle later passed to TermMapAdapter,
        // and it is set before setupExpandableList runs below.
        this.extras.putString("intentCountryName", DataManager.getInstance().getCountryName(termId, tableName));
        final long currentTime = System.currentTimeMillis();
        // The stored video timestamp is parsed as epoch milliseconds; a null or unparsable value
        // leaves the window closed.
        String lastTime = new DataManager(true).getVideoTimestamp(tableName);
        System.out.println("Current time video: " + currentTime + ":" + lastTime);
        // A stored timestamp less than an hour old counts like an unlocked entry
        boolean withinVideoWindow = false;
        if (lastTime != null) {
            try {
                // Example: a stored 1,000,000 keeps the window open until 4,600,000, since
                // 3,600,000 ms is one hour.
                withinVideoWindow = currentTime <= Long.parseLong(lastTime) + 3600000L;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        try {
            // Any unlock condition clears intentFromUserFeedback in extras, so a later reload no
            // longer counts as arriving from feedback.
            if (withinVideoWindow || this.entities.get(0).isUnlocked()
                    || this.prefs9.getBoolean("is_premium_all", false)
                    || this.prefs9.getBoolean("is_premium_place", false)
                    || this.extras.getBoolean("fromfavorites", false)
                    || this.extras.getBoolean("intentFromUserFeedback", false)) {
                this.extras.putBoolean("intentFromUserFeedback", false);
            }
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }
        // The icon, name, image, position and title all come from entities index 0.
        updateFavouriteIcon(termId, tableName);
        this.termName = this.entities.get(0).getName();
        this.imageName = this.entities.get(0).getImageName();
        this.termLatLng = this.entities.get(0).getLatLng();
        loadImage();
        this.binding.termTitle.setText(AppUtils.toTitleCase(this.termName));
        setupExpandableList(tableName);
        // Before onMapReady the map is null; onMapReady then calls setupMap itself, so the markers
        // are drawn either way.
        if (this.map != null) {
            setupMap();
        }
    }

    private void updateFavouriteIcon(int termId, String tableName) {
        // With AppConfig.enabled favourites are keyed by DEFAULT_TABLE_NAME, as in
        // onFavouriteClick, so the entry's own table is ignored.
        if (AppConfig.enabled) {
            if (new DataManager(true).isFavourite(termId, AppConstants.DEFAULT_TABLE_NAME)) {
                this.binding.favouriteIcon.setImageResource(R.drawable.edubank_red);
            } else {
                this.binding.favouriteIcon.setImageResource(R.drawable.edubank_grsy);
            }
        } else if (new DataManager(true).isFavourite(termId, tableName)) {
            this.binding.favouriteIcon.setImageResource(R.drawable.edubank_red);
        } else {
            this.binding.favouriteIcon.setImageResource(R.drawable.edubank_grsy);
        }
    }

    private void maybeShowInterstitial() {
        // The stored count is loaded only when online and without premium; at 4 or more an ad is
        // preloaded, so it may be ready when the next back press reaches 5.
        if (AppUtils.isNetworkAvailable(this) && !this.isPremiumAd) {
            this.interstitialCount = this.prefs9.getInt("detailInterstitial", 0);
            if (this.interstitialCount >= 4 && !this.isPremiumAd) {
                loadInterstitialAd();
            }
        }
    }

    private void updateTitle() {
        String title;
        // With AppConfig.enabled the title starts as From Feedback and stays so when
        // intentFromUserFeedback is set and intent_from_search is not.
        if (AppConfig.enabled) {
            title = "From Feedback";
            if (this.extras.getBoolean("intent_from_search")) {
                title = "From Search";
            } else if (!this.extras.getBoolean("intentFromUserFeedback")) {
                // Entries from a notification, the term of the day or the nearby list use the
                // DataManager's current title, or Details when that is empty.
                if (!this.extras.getBoolean("intentFromGcm") && !this.extras.getBoolean("intent_from_termofday")
                        && !this.extras.getBoolean("intentFromNearby")) {
                    // From a clickable item the title joins catName (when fromCities) or
                    // selected_subcat with intent_click_data; otherwise it joins catName and
                    // selected_subcat, so museums and art give museums - art before title casing.
                    if (this.extras.getBoolean("intent_from_clickability", false)) {
                        String first = this.extras.getBoolean("fromCities", false)
                                ? this.extras.getString("catName")
                                : this.extras.getString("selected_subcat");
                        title = first + " - " + this.extras.getString("intent_click_data");
                    } else {
                        title = this.extras.getString("catName") + " - " + this.extras.getString("selected_subcat");
                    }
                } else {
                    title = new DataManager().getCurrentTitle();
                    if (title == null || title.length() <= 0) {
                        title = "Details";
                    }
                }
            }
            title = AppUtils.toTitleCase(title);
        } else {
            // Without AppConfig.enabled, a normal entry takes the first non-empty of
            // selected_subcat, catName and the table name.
            if (!this.extras.getBoolean("intentFromGcm") && !this.extras.getBoolean("intent_from_termofday")
                    && !this.extras.getBoolean("intentFromNearby")) {
                if (this.extras.getBoolean("intentFromUserFeedback")) {
                    setToolbarTitle("From Feedback");
                    return;
                }
                if (this.extras.getString("selected_subcat") != null && this.extras.getString("selected_subcat").length() > 0) {
                    title = this.extras.getString("selected_subcat");
                } else if (this.extras.getString("catName") != null && this.extras.getString("catName").length() > 0) {
                    title = this.extras.getString("catName");
                } else {
                    title = this.tableName;
                }
            } else {
                // Notification-style entries use catName, then the table's category name, and fall
                // back to Details; both early returns skip title casing.
                title = this.extras.getString("catName", null);
                if (title == null) {
                    title = DataManager.getInstance().getCategoryName(this.extras.getString("table_name"));
                }
                if (title == null || title.length() <= 0) {
                    setToolbarTitle("Details");
                    return;
                }
                System.out.println("Notification : Category : " + title);
            }
            title = AppUtils.toTitleCase(title);
        }
        setToolbarTitle(title);
    }

    private void setupCategoryButton() {
        this.binding.categoryButton.setOnClickListener(v -> MapViewDetailActivityNew.this.onCategoryButtonClick(v));
    }

    private void setupDirectionsButton() {
        this.binding.directionsButton.setOnClickListener(v -> MapViewDetailActivityNew.this.onDirectionsClick(v));
    }
    private void setupNearbyButton() {
        this.binding.nearbyButton.setOnClickListener(v -> MapViewDetailActivityNew.this.openNearby(v));
    }
    private void setupShareButton() {
        this.binding.shareButton.setOnClickListener(v -> MapViewDetailActivityNew.this.onShareClick(v));
    }

    private void setupFavouriteButton() {
        this.binding.favouriteIcon.setOnClickListener(v -> MapViewDetailActivityNew.this.onFavouriteClick(v));
    }

    private void setupFeedbackButton() {
        this.binding.feedbackButton.setOnClickListener(v -> MapViewDetailActivityNew.this.onFeedbackClick(v));
    }

    private void setupMap() {
        this.map.setBuildingsEnabled(true);
        this.map.setIndoorEnabled(false);
        this.map.setTrafficEnabled(false);
        // clear removes every marker so that the redraw below does not stack on earlier ones.
        this.map.clear();
        // Markers are drawn 10 ms later on this thread's looper, with the camera moved to the
        // current entry.
        new Handler().postDelayed(() -> MapViewDetailActivityNew.this.refreshMarkers(), 10L);
        this.map.setOnMapClickListener(latLng -> MapViewDetailActivityNew.this.onMapClick(latLng));
        // onMarkerClick consumes marker taps, so the map's default centring and info window do not
        // run on their own.
        this.map.setOnMarkerClickListener(marker -> MapViewDetailActivityNew.this.onMarkerClick(marker));
        this.map.setOnInfoWindowClickListener(marker -> MapViewDetailActivityNew.this.onInfoWindowClick(marker));
    }

    private void setupExpandableList(String tableName) {
        // The sections come from the first entry's parallel title and value lists; the loop below
        // opens each group again on every reload.
        this.listAdapter = new TermMapAdapter(this, this.entities.get(0).getSectionTitles(), this.entities.get(0).getSectionValues(), tableName, this.extras);
        this.binding.detailsList.setAdapter(this.listAdapter);
        this.binding.detailsList.setOnGroupClickListener((parent, child, groupPosition, id) -> MapViewDetailActivityNew.onGroupClick(parent, child, groupPosition, id));

        for (int i = 0; i < this.listAdapter.getGroupCount(); i++) {
            this.binding.detailsList.expandGroup(i);
        }
    }

    // Groups stay expanded; clicks on a group header are consumed
    private static boolean onGroupClick(ExpandableListView parent, View child, int groupPosition, long id) {
        return true;
    }

    private void setupExpandButton() {
        this.binding.mapOverlay.setOnClickListener(v -> MapViewDetailActivityNew.this.onExpandClick(v));
    }

    private void openNearby(View view) {
        // Passes the entry's name, position and current category selection, so the nearby screen
        // starts from the same filter as the map.
        if (AppUtils.checkNetworkToast(this, true, null)) {
            Bundle bundle = new Bundle();
            bundle.putString("term_name", this.termName);
            bundle.putParcelable("term_lat_lng", this.termLatLng);
            bundle.putParcelableArrayList("intent_selected_category_list", this.selectedCategories);
            Intent myIntent = new Intent(this, NearByActivity.class);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
        }
    }

    private void onDirectionsClick(View view) {
        if (AppUtils.checkNetworkToast(this, true, null)) {
            try {
                String url;
                // The query text is the name, then the city when it is set, then the country
                // string resource, joined by commas.
                if (this.entities.get(0).getCity() != null) {
                    url = "https://maps.google.com/maps?q=" + this.entities.get(0).getName() + ", " + this.entities.get(0).getCity() + ", " + getResources().getString(R.string.countryName);
                } else {
                    url = "https://maps.google.com/maps?q=" + this.entities.get(0).getName() + ", " + getResources().getString(R.string.countryName);
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // Targets the Google Maps app activity explicitly; when that app is absent,
                // startActivity throws ActivityNotFoundException.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } catch (ActivityNotFoundException nfe) {
                // Without the app, its store page opens when online; offline, only the network
                // toast is shown.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    getPackageName();
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                    }
                } else {
                    AppUtils.checkNetworkToast(this, true, null);
                }
                nfe.printStackTrace();
            }
        }
    }

    private void onCategoryButtonClick(View view) {
        // Anchors the category popup built in setupMarkerAdapter to the tapped button.
        this.markerAdapter.show(view);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onInfoWindowClick(Marker marker) {
        int i = 0;
        while (true) {
            if (i < this.nearbyEntities.size()) {
                // Takes the first nearby entry whose GeoUtils distance from the marker is under
                // 1.0; with no match the screen stays unchanged.
                if (GeoUtils.distanceBetween(marker.getPosition(), this.nearbyEntities.get(i).getLatLng()) < 1.0d) {
                    this.address = "";
                    this.address = DataManager.getInstance().getTermName(this.nearbyEntities.get(i).getId(), this.nearbyEntities.get(i).getTableName());
                    this.termId = this.nearbyEntities.get(i).getId();
                    // With AppConfig.enabled the title is term - country unless fromCities; from
                    // cities it becomes country - term only with intent_from_clickability, and
                    // otherwise the title is left as it was.
                    if (AppConfig.enabled) {
                        if (!this.extras.getBoolean("fromCities", false)) {
                            setToolbarTitle(DataManager.getInstance().getTermName(this.nearbyEntities.get(i).getId(), this.nearbyEntities.get(i).getTableName()) + " - " + DataManager.getInstance().getCountryName(this.nearbyEntities.get(i).getId(), this.nearbyEntities.get(i).getTableName()));
                        } else if (this.extras.getBoolean("intent_from_clickability", false)) {
                            setToolbarTitle(DataManager.getInstance().getCountryName(this.nearbyEntities.get(i).getId(), this.nearbyEntities.get(i).getTableName()) + " - " + DataManager.getInstance().getTermName(this.nearbyEntities.get(i).getId(), this.nearbyEntities.get(i).getTableName()));
                        }
                    } else {
                        setToolbarTitle(AppUtils.toTitleCase(this.address));
                    }
                    // The reload uses the picked entry's own table, so the entry shown and its
                    // table can differ from those in the intent.
                    loadEntity(this.termId, this.nearbyEntities.get(i).getTableName());
                    return;
                } else {
                    i++;
                }
            } else {
                return;
            }
        }
    }

    private boolean onMarkerClick(Marker marker) {
        // In detail mode a tap on any marker only switches to map mode; the marker itself is not
        // resolved.
        if (!this.binding.mapOverlay.isEnabled()) {
            hideFullMap();
        } else {
            for (int i = 0; i < this.nearbyEntities.size(); i++) {
                // Matching uses exact coordinate equality, so a marker matches only entries at the
                // very same point.
                if (marker.getPosition().latitude == this.nearbyEntities.get(i).getLatitude() && marker.getPosition().longitude == this.nearbyEntities.get(i).getLongitude().doubleValue()) {
                    // A count above one means several entries share the spot, so a picker lists
                    // them.
                    if (this.nearbyEntities.get(i).getCount() > 1) {
                        this.choiceListener = (v, position) -> MapViewDetailActivityNew.this.onChoiceSelected(v, position);
                        ArrayList markerList = new ArrayList();
                        // With no category selected, the picker query uses a single placeholder
                        // category built from the current entry's table.
                        if (this.selectedCategories.size() == 0) {
                            markerList.add(new CategoryItem("", this.entities.get(0).getTableName()));
                            this.choices = DataManager.getInstance().getEntitiesAtLocation(this.nearbyEntities.get(i), markerList);
                        } else {
                            this.choices = DataManager.getInstance().getEntitiesAtLocation(this.nearbyEntities.get(i), this.selectedCategories);
                        }
                        AlertDialog.Builder adb = new AlertDialog.Builder(this);
                        TextView myMsg = new TextView(this);
                        myMsg.setText("Select Location");
                        myMsg.setPadding(10, 10, 10, 10);
                        myMsg.setGravity(Gravity.CENTER);
                        myMsg.setBackgroundColor(getResources().getColor(R.color.title_bg));
                        myMsg.setTextColor(-1);
                        myMsg.setTextSize(20.0f);
                        QuizListAdapter2 locationAdapter = new QuizListAdapter2(this, this.choices, this.termName, this.markerFolder);
                        // Picking a row calls onLocationSelected with the row position, which
                        // indexes choices.
                        adb.setCancelable(true).setCustomTitle(myMsg).setAdapter(locationAdapter, (dialog, position) -> MapViewDetailActivityNew.this.onLocationSelected(dialog, position)).show();
                    } else {
                        // A single entry shows its info window through MarkerInfoWindowAdapter;
                        // drawMarkers gave such markers their name as title.
                        this.infoWindowAdapter = new MarkerInfoWindowAdapter(this);
                        this.map.setInfoWindowAdapter(this.infoWindowAdapter);
                        marker.showInfoWindow();
                    }
                }
            }
        }
        // Returning true consumes every marker tap, whichever branch ran.
        return true;
    }

    private void onChoiceSelected(View view, int position) {
        // Resolves position in choices to an entry, titles the toolbar and reloads the panel, in
        // the same steps as onLocationSelected.
        this.address = "";
        this.address = DataManager.getInstance().getTermName(this.choices.get(position).getId(), this.choices.get(position).getTableName());
        this.termId = this.choices.get(position).getId();
        if (AppConfig.enabled) {
            if (!this.extras.getBoolean("fromCities", false)) {
                setToolbarTitle(DataManager.getInstance().getTermName(this.termId, this.choices.get(position).getTableName()) + " - " + DataManager.getInstance().getCountryName(this.termId, this.choices.get(position).getTableName()));
            } else {
                setToolbarTitle(DataManager.getInstance().getCountryName(this.termId, this.choices.get(position).getTableName()) + " - " + DataManager.getInstance().getTermName(this.termId, this.choices.get(position).getTableName()));
            }
        } else {
            setToolbarTitle(AppUtils.toTitleCase(this.address));
        }
        loadEntity(this.termId, this.choices.get(position).getTableName());
    }

    private void onLocationSelected(DialogInterface dialog, int position) {
        this.address = "";
        this.address = DataManager.getInstance().getTermName(this.choices.get(position).getId(), this.choices.get(position).getTableName());
        this.termId = this.choices.get(position).getId();
        // The title order follows onInfoWindowClick, except that fromCities always gives country -
        // term, with no clickability check.
        if (AppConfig.enabled) {
            if (!this.extras.getBoolean("fromCities", false)) {
                setToolbarTitle(DataManager.getInstance().getTermName(this.termId, this.choices.get(position).getTableName()) + " - " + DataManager.getInstance().getCountryName(this.termId, this.choices.get(position).getTableName()));
            } else {
                setToolbarTitle(DataManager.getInstance().getCountryName(this.termId, this.choices.get(position).getTableName()) + " - " + DataManager.getInstance().getTermName(this.termId, this.choices.get(position).getTableName()));
            }
        } else {
            setToolbarTitle(AppUtils.toTitleCase(this.address));
        }
        loadEntity(this.termId, this.choices.get(position).getTableName());
    }

    private void refreshMarkers() {
        // Redraws with the camera moved back to the current entry at zoom 15.
        drawMarkers(true);
    }

    private void onMapClick(LatLng latLng) {
        // A map tap in detail mode switches to map mode; in map mode it does nothing.
        if (this.binding.detailPanel.isEnabled()) {
            hideFullMap();
        }
    }

    private void showFullMap() {
        // Runs only in map mode; it slides the panel from the overlay height back to panelHeight
        // over 800 ms.
        if (this.binding.mapOverlay.isEnabled()) {
            this.map.getUiSettings().setScrollGesturesEnabled(false);
            Animation anim = new SlideAnimation(this.binding.detailPanel, 0.0f, (float) (this.screenHeight - this.panelHeight), 0.0f, (float) this.panelHeight, false);
            anim.setDuration(800L);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The category and nearby buttons hide as the slide starts; hideFullMap brings
                    // them back.
                    MapViewDetailActivityNew.this.binding.categoryButton.setVisibility(View.GONE);
                    MapViewDetailActivityNew.this.binding.nearbyButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!MapViewDetailActivityNew.this.isPremiumAd) {
                        // Without premium, the fact counter grows by one per return to detail mode
                        // and stops at NavDrawerActivity.lastPositionX. Example: 2 with a limit of
                        // 5 becomes 3, while 5 stays 5.
                        if (MapViewDetailActivityNew.this.prefs9.getInt("sp_app_fact_counter", 0) < NavDrawerActivity.lastPositionX) {
                            System.out.println("Fact interval below");
                            MapViewDetailActivityNew.this.prefsEditor4.putInt("sp_app_fact_counter", MapViewDetailActivityNew.this.prefs9.getInt("sp_app_fact_counter", 0) + 1).apply();
                        }
                    }
                }
            });
            this.binding.detailPanel.startAnimation(anim);
            // This flag flip marks detail mode: panel enabled, overlay disabled, title disabled.
            this.binding.detailPanel.setEnabled(true);
            this.binding.mapOverlay.setEnabled(false);
            this.binding.termTitle.setEnabled(false);
        }
    }

    private void hideFullMap() {
        // Enters map mode: panning turns on and the panel slides from panelHeight to screenHeight
        // minus panelHeight, e.g. from 557 to 1171 on a 1728 px height.
        this.map.getUiSettings().setScrollGesturesEnabled(true);
        Animation anim = new SlideAnimation(this.binding.detailPanel, 0.0f, (float) this.panelHeight, 0.0f, (float) (this.screenHeight - this.panelHeight), true);
        anim.setDuration(800L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MapViewDetailActivityNew.this.binding.infoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The category button returns only without AppConfig.enabled.
                if (!AppConfig.enabled) {
                    MapViewDetailActivityNew.this.binding.categoryButton.setVisibility(View.VISIBLE);
                }

                boolean isFacilitiesAvailable = true;
                // The nearby button is shown only when is_direction_api_available is true, and
                // hidden otherwise.
                if (MapViewDetailActivityNew.this.getResources().getBoolean(R.bool.is_direction_api_available)) {
                    isFacilitiesAvailable = false;
                }
                if (isFacilitiesAvailable) {
                    MapViewDetailActivityNew.this.binding.nearbyButton.setVisibility(View.GONE);
                } else {
                    MapViewDetailActivityNew.this.binding.nearbyButton.setVisibility(View.VISIBLE);
                }
            }
        });
        this.binding.detailPanel.startAnimation(anim);
        // The opposite flag flip of showFullMap; onMarkerClick and onMapClick read these states to
        // tell the two modes apart.
        this.binding.detailPanel.setEnabled(false);
        this.binding.mapOverlay.setEnabled(true);
        this.binding.termTitle.setEnabled(true);
    }

    private void loadImage() {
        // Passes the image name and a path built from IMAGE_ROOT_PATH, the image location string
        // and that same name to the inherited loadCategoryImage.
        loadCategoryImage(this, this.binding.termImage, this.entities.get(0).getImageName(), AppConstants.IMAGE_ROOT_PATH + getString(R.string.imageSaveLocationPart) + this.entities.get(0).getImageName(), true);
    }

    // Point reached from fromPosition after dist kilometres along the given heading (degrees)
    private static LatLng offsetLatLng(LatLng fromPosition,
                                       double dist, double heading) {
        // Dividing by 6371, the Earth's mean radius in kilometres, turns the distance into an
        // angle in radians.
        double distance = dist / 6371;
        double headingRadians = Math.toRadians(heading);
        double fromLat = Math.toRadians(fromPosition.latitude);
        double fromLng = Math.toRadians(fromPosition.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        // Spherical destination formula: the new latitude comes from its sine, and the longitude
        // change from atan2. Example: from (0, 0), 10 km at heading 90 gives about (0, 0.0899),
        // and at heading 0 about (0.0899, 0).
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat
                * Math.cos(headingRadians);
        double dLng = Math.atan2(
                Math.sin(headingRadians) * sinDistance * cosFromLat, cosDistance
                        - sinFromLat * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)),
                Math.toDegrees(fromLng + dLng));
    }

    private void onExpandClick(View view) {
        showFullMap();
    }

    private void setupMarkerAdapter() {
        int i;
        this.markerAdapter = new CategorySelectorDialog(this, 1);
        for (i = 0; i < this.categories3.size(); i++) {
            // Category icons always come from the markers folder, not markerFolder. A category
            // without an icon file is printed and gets no row, so the rows and categoryMarkers
            // stay aligned.
            try (InputStream markerStream = getAssets().open("markers/" + this.categories3.get(i).getTableName() + "Marker.png")) {
                Drawable drawable = Drawable.createFromStream(markerStream, null);
                this.markerAdapter.addItem(new MarkerItem(1, this.categories3.get(i).getTitle(), drawable));
                this.categoryMarkers.add(this.categories3.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every row starts ticked, matching the start in which every category is selected.
        for (i = 0; i < this.categoryMarkers.size(); i++) {
            ((ImageView) this.markerAdapter.getItemView(i).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
        }
        this.markerAdapter.setOnItemClickListener((popup, position, actionId) -> MapViewDetailActivityNew.this.onCategoryItemClick(popup, position, actionId), false);
    }

    private void onCategoryItemClick(CategorySelectorDialog popup, int position, int actionId) {
        System.out.println("on item click " + position);
        boolean itemRemoved = false;
        popup.setSelectedPosition(position);
        // Toggles by table name, ignoring case: a selected category is removed and unticked, and
        // an unselected one is appended and ticked. Example: with [A, B], tapping B gives [A];
        // tapping B again gives [A, B].
        if (this.selectedCategories.size() > 0) {
            for (int i = 0; i < this.selectedCategories.size(); i++) {
                if (this.selectedCategories.get(i).getTableName().equalsIgnoreCase(this.categoryMarkers.get(position).getTableName())) {
                    this.selectedCategories.remove(i);
                    ((ImageView) popup.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(0);
                    itemRemoved = true;
                }
            }
            if (!itemRemoved) {
                this.selectedCategories.add(this.categoryMarkers.get(position));
                ((ImageView) popup.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
            }
        } else {
            this.selectedCategories.add(this.categoryMarkers.get(position));
            ((ImageView) popup.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
        }
        // The whole map is cleared and redrawn, and the camera returns to the current entry.
        this.map.clear();
        drawMarkers(true);
    }

    private void openFeedback() {
        // Clears the dialog flag so that a later onResume is not held back.
        this.loginDialogShowing = false;
        Intent i = new Intent(this, UserFeedbackActivity.class);
        i.putExtra("term_id", this.termId).putExtra("term_name", this.termName).putExtra("imageName", this.imageName).putExtra("detail_view_type", "map_view").putExtra("review_edited", this.reviewEdited);
        // With AppConfig.enabled the fixed DEFAULT_TABLE_NAME is sent instead of the intent's
        // table; the result comes back under REQUEST_ADD_EDIT_REVIEW.
        i.putExtra("table_name", AppConfig.enabled ? AppConstants.DEFAULT_TABLE_NAME : this.extras.getString("table_name"));
        startActivityForResult(i, REQUEST_ADD_EDIT_REVIEW);
    }

    private void onFeedbackClick(View view) {
        // Signed out and online, the feedback is queued and the login dialog shown; onResume,
        // onActivityResult or the guest sign-in later open it or drop it. Offline, only the login
        // network message is shown.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (AppUtils.checkNetworkToast(this, true, getResources().getString(R.string.internet_connection_to_login))) {
                this.pendingLogin = false;
                feedbackAfterLogin = true;
                showLoginDialog(null, true, null, null, true, true);
            }
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openFeedback();
        }
    }

    private void onShareClick(View view) {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            this.shareSubject = "";

            // The subject is the value of the first section titled description, ignoring case; if
            // there is none it stays empty.
            for (int i = 0; i < this.entities.get(0).getSectionTitles().size(); i++) {
                if (((String) this.entities.get(0).getSectionTitles().get(i)).equalsIgnoreCase("description")) {
                    this.shareSubject = (String) this.entities.get(0).getSectionValues().get(i);
                    break;
                }
            }
            Intent sharingIntent = new Intent("android.intent.action.SEND");
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra("android.intent.extra.SUBJECT", this.shareSubject);
            // The body is the app's store listing link.
            sharingIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.seltavik.cg.russia");
            startActivity(Intent.createChooser(sharingIntent, "Share the app using"));
            return;
        }
        // Offline, only the network toast is shown.
        AppUtils.checkNetworkToast(this, true, null);
    }

    private void updateContributeCount() {
        // Counts opens of this screen; the first review prompt comes at 5 and later ones every 15.
        // Example: a stored 4 becomes 5, the prompt launches, the first-time flag is set and 0 is
        // stored; later a stored 14 becomes 15, prompts, and 0 is stored.
        int contributeCount = this.prefs9.getInt("appirater_contribute_count", 0) + 1;
        System.out.println("contribute count : Map Detail Page : " + contributeCount);
        if (!this.prefs9.getBoolean("appirater_detail_page_shown_first_time", false)) {
            if (contributeCount == 5) {
                AppUtils.launchInAppReview(this);
                this.prefsEditor4.putBoolean("appirater_detail_page_shown_first_time", true).apply();
                contributeCount = 0;
            }
        } else if (contributeCount == 15) {
            AppUtils.launchInAppReview(this);
            contributeCount = 0;
        }
        this.prefsEditor4.putInt("appirater_contribute_count", contributeCount).apply();
    }

    private void drawMarkers(boolean moveCamera) {
        LatLng center = new LatLng(this.entities.get(0).getLatitude(), this.entities.get(0).getLongitude().doubleValue());
        // Points 10 km east, south, west and north of the current entry bound a box about 20 km
        // wide for the query.
        LatLng east = offsetLatLng(center, 10.0d, 90.0d);
        LatLng south = offsetLatLng(center, 10.0d, 180.0d);
        LatLng west = offsetLatLng(center, 10.0d, 270.0d);
        LatLng north = offsetLatLng(center, 10.0d, 0.0d);
        // With no category selected, only the current entry is drawn.
        if (this.selectedCategories.size() == 0) {
            this.nearbyEntities = new ArrayList<>();
            this.nearbyEntities.add(this.entities.get(0));
        } else {
            // The bounds are cast to float for the query.
            this.nearbyEntities = DataManager.getInstance().getEntitiesInBounds(this.selectedCategories, (float) north.latitude, (float) south.latitude, (float) east.longitude, (float) west.longitude);
            boolean categoryFound = false;
            for (int i = 0; i < this.selectedCategories.size(); i++) {
                if (this.selectedCategories.get(i).getTableName().equalsIgnoreCase(this.entities.get(0).getTableName())) {
                    categoryFound = true;
                }
            }
            // The current entry is appended only when its own table is not among the selected
            // categories, so it is drawn even when its category is filtered out.
            if (!categoryFound) {
                this.nearbyEntities.add(this.entities.get(0));
            }
        }

        for (int i = 0; i < this.nearbyEntities.size(); i++) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(this.nearbyEntities.get(i).getLatitude(), this.nearbyEntities.get(i).getLongitude().doubleValue()));
            // Entries at the exact coordinates of the current entry get the current-entry icons;
            // others get the multi icon or their table's own icon.
            if (Double.compare(this.entities.get(0).getLatitude(), this.nearbyEntities.get(i).getLatitude()) == 0 && Double.compare(this.entities.get(0).getLongitude().doubleValue(), this.nearbyEntities.get(i).getLongitude().doubleValue()) == 0) {
                TextView amountTxt;
                if (this.nearbyEntities.get(i).getCount() > 1) {
                    amountTxt = (TextView) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.custom_marker_current, null).findViewById(R.id.markerTxt);
                    if (this.nearbyEntities.get(i).getCount() > 99) {
                        amountTxt.setText("99+");
                        amountTxt.setTextSize(12.0f);
                    } else {
                        amountTxt.setText("" + this.nearbyEntities.get(i).getCount());
                        amountTxt.setTextSize(15.0f);
                    }
                    try {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e2) {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                        e2.printStackTrace();
                    }
                } else {
                    // A single current entry gets the plain current marker and its name as title.
                    options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMarker.png"));
                    options.title(this.nearbyEntities.get(i).getName());
                }
                this.map.addMarker(options);
                // The camera centres on the current entry at zoom 15 only when moveCamera is true.
                if (moveCamera) {
                    this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.nearbyEntities.get(i).getLatLng(), 15.0f));
                }
            } else {
                TextView amountTxt;
                if (this.nearbyEntities.get(i).getCount() > 1) {
                    amountTxt = (TextView) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.custom_marker, null).findViewById(R.id.markerTxt);
                    if (this.nearbyEntities.get(i).getCount() > 99) {
                        amountTxt.setText("99+");
                        amountTxt.setTextSize(12.0f);
                    } else {
                        amountTxt.setText("" + this.nearbyEntities.get(i).getCount());
                        amountTxt.setTextSize(15.0f);
                    }
                    try {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e3) {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                        e3.printStackTrace();
                    }
                } else {
                    // Single entries elsewhere use markerFolder/<table>Marker.png and carry their
                    // name as the info-window title.
                    options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/" + this.nearbyEntities.get(i).getTableName() + "Marker.png"));
                    options.title(this.nearbyEntities.get(i).getName());
                }
                this.map.addMarker(options);
            }
        }
    }

    private void onFavouriteClick(View view) {
        // Favourites are keyed by DEFAULT_TABLE_NAME when AppConfig.enabled is set and by the
        // entry's table otherwise, as in updateFavouriteIcon.
        String catName = AppConfig.enabled ? AppConstants.DEFAULT_TABLE_NAME : this.entities.get(0).getTableName();
        System.out.println("");
        int messageId;
        // Already a favourite: it is removed locally, edubankRemoved is set for the caller, and
        // the Firestore copy is deleted when a user is signed in.
        if (new DataManager(true).isFavourite(this.entities.get(0).getId(), catName)) {
            this.pendingLogin = false;
            new DataManager(true).removeFavourite(this.entities.get(0).getId(), catName);
            this.edubankRemoved = true;
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                deleteFavouriteFromFirestore(this.entities.get(0));
            }
            this.binding.favouriteIcon.setImageResource(R.drawable.edubank_grsy);
            messageId = R.string.successfully_removed_from_favourites;
        } else {
            this.edubankRemoved = false;
            // Signed in, addFavourite saves both locally and to Firestore.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                addFavourite(entities.get(0));
            } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                // Signed out, the login dialog is offered only once, tracked by a stored flag,
                // with pendingLogin set so the next resume skips the feedback check. The favourite
                // is saved locally either way, with a places or map_view argument depending on
                // AppConfig.enabled.
                if (!prefs9.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                    this.pendingLogin = true;
                    showLoginDialog(null, true, null, null, true, true);
                    prefsEditor4.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                }
                if (AppConfig.enabled) {
                    new DataManager(true).addFavourite(this.entities.get(0).getId(), this.entities.get(0).getName(), this.entities.get(0).getImageName(), this.entities.get(0).getTableName(), new DataManager().getPlaceCategory(this.entities.get(0).getId()), "places", 0);
                } else {
                    new DataManager(true).addFavourite(this.entities.get(0).getId(), this.entities.get(0).getName(), this.entities.get(0).getImageName(), this.entities.get(0).getTableName(), DataManager.getInstance().getTableCategory(this.entities.get(0).getTableName()), "map_view", 0);
                }
            }
            this.binding.favouriteIcon.setImageResource(R.drawable.edubank_red);
            messageId = R.string.successfully_added_to_favourites;
        }
        ((Snackbar) Snackbar.make(view, messageId, 0).setAnchorView(this.binding.snackbarAnchor)).show();
    }

    private void launchAuthUi(Intent intent, boolean isCameFromReviewDetail, boolean isFavouriteClicked) {
        // Only email sign-in is offered; the result arrives in onActivityResult as RC_SIGN_IN, and
        // a failure to launch is printed.
        if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build()});
            try {
                startActivityForResult(
                        AuthUI
                                .getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.app-publisher.example/terms.php",
                                        "http://www.app-publisher.example/privacy.php")
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),
                        RC_SIGN_IN);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void showLoginDialog(final Intent intent, final boolean isCameFromReviewDetail_or_fromFavAction, final String custom_e_edu_advantages_msg, final String btn_cntinue_as_guest_text, final boolean is_auth_success_final_act_dismiss, final boolean isMapHomeNear) {
        // Does nothing when a user is already signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (isCameFromReviewDetail_or_fromFavAction) {
                // Marks the dialog as open so that onResume waits for a choice.
                this.loginDialogShowing = true;
                final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                // Title, message and button texts come from string resources; a null custom
                // message or later label falls back to the default string.
                dialog.setContentView(R.layout.dialog_firebase_login);
                ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
                ((TextView) dialog.findViewById(R.id.login_msg)).setText(custom_e_edu_advantages_msg == null ? getString(R.string.edubank_login_advantage_alert) : custom_e_edu_advantages_msg);
                LinearLayout ll_login_email = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
                ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
                LinearLayout ll_login_guest = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
                ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
                LinearLayout ll_later = (LinearLayout) dialog.findViewById(R.id.ll_later);
                ((TextView) dialog.findViewById(R.id.login_later)).setText(btn_cntinue_as_guest_text == null ? getString(R.string.later) : btn_cntinue_as_guest_text);
                // The email and guest rows pass the last two flags on; the later row cancels the
                // queued feedback.
                ll_login_email.setOnClickListener(v -> MapViewDetailActivityNew.this.onLoginEmailClick(intent, is_auth_success_final_act_dismiss, isMapHomeNear, dialog, v));
                ll_login_guest.setOnClickListener(v -> MapViewDetailActivityNew.this.onLoginGuestClick(intent, is_auth_success_final_act_dismiss, isMapHomeNear, dialog, v));
                ll_later.setOnClickListener(v -> MapViewDetailActivityNew.this.onLoginLaterClick(dialog, v));
                // The dialog is not cancelable, so it closes only through one of the three rows,
                // and each of them clears loginDialogShowing.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // With the first flag false, AuthUI opens directly without the dialog.
                launchAuthUi(null, is_auth_success_final_act_dismiss, isMapHomeNear);
            }
        }
    }

    private void onLoginLaterClick(Dialog dialog, View v) {
        this.loginDialogShowing = false;
        // Dropping feedbackAfterLogin means the next onResume does not open the feedback screen.
        this.feedbackAfterLogin = false;
        dialog.dismiss();
    }

    private void onLoginGuestClick(Intent intent, boolean comeFromReviewDetailPage, boolean isMapHomeNear, Dialog dialog, View v) {
        this.loginDialogShowing = false;
        launchAfterSignIn(intent, comeFromReviewDetailPage, isMapHomeNear);
        dialog.dismiss();
    }

    private void onLoginEmailClick(Intent intent, boolean comeFromReviewDetailPage, boolean isMapHomeNear, Dialog dialog, View v) {
        this.loginDialogShowing = false;
        launchAuthUi(intent, comeFromReviewDetailPage, isMapHomeNear);
        dialog.dismiss();
    }

    // Signs in anonymously (guest login)
    private void launchAfterSignIn(Intent intent, boolean isFavouriteAction, boolean comeFromReviewDetailPage) {
        // Needs network; the result arrives asynchronously and is acted on only when successful.
        if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null))
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());

                    // If the favourite flow set pendingLogin, it is cleared and the follow-up runs
                    // with (true, true). A queued review instead opens feedback and calls
                    // postFireBaseLoginWorkRecipe2 with (true, false). With neither flag set, it
                    // runs with (true, true).
                    if (!MapViewDetailActivityNew.this.pendingLogin) {
                        if (MapViewDetailActivityNew.this.feedbackAfterLogin) {
                            MapViewDetailActivityNew.this.feedbackAfterLogin = false;
                            MapViewDetailActivityNew.this.openFeedback();
                            postFireBaseLoginWorkRecipe2(true, false);
                            return;
                        }
                    } else {
                        MapViewDetailActivityNew.this.pendingLogin = false;
                    }
                    postFireBaseLoginWorkRecipe2(true, true);
                }
            });
    }

    private void deleteFavouriteFromFirestore(CategoryItem2 entity) {
        // Nothing is sent without a user id.
        String uid = AppUtils.getUserId();
        if (uid != null) {
            if (this.firestore == null) {
                this.firestore = FirebaseFirestore.getInstance();
            }
            String favDocument;
            try {
                // The document id is the lowercased table name and the id, e.g. Museums and 42
                // give museums_42; addFavourite builds the same id, so the delete reaches the
                // saved document.
                favDocument = entity.getTableName().toLowerCase() + "_" + entity.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
                favDocument = "";
            }
            // Path: user_contribution, then placesCollection, user_collection, the user id,
            // favourite_collection and the document; success greys the icon and failure is logged.
            firestore
                    .collection("user_contribution")
                    .document(this.placesCollection)
                    .collection("user_collection")
                    .document(uid)
                    .collection("favourite_collection")
                    .document(favDocument)
                    .delete()
                    .addOnSuccessListener(this, v -> MapViewDetailActivityNew.this.onFavouriteDeleted(v))
                    .addOnFailureListener(this, e -> MapViewDetailActivityNew.logDeleteError(e));
        }
    }

    private static void logDeleteError(Exception e) {
        Log.w("FireStore", "Error deleting ", e);
    }

    private void onFavouriteDeleted(Void aVoid) {
        // Sets the grey icon again once the server confirms; the local removal already happened in
        // onFavouriteClick.
        this.binding.favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
    }

    private void showInterstitialDialog() {
        // -1 means the dialog has never been answered.
        long intersOnBackTime = this.prefs9.getLong("interstitialCloseDialogHitTime", -1L);
        // The upsell dialog shows at most once per 24 hours (86,400,000 ms) after a button press.
        // Example: an answer at 1,000,000 means no dialog before 87,400,000.
        if (intersOnBackTime == -1L || System.currentTimeMillis() >= intersOnBackTime + 86400000L) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // -2 is DialogInterface.BUTTON_NEGATIVE: store the time and close with the
                        // result.
                        case -2:
                            SharedPreferences.Editor editor = MapViewDetailActivityNew.this.prefs9.edit();
                            editor.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                            editor.apply();
                            MapViewDetailActivityNew.this.finishWithResult();
                            return;
                        // -1 is BUTTON_POSITIVE: store the time and open PremiumActivity, leaving
                        // this screen open.
                        case -1:
                            SharedPreferences.Editor editor2 = MapViewDetailActivityNew.this.prefs9.edit();
                            editor2.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                            editor2.apply();
                            Intent intent = new Intent().setClass(MapViewDetailActivityNew.this, PremiumActivity.class);
                            intent.putExtra("intentPremiumCallOnInterstitial", true);
                            MapViewDetailActivityNew.this.startActivity(intent);
                            return;
                        default:
                            return;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.inapp_dialog_msg_on_interstitial)).setNegativeButton(getResources().getString(R.string.inapp_dialog_negative_on_interstitial), dialogClickListener).setPositiveButton(getResources().getString(R.string.inapp_dialog_positive_on_interstitial), dialogClickListener);
            // Not cancelable, so one of the two buttons must be pressed.
            builder.setCancelable(false);
            builder.show();
            return;
        }
        // Inside the quiet window the counter resets and the screen closes.
        this.prefsEditor4.putInt("detailInterstitial", 0).apply();
        finishWithResult();
    }

    /** Finishes with RESULT_OK, carrying review_edited and edubank_removed for the caller. */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("review_edited", this.reviewEdited);
        intent.putExtra("edubank_removed", this.edubankRemoved);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showInterstitialOrFinish() {
        // The ad shows only when online, without premium in either the snapshot or the current
        // preference, and with the count at 5 or more. After it closes, the counter resets to 0
        // and the dialog step decides how the screen closes. Otherwise the base back handling
        // runs, without the result extras set by finishWithResult.
        if (AppUtils.isNetworkAvailable(this) && !this.isPremiumAd && !this.prefs9.getBoolean("is_premium_ad", false) && this.interstitialCount >= 5) {
            showInterstitialAd(new AdCallback() {
                @Override
                public void onAdClosed(boolean isAdLoadedJustNow) {
                    MapViewDetailActivityNew.this.prefsEditor4.putInt("detailInterstitial", 0).apply();
                    MapViewDetailActivityNew.this.showInterstitialDialog();
                }
            });
        } else
            super.onBackPressed();
    }

    private void addFavourite(CategoryItem2 entity) {
        // Saved locally first, whether or not a user id exists, with the same arguments as the
        // signed-out branch of onFavouriteClick.
        if (AppConfig.enabled) {
            new DataManager(true).addFavourite(this.entities.get(0).getId(), this.entities.get(0).getName(), this.entities.get(0).getImageName(), this.entities.get(0).getTableName(), new DataManager().getPlaceCategory(this.entities.get(0).getId()), "places", 0);
        } else {
            new DataManager(true).addFavourite(this.entities.get(0).getId(), this.entities.get(0).getName(), this.entities.get(0).getImageName(), this.entities.get(0).getTableName(), DataManager.getInstance().getTableCategory(this.entities.get(0).getTableName()), "map_view", 0);
        }
        String uid = AppUtils.getUserId();
        if (uid != null) {
            if (this.firestore == null) {
                this.firestore = FirebaseFirestore.getInstance();
            }
            String favDocument = null;
            try {
                // Same document id scheme as deleteFavouriteFromFirestore.
                favDocument = entity.getTableName().toLowerCase() + "_" + entity.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            UserProfile userProfile = null;
            try {
                // Name and table are stored lowercased, together with two fixed trailing values.
                userProfile = new UserProfile(entity.getId(), entity.getName().toLowerCase(), entity.getTableName().toLowerCase(), entity.getImageName(), "220", "Russia");
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
            Map<String, Object> userProfileMap = userProfile.toMap();
            // set writes the whole document at the path used by deleteFavouriteFromFirestore.
            firestore
                    .collection("user_contribution")
                    .document(this.placesCollection)
                    .collection("user_collection")
                    .document(uid)
                    .collection("favourite_collection")
                    .document(favDocument)
                    .set(userProfileMap)
                    .addOnCompleteListener(this, task -> MapViewDetailActivityNew.this.onFavouriteAdded(task))
                    .addOnFailureListener(this, e -> MapViewDetailActivityNew.logFavouriteError(e));
        }
    }

    private void onFavouriteAdded(Task<Void> task) {
        // Only a successful write sets the icon red again and marks the local row synced through
        // markFavouriteSynced; failures also reach logFavouriteError.
        if (task.isSuccessful()) {
            this.binding.favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
            new DataManager(true).markFavouriteSynced(this.entities.get(0).getId(), this.entities.get(0).getTableName());
            Log.d("FireStore", "Added in eduBank");
        }
    }

    private static void logFavouriteError(Exception e) {
        Log.w("FireStore", "Error adding in eduBank", e);
    }
}

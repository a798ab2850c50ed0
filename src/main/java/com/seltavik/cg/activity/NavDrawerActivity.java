package com.seltavik.cg.activity;

import android.animation.Animator;
import android.view.Gravity;
import android.widget.Toast;
import com.firebase.ui.auth.AuthUI;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.Purchase;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.russia.R;
import com.seltavik.cg.service.SyncCrossAppFirebaseService;
import com.seltavik.cg.service.SyncEdubankWithFirebaseService;
import com.seltavik.cg.service.SyncReviewsWithFirebaseService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapter.CategoryListAdapter;
import app.adapter.QuizListAdapter;
import app.callback.AccountCallback;
import listener.AdCallback;
import callback.BenefitIdCallback;
import app.callback.CrossAppSyncCallback;
import com.seltavik.cg.activity.EmailCheckCallback;
import app.callback.InAppDetailsCallback;
import app.callback.PurchasesCallback;
import app.callback.SyncCallback;
import app.callback.SyncCallback2;
import config.AppConfig;
import app.contribute.FullscreenImageDialog;
import app.contribute.ImagePackDownloadDialog;
import app.contribute.SocialShareSheet;
import app.contribute.ThemeSheet;
import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.media.FlyerAd;
import app.media.InAppPurchaseStore;
import app.media.StaticMethods;
import app.model.AppInfo;
import app.model.CategoryItem;
import app.model.MenuItem2;
import model.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NavDrawerActivity extends AppCompatActivity
        implements SocialShareSheet.ShareSheetListener, ThemeSheet.ThemeSheetListener {
    public static ArrayList animalItems;
    /**
     * Set to the newest instance in onCreate, after the dataLoaded check, and used by
     * setToolbarTitleWithFont to load font assets; being static, it keeps pointing at that
     * instance until the next onCreate replaces it.
     */
    public static Activity currentActivity;
    public static int lastPositionX;
    public static int lastPositionY;
    private static ArrayList moreAppsList;
    /**
     * Looked up by setupNavigationDrawer and null on layouts without drawer_layout. onBackPressed
     * skips the drawer check only when navigationView is null as well, and onPrepareOptionsMenu
     * uses it without a check whenever showSearchMenu is true.
     */
    public DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ExpandableListView expandableListView;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Lists of CategoryItem filled by buildMenuItems from DataManager: categories and sections are
     * fetched again on every build, while placeCategories is fetched only when null or empty.
     * setupDrawerList and both click listeners index into these lists, so they must hold the same
     * data the current menu was built from.
     */
    private ArrayList categories;
    private ArrayList placeCategories;
    private ArrayList sections;
    /**
     * Positions of the known entries, recorded by setupDrawerList: the first eight fields are
     * positions within categories, found by table name, and the last four (events, outlook, news,
     * facts) are positions within sections, found by section type. Each starts at 0, and when two
     * entries share a table name the later position overwrites the earlier one.
     */
    private int ccIndex;
    private int celebrityIndex;
    private int routeIndex;
    private int floraIndex;
    private int animalIndex;
    private int movieIndex;
    private int foodIndex;
    private int languageIndex;
    private int eventsIndex;
    private int outlookIndex;
    private int newsIndex;
    private int factsIndex;
    private CategoryListAdapter menuAdapter;
    private View headerView;
    private TextView userNameView;
    private ImageView userImageView;
    ProgressDialog progressDialog;
    private String contributionCollection;
    /**
     * Firestore collection names set at the end of onCreate. userCollection is the root under
     * which the post-login methods write each user's documents, so those methods need onCreate to
     * have completed; saveUserDetails sets it on its own.
     */
    private String userCollection;
    private ArrayList crossAppList;
    private String baseLanguage;
    /**
     * Intent started after a successful sign-in, either right after anonymous sign-in or in
     * onActivityResult for request code 990. It keeps its value until the next sign-in attempt
     * overwrites it; null means only the post-login work runs.
     */
    private Intent redirectIntent;
    /**
     * Which sync services postFireBaseLoginWork starts after sign-in. They are set by
     * startFirebaseSignIn from its arguments, by signInAnonymously (always false), and by
     * postLoginWithSyncFlags and postFireBaseLoginWorkRecipe2.
     */
    private boolean syncReviews;
    /**
     * Extras handed to LanguagesDetailViewActivity when the language is switched from the options
     * menu; a grid screen with this set returns without opening anything.
     */
    public Bundle detailBundle;
    private boolean syncEdubank;
    /**
     * The myPref preferences, loaded first in onCreate; several methods load them again when the
     * field is null so they work before that setup.
     */
    public SharedPreferences prefs;
    /**
     * Cleared each time showLinkAccountDialog builds its dialog.
     */
    boolean linkRequested;
    /**
     * Editor made from prefs in onCreate and replaced by signOut. The post-login, purchase and
     * key-fetching methods write through it without a null check, so they rely on onCreate having
     * run.
     */
    protected SharedPreferences.Editor editor;
    boolean pendingSync;
    /**
     * Mirror of the fragment back stack size, kept current by backStackListener.
     */
    private int backStackCount;
    public AppUpdateManager appUpdateManager;
    /**
     * The loaded interstitial, at most one at a time: loadInterstitialAd fills it only when it is
     * null, and showInterstitialAd's callbacks set it back to null after the ad is dismissed or
     * fails to show, which allows the next load.
     */
    public InterstitialAd interstitialAd;
    private LinearLayout adContainer;
    private LinearLayout bannerHeightLayout;
    /**
     * Replaced by a new AdView on every call of loadBanner or setupFullWidthBannerAd.
     */
    private AdView adView;
    private EntityGridViewActivity entityGridActivity;
    /**
     * Menu switches read by onCreateOptionsMenu; each true value inflates one more menu resource
     * into the toolbar.
     */
    public boolean showFilterMenu = false;
    /**
     * Passed to FlyerAd by onStart, onResume and onUserInteraction. onCreate sets it false when
     * AppConfig.hideCategories is set, and the go_offline drawer entry sets it false before
     * showing its dialog.
     */
    public boolean flyerEnabled = true;
    public boolean showSearchMenu = false;
    public boolean showLanguageMenu = false;
    public boolean showNavMenu = false;
    public boolean defaultEnabled = true;
    public boolean shouldRefresh = false;
    public boolean isOfflineMode = false;
    public String imageExtension = ".jpg";
    /**
     * Keeps backStackCount equal to getSupportFragmentManager().getBackStackEntryCount() after each callback. The
     * listener is registered in onCreate and removed in onDestroy.
     */
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        }
    };
    /**
     * Guards every use of drawerToggle in onOptionsItemSelected and onPostCreate. drawerToggle
     * exists only after setupNavigationDrawer has found a drawer_layout, so this should be set
     * true only after that.
     */
    public boolean drawerToggleEnabled = false;
    private boolean mapViewEnabled = false;
    private String viewType = "map_view";
    /**
     * FirebaseAuth and a snapshot of its current user taken when the instance is constructed.
     * firebaseUser is refreshed by setupNavigationDrawer, loadUserPhoto and the reviews entry, but
     * between those refreshes it can lag behind sign-ins and sign-outs done elsewhere.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    /**
     * Cached copy of the is_firebase_login preference, refreshed by setupNavigationDrawer and
     * isFirebaseLoggedIn.
     */
    private boolean firebaseLoggedIn = false;
    /**
     * Filled by onCreate with eight category table names.
     */
    ArrayList categoryTables = new ArrayList<>();
    ArrayList pendingItems = new ArrayList<>();
    /**
     * Set by the reviews drawer entry when it has to ask for a login before opening UserActivity.
     */
    public boolean pendingLoginRedirect = false;
    public boolean signInStarted = false;
    public boolean signingOut = false;
    boolean adShown = false;
    /**
     * Count of failed interstitial loads since the last success; a successful load resets it to 0
     * and each failure adds one.
     */
    private int adLoadFailures = 0;
    // Shared with the subclasses and the sign-in dialog helpers (SignInClickListener and its callbacks).
    public SharedPreferences.Editor prefsEditor;
    /**
     * Another snapshot of the current user, taken once at construction.
     */
    public FirebaseUser currentUser = firebaseAuth.getCurrentUser();
    public boolean reviewAwaitsLogin = false;
    boolean signUpInProgress = false;
    boolean syncFlag = false;

    /**
     * Fills list with the drawer's group entries in display order and map with the child lists of
     * expandable groups. Order matters because the group click listener looks entries up by
     * position. Each MenuItem2 carries a title and a tag, and the switch in setupDrawerList acts
     * on the tag, for example a category's table name or a section's section type. Entries tagged
     * grouping have no case in that switch, so tapping one does nothing.
     */
    private void buildMenuItems(List list, HashMap map, boolean showHome) {
        MenuItem2 homeItem = new MenuItem2(getResources().getString(R.string.home), true, false, "home");
        // Home is optional in the list, but the map entry below is made either way.
        if (showHome) {
            list.add(homeItem);
        }
        if (!homeItem.hasChildren) {
            map.put(homeItem, null);
        }
        // With AppConfig.hideCategories, places, categories and sections are all left out, and
        // categories and sections keep whatever they held before; setupDrawerList skips its index
        // loops under the same flag.
        if (!AppConfig.hideCategories) {
            MenuItem2 placesItem = new MenuItem2(getResources().getString(R.string.places), true, true, "Places");
            list.add(placesItem);
            ArrayList places = placeCategories;
            // placeCategories is fetched once and reused on later rebuilds unless it is empty.
            if (places == null || places.size() == 0) {
                placeCategories = DataManager.getInstance().getPlaceCategories();
            }
            List children = new ArrayList<>();
            // Children are built in placeCategories order, which the child click listener relies
            // on: child position n opens placeCategories entry n.
            for (int i = 0; i < placeCategories.size(); i++) {
                children.add(new MenuItem2(AppUtils.toTitleCase(((CategoryItem) placeCategories.get(i)).getName()),
                        false, false, ((CategoryItem) placeCategories.get(i)).getTableName()));
            }
            if (placesItem.hasChildren) {
                Log.d("API123", "here");
                map.put(placesItem, children);
            }
            // Each category becomes a top-level entry tagged with its table name; a category whose
            // table is food gives the tag food that the food case handles.
            categories = DataManager.getInstance().getCategories();
            for (int i = 0; i < categories.size(); i++) {
                list.add(new MenuItem2(((CategoryItem) categories.get(i)).getName(), true, false,
                        ((CategoryItem) categories.get(i)).getTableName()));
            }
            // Sections are tagged by section type instead, matching the News, Facts, Outlook and
            // Events cases.
            sections = DataManager.getInstance().getSections();
            for (int i = 0; i < sections.size(); i++) {
                list.add(new MenuItem2(((CategoryItem) sections.get(i)).getName(), true, false,
                        ((CategoryItem) sections.get(i)).getSectionType()));
            }
        }
        if (showHome) {
            list.add(new MenuItem2(getResources().getString(R.string.edubank), true, false, "eduBank"));
        }
        list.add(new MenuItem2(getResources().getString(R.string.your_reviews), true, false, "reviews"));
        list.add(new MenuItem2(getResources().getString(R.string.contribute), true, false, "contribute"));
        list.add(new MenuItem2(getResources().getString(R.string.search), true, false, "search"));
        // Premium promotion entries appear only when prefs is loaded and neither is_premium_all
        // nor is_premium_ad is set; a build before onCreate has loaded prefs leaves them out.
        SharedPreferences preferences = prefs;
        if (preferences != null && !preferences.getBoolean("is_premium_all", false)
                && !prefs.getBoolean("is_premium_ad", false)) {
            list.add(new MenuItem2(getResources().getString(R.string.be_pro_nav_drawer), true, false, "grouping"));
            String premiumTitle = getResources().getString(R.string.go_premium);
            list.add(new MenuItem2(premiumTitle, true, false, "go_premium"));
        }
        if (!AppConfig.hideCategories) {
            list.add(new MenuItem2(getResources().getString(R.string.go_offline), true, false, "grouping"));
            String packagesTitle = getResources().getString(R.string.image_packages);
            list.add(new MenuItem2(packagesTitle, true, false, "go_offline"));
        }
        list.add(new MenuItem2(getResources().getString(R.string.settings), true, false, "setting"));
        list.add(new MenuItem2(getResources().getString(R.string.theme), true, false, "theme"));
        list.add(new MenuItem2(getResources().getString(R.string.more_from_us), true, false, "grouping"));
        ArrayList moreApps = moreAppsList;
        if (moreApps != null && moreApps.size() > 0 && moreAppsList.size() > 0) {
            throw null;
        }
        // From here on the entries appear in every build: more apps, the contact entries, rating
        // and sharing, then sign-out when a user is present.
        list.add(new MenuItem2(getResources().getString(R.string.more_apps), true, false, "moreApps"));
        list.add(new MenuItem2(getResources().getString(R.string.lets_connect), true, false, "grouping"));
        list.add(new MenuItem2(getResources().getString(R.string.mail), true, false, "feedback"));
        list.add(new MenuItem2(getResources().getString(R.string.info_contactus), true, false, "get_in_touch"));
        list.add(new MenuItem2(getResources().getString(R.string.setting_rate_app), true, false, "rate_app"));
        list.add(new MenuItem2(getResources().getString(R.string.setting_share_app), true, false, "share_app"));
        // The sign-out entry appears only while FirebaseAuth.getCurrentUser() is non-null, and the menu must be
        // rebuilt to reflect a change.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            list.add(new MenuItem2(getResources().getString(R.string.sign_out), true, false, "sign_out"));
        }
    }

    /**
     * Initialises Mobile Ads only when myPref lacks the is_premium_ad flag; static, so callers
     * need only a Context.
     */
    public static void initAdsIfNeeded(Context context) {
        if (!context.getSharedPreferences("myPref", 0).getBoolean("is_premium_ad", false)) {
            initMobileAds(context);
        }
    }

    private static void initMobileAds(Context context) {
        // Application.getProcessName exists from API 28, so older versions skip the WebView suffix
        // step and go straight to initialisation.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = Application.getProcessName();
            String packageName = context.getPackageName();
            try {
                // Each process needs its own WebView data directory
                if (!packageName.equalsIgnoreCase(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The initialisation status passed to this listener is ignored.
        MobileAds.initialize(context, status -> {
        });
    }

    /**
     * Asks FirebaseAuth for the sign-in methods registered for email and reports true only when
     * the lookup succeeds with at least one method. A failed lookup, for example with no network,
     * reports false just like an address with no account.
     */
    final void checkEmailExists(String email, EmailCheckCallback callback) {
        FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                boolean exists = task.isSuccessful() && ((SignInMethodQueryResult) task.getResult()).getSignInMethods().size() > 0;
                callback.onEmailChecked(exists);
            }
        });
    }

    /**
     * Blocking notice: the dialog cannot be cancelled, and its only button signs out before
     * dismissing, which with network restarts the app at CheckSDCard a second later.
     */
    private void showAccountDeletedDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.user_account_deleted_msg)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    signOut();
                    dialogInterface.dismiss();
                }).setCancelable(false)
                .show();
    }

    /**
     * Guest sign-in. Both sync flags are cleared here, so postFireBaseLoginWork starts no sync
     * after a guest sign-in. Without network nothing happens, and a failed sign-in does nothing
     * beyond having stored redirectIntent.
     */
    private void signInAnonymously(Intent intent, boolean reviews, boolean edubank) {
        if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
            this.redirectIntent = intent;
            syncReviews = false;
            syncEdubank = false;
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    // Only on success does the post-login work run, followed by the redirect; the
                    // post-login work may itself finish this activity and restart at CheckSDCard
                    // once the purchase check answers.
                    if (task.isSuccessful()) {
                        postFireBaseLoginWork();
                        if (redirectIntent != null) {
                            startActivity(redirectIntent);
                        }
                    }
                }
            });
        }
    }

    /**
     * The edubank completion hides progressBar, shows buttonLayout and dismisses the dialog if it
     * is still showing. The reviews branch calls getUid() on the user, so it needs FirebaseAuth.getCurrentUser() to
     * be non-null.
     */
    private void startSyncServicesWithDialog(boolean reviews, boolean edubank, Dialog dialog, ProgressBar progressBar,
            RelativeLayout buttonLayout) {
        FirebaseAuth instance = FirebaseAuth.getInstance();
        // The user is read once up front, so the reviews sync below uses the account that was
        // current when this method started.
        FirebaseUser user = instance != null ? instance.getCurrentUser() : null;
        if (edubank) {
            // The edubank service is handed prefs, so they are loaded here when the activity has
            // not loaded them yet.
            if (prefs == null) {
                prefs = getSharedPreferences("myPref", 0);
            }
            SyncEdubankWithFirebaseService.startSync(this, new Intent(this, SyncEdubankWithFirebaseService.class),
                    new SyncCallback() {
                @Override
                public void onSyncComplete() {
                    // Completion brings back the dialog's buttons and closes it; start and failure
                    // change nothing, so the progress bar stays up after a failure.
                    progressBar.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSyncStarted() {}

                @Override
                public void onSyncFailed() {}
            }, prefs);
        }
        if (reviews) {
            SyncReviewsWithFirebaseService.startSync(this, new Intent(this, SyncReviewsWithFirebaseService.class),
                    new SyncCallback2() {
                @Override
                public void onSyncStarted() {}

                @Override
                public void onSyncFailed() {}

                @Override
                public void onSyncComplete() {
                    // Marks the reviews as synced for the rest of the process; signOut clears this
                    // flag again.
                    AppConstants.reviewsSynced = true;
                }
            }, user.getUid());
        }
    }

    /**
     * Email sign-in through FirebaseUI. The redirect and sync flags are stored before launching,
     * so onActivityResult can use them when request code 990 comes back. Only the email provider
     * is offered. If building or launching the sign-in intent throws, the trace is printed and
     * nothing else happens, though the stored fields keep their new values.
     */
    private void startFirebaseSignIn(Intent intent, boolean reviews, boolean edubank) {
        if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
            this.redirectIntent = intent;
            this.syncReviews = reviews;
            this.syncEdubank = edubank;
            List providers = Arrays.asList(new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build()});
            try {
                startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers)
                        .setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php", "http://www.appmaker.example/privacy.php")
                        .setLogo(R.drawable.logo)
                        .setTheme(R.style.AppTheme).build(), 990);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Anchored adaptive banner size for the current orientation, sized to the display width in dp:
     * widthPixels divided by density, truncated to an int. For example 1080 pixels at density 2.75
     * gives 392.7, passed as 392 dp.
     */
    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (metrics.widthPixels / metrics.density));
    }

    /**
     * Signs in with email and password and forwards the outcome to callback, with the task's
     * exception on failure. If the call throws before a task exists, the trace is printed and
     * callback is not called at all.
     */
    final void signInWithEmail(String name, String email, String password, AccountCallback callback) {
        try {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        System.out.println("Migration checkk : Firebase account linked with email: " + email);
                        callback.onSuccess();
                    } else {
                        callback.onFailure(task.getException());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires FirebaseAuth.getCurrentUser() to be non-null. The credential from EmailAuthProvider.getCredential(email, password) is
     * passed to linkWithCredential.
     */
    final void linkWithEmail(String name, String email, String password, AccountCallback callback) {
        // Linking adds the email credential to the account already signed in, so that account
        // keeps its uid; any failure's exception goes to onFailure.
        com.google.firebase.auth.AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    System.out.println("Firebase account linked with email: " + email);
                    callback.onSuccess();
                } else {
                    callback.onFailure(task.getException());
                }
            }
        });
    }

    /**
     * Puts a fresh AdView of the given size into adContainer, replacing whatever it held, and
     * starts loading it. adContainer must be set, which setupAdBanner does before posting this
     * call.
     */
    private void loadBanner(AdSize size) {
        adView = new AdView(this);
        AdRequest.Builder builder = new AdRequest.Builder();
        adView.setAdUnitId(getString(R.string.adMobBannerId));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Banner height in pixels, worked out now and applied as the container's minimum height
        // only once an ad loads; setupAdBanner may already have reserved the same height.
        int height = StaticMethods.dpToPx(this, size.getHeight());
        adView.setAdSize(size);
        adView.setVisibility(View.VISIBLE);
        try {
            adView.loadAd(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only onAdLoaded adds behaviour; the other overrides just call through to AdListener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setMinimumHeight(height);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Shows the signed-in user's photo, made circular, in the drawer header. The default picture
     * is shown and the view disabled while loading and after a failure. firebaseUser must end up
     * non-null, since its getPhotoUrl is called; setupNavigationDrawer calls this only after
     * finding a current user.
     */
    private void loadUserPhoto() {
        if (firebaseUser == null) {
            firebaseUser = firebaseAuth.getCurrentUser();
        }
        Picasso.get().load(firebaseUser.getPhotoUrl()).into(new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
                userImageView.setImageResource(R.drawable.user_default);
                userImageView.setEnabled(false);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                userImageView.setImageResource(R.drawable.user_default);
                userImageView.setEnabled(false);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                userImageView.setImageBitmap(getCircularBitmap(bitmap));
            }
        });
    }

    /**
     * Attaches the built menu to the expandable list, records where the known categories and
     * sections sit, and installs both click listeners. The listeners capture items and childItems,
     * so a rebuilt menu needs a new call of this method.
     */
    private void setupDrawerList(List items, HashMap childItems) {
        menuAdapter = new CategoryListAdapter(this, items, childItems);
        expandableListView.setAdapter(menuAdapter);
        if (!AppConfig.hideCategories) {
            // Only table names that match a case are remembered; other categories still appear in
            // the menu, but their tags fall to the default case and do nothing when tapped.
            for (int i = 0; i < categories.size(); i++) {
                ((CategoryItem) categories.get(i)).getName();
                String tableName = ((CategoryItem) categories.get(i)).getTableName();
                switch (tableName) {
                    case "Celebrity_Cells":
                        celebrityIndex = i;
                        break;
                    case "animal":
                        animalIndex = i;
                        break;
                    case "cc":
                        ccIndex = i;
                        break;
                    case "ld_word":
                        languageIndex = i;
                        break;
                    case "flora":
                        floraIndex = i;
                        break;
                    case "movie":
                        movieIndex = i;
                        break;
                    case "food":
                        foodIndex = i;
                        break;
                    case "route":
                        routeIndex = i;
                        break;
                    default:
                        break;
                }
            }
            // Same bookkeeping for sections, keyed by section type.
            for (int i = 0; i < sections.size(); i++) {
                String sectionType = ((CategoryItem) sections.get(i)).getSectionType();
                switch (sectionType) {
                    case "News":
                        newsIndex = i;
                        break;
                    case "Facts":
                        factsIndex = i;
                        break;
                    case "Outlook":
                        outlookIndex = i;
                        break;
                    case "Events":
                        eventsIndex = i;
                        break;
                    default:
                        break;
                }
            }
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                String tag = ((MenuItem2) items.get(groupPosition)).tag;
                // The tag set in buildMenuItems picks the action. Cases that break reach the
                // drawerLayout.closeDrawers() call after the switch; cases that return handle that
                // themselves. Returning false leaves the list's default group handling (expand or
                // collapse) in place, which is how "Places" opens its children. Tags with no case,
                // including "grouping", reach default and skip the shared call.
                switch (tag) {
                    case "get_in_touch":
                        drawerLayout.closeDrawers();
                        // Returns right after showing the sheet, so the shared close after the
                        // switch is skipped; the drawer was closed just before.
                        new SocialShareSheet().show(getSupportFragmentManager(), "exampleBottomSheet");
                        return false;
                    case "eduBank": {
                        // The edubank flag goes both into the intent extras and into prefs under
                        // the same key before ActivityHomeNew starts.
                        Intent intent = new Intent(getApplicationContext(), ActivityHomeNew.class);
                        intent.putExtra("edubank_from_navigation_drawer", true);
                        intent.addFlags(67108864);
                        editor.putBoolean("edubank_from_navigation_drawer", true).apply();
                        startActivity(intent);
                        break;
                    }
                    // Celebrity_Cells and flora close the drawer before starting and then return,
                    // while the other categories start their activity and break to the shared
                    // close.
                    case "Celebrity_Cells": {
                        Intent intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                        intent.putExtra("catId", ((CategoryItem) categories.get(celebrityIndex)).getId());
                        intent.putExtra("catName", ((CategoryItem) categories.get(celebrityIndex)).getName());
                        intent.putExtra("table_name", ((CategoryItem) categories.get(celebrityIndex)).getTableName());
                        intent.putExtra("table_col", ((CategoryItem) categories.get(celebrityIndex)).getTableColumn());
                        intent.putExtra("detail_view_type",
                                ((CategoryItem) categories.get(celebrityIndex)).getDetailViewType());
                        intent.addFlags(67108864);
                        drawerLayout.closeDrawers();
                        startActivity(intent);
                        return false;
                    }
                    case "share_app":
                        // Sharing needs network; without it checkNetworkToast is called for its
                        // notice, and the drawer still closes through the shared call.
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.SUBJECT", "We welcome you with open arms in Russia!");
                            intent.putExtra("android.intent.extra.TEXT",
                                    "https://play.google.com/store/apps/details?id=com.seltavik.cg.russia");
                            intent.addFlags(67108864);
                            NavDrawerActivity.this.startActivity(Intent.createChooser(intent, "Share the app using"));
                        } else {
                            AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null);
                        }
                        break;
                    case "animal": {
                        Intent intent;
                        // AppConfig.openEntityGridDirectly chooses between EntityGridViewActivity
                        // and SubCatGridViewActivity; flora makes the same choice, and the other
                        // categories always use SubCatGridViewActivity with the same five extras.
                        if (AppConfig.openEntityGridDirectly) {
                            intent = new Intent(NavDrawerActivity.this, EntityGridViewActivity.class);
                        } else {
                            intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                        }
                        intent.putExtra("catId", ((CategoryItem) categories.get(animalIndex)).getId());
                        intent.putExtra("catName", ((CategoryItem) categories.get(animalIndex)).getName());
                        intent.putExtra("table_name", ((CategoryItem) categories.get(animalIndex)).getTableName());
                        intent.putExtra("table_col", ((CategoryItem) categories.get(animalIndex)).getTableColumn());
                        intent.putExtra("detail_view_type",
                                ((CategoryItem) categories.get(animalIndex)).getDetailViewType());
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "go_offline": {
                        // flyerEnabled is switched off for the rest of this activity's life before
                        // the download dialog shows, so later flyer refreshes pass false; the
                        // dialog goes through the framework fragment manager, not the support one.
                        flyerEnabled = false;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isCallFromSetting", true);
                        ImagePackDownloadDialog dialog = new ImagePackDownloadDialog();
                        dialog.setArguments(bundle);
                        dialog.show(getFragmentManager(), "showInappDialog");
                        break;
                    }
                    case "search": {
                        Intent intent = new Intent(getApplicationContext(), GlobalSearchNew.class);
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "moreApps":
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            // The more-apps page opens in a Custom Tab whose toolbars use the
                            // title_bg colour and which shows the page title.
                            CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();
                            tabsBuilder.setToolbarColor(ContextCompat.getColor(NavDrawerActivity.this, R.color.title_bg))
                                    .setSecondaryToolbarColor(ContextCompat.getColor(NavDrawerActivity.this, R.color.title_bg)).setShowTitle(true);
                            tabsBuilder.build().launchUrl(NavDrawerActivity.this,
                                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                        } else {
                            AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null);
                        }
                        break;
                    case "feedback":
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@appmaker.example"});
                            intent.putExtra("android.intent.extra.SUBJECT", "Russia- Android");
                            intent.setType("message/rfc822");
                            intent.addFlags(67108864);
                            NavDrawerActivity.this.startActivity(Intent.createChooser(intent, "Send Email"));
                        } else {
                            AppUtils.checkNetworkToast(getApplicationContext(), Boolean.TRUE, null);
                        }
                        break;
                    case "cc": {
                        Intent intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                        intent.putExtra("catId", ((CategoryItem) categories.get(ccIndex)).getId());
                        intent.putExtra("catName", ((CategoryItem) categories.get(ccIndex)).getName());
                        intent.putExtra("table_name", ((CategoryItem) categories.get(ccIndex)).getTableName());
                        intent.putExtra("table_col", ((CategoryItem) categories.get(ccIndex)).getTableColumn());
                        intent.putExtra("detail_view_type", ((CategoryItem) categories.get(ccIndex)).getDetailViewType());
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    // News needs network: without it the case returns false before the shared
                    // close, so the drawer stays open.
                    case "News":
                        if (AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null)) {
                            Intent intent = new Intent(NavDrawerActivity.this, NewsActivityNew.class);
                            intent.putExtra("catName", ((CategoryItem) sections.get(newsIndex)).getName());
                            intent.addFlags(67108864);
                            startActivity(intent);
                            break;
                        }
                        return false;
                    case "home": {
                        Intent intent = new Intent(getApplicationContext(), ActivityHomeNew.class);
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "ld_word": {
                        // If the stored language is one of DataManager's languages the grid opens
                        // at once; otherwise a picker is shown. Example: with base_lang_selected
                        // unset, selectedLanguage is none, the loop is skipped and the picker
                        // appears.
                        String selectedLanguage = prefs.getString("base_lang_selected", "none");
                        ArrayList languages = DataManager.getInstance().getLanguages();
                        if (!selectedLanguage.equalsIgnoreCase("none")) {
                            for (int i = 0; i < languages.size(); i++) {
                                // Matching ignores case, so a stored FRENCH matches a listed
                                // French.
                                if (((String) languages.get(i)).equalsIgnoreCase(selectedLanguage)) {
                                    Intent intent = new Intent(NavDrawerActivity.this, LanguagesGridViewActivity.class);
                                    intent.putExtra("catName", ((CategoryItem) categories.get(languageIndex)).getName());
                                    intent.addFlags(67108864);
                                    startActivity(intent);
                                    drawerLayout.closeDrawers();
                                    return false;
                                }
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavDrawerActivity.this);
                        TextView titleView = new TextView(NavDrawerActivity.this);
                        titleView.setText("Select Language");
                        titleView.setPadding(10, 10, 10, 10);
                        titleView.setGravity(Gravity.CENTER);
                        titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
                        titleView.setTextColor(getResources().getColor(R.color.white));
                        titleView.setTextSize(20.0F);
                        QuizListAdapter languageAdapter = new QuizListAdapter(NavDrawerActivity.this, languages,
                                selectedLanguage);
                        builder.setCancelable(true).setCustomTitle(titleView)
                                .setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Choosing a language stores it, fetches its entries from
                                // DataManager, inserts them through a DataManager built with true,
                                // and only then opens the language grid.
                                SharedPreferences.Editor languageEditor = prefs.edit();
                                languageEditor.putString("base_lang_selected", (String) languages.get(which));
                                languageEditor.apply();
                                new ArrayList<>();
                                ArrayList entries = DataManager.getInstance()
                                        .getLanguageEntries((String) languages.get(which));
                                new DataManager(true).insertLanguageEntries(entries);
                                Intent intent = new Intent(NavDrawerActivity.this, LanguagesGridViewActivity.class);
                                intent.putExtra("catName", ((CategoryItem) categories.get(languageIndex)).getName());
                                intent.addFlags(67108864);
                                startActivity(intent);
                            }
                        });
                        builder.show().show();
                        break;
                    }
                    case "Facts": {
                        Intent intent = new Intent(NavDrawerActivity.this, FactsActivity.class);
                        intent.putExtra("catName", ((CategoryItem) sections.get(factsIndex)).getName());
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "flora": {
                        Intent intent;
                        if (AppConfig.openEntityGridDirectly) {
                            intent = new Intent(NavDrawerActivity.this, EntityGridViewActivity.class);
                        } else {
                            intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                        }
                        intent.putExtra("catId", ((CategoryItem) categories.get(floraIndex)).getId());
                        intent.putExtra("catName", ((CategoryItem) categories.get(floraIndex)).getName());
                        intent.putExtra("table_name", ((CategoryItem) categories.get(floraIndex)).getTableName());
                        intent.putExtra("table_col", ((CategoryItem) categories.get(floraIndex)).getTableColumn());
                        intent.putExtra("detail_view_type",
                                ((CategoryItem) categories.get(floraIndex)).getDetailViewType());
                        intent.addFlags(67108864);
                        drawerLayout.closeDrawers();
                        startActivity(intent);
                        return false;
                    }
                    case "movie": {
                        Intent intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                        intent.putExtra("catId", ((CategoryItem) categories.get(movieIndex)).getId());
                        intent.putExtra("catName", ((CategoryItem) categories.get(movieIndex)).getName());
                        intent.putExtra("table_name", ((CategoryItem) categories.get(movieIndex)).getTableName());
                        intent.putExtra("table_col", ((CategoryItem) categories.get(movieIndex)).getTableColumn());
                        intent.putExtra("detail_view_type",
                                ((CategoryItem) categories.get(movieIndex)).getDetailViewType());
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "food": {
                        Intent intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                        intent.putExtra("catId", ((CategoryItem) categories.get(foodIndex)).getId());
                        intent.putExtra("catName", ((CategoryItem) categories.get(foodIndex)).getName());
                        intent.putExtra("table_name", ((CategoryItem) categories.get(foodIndex)).getTableName());
                        intent.putExtra("table_col", ((CategoryItem) categories.get(foodIndex)).getTableColumn());
                        intent.putExtra("detail_view_type", ((CategoryItem) categories.get(foodIndex)).getDetailViewType());
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "route": {
                        Intent intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                        intent.putExtra("catId", ((CategoryItem) categories.get(routeIndex)).getId());
                        intent.putExtra("catName", ((CategoryItem) categories.get(routeIndex)).getName());
                        intent.putExtra("table_name", ((CategoryItem) categories.get(routeIndex)).getTableName());
                        intent.putExtra("table_col", ((CategoryItem) categories.get(routeIndex)).getTableColumn());
                        intent.putExtra("detail_view_type",
                                ((CategoryItem) categories.get(routeIndex)).getDetailViewType());
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "theme":
                        drawerLayout.closeDrawers();
                        new ThemeSheet().show(getSupportFragmentManager(), "exampleBottomSheetTheme");
                        return false;
                    case "go_premium":
                        // A user who already has is_premium_all gets no action and, by the return,
                        // keeps the drawer open; this entry is only built when neither premium key
                        // is set.
                        if (!prefs.getBoolean("is_premium_all", false)) {
                            Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
                            intent.addFlags(536870912);
                            startActivity(intent);
                            break;
                        }
                        return false;
                    case "sign_out":
                        // Sign-out needs network. The drawer is closed here because every path in
                        // this case returns before the shared close.
                        if (AppUtils.isNetworkAvailable(NavDrawerActivity.this)) {
                            drawerLayout.closeDrawers();
                            FirebaseUser user = firebaseUser;
                            // When the cached firebaseUser passes isAnonymous(), the guest dialog offers
                            // linking first; everyone else gets the plain sign-out confirmation.
                            if (user != null && user.isAnonymous()) {
                                showGuestSignOutDialog();
                                return false;
                            }
                            showSignOutDialog();
                            return false;
                        }
                        AppUtils.showToastWithDuration(NavDrawerActivity.this,
                                getResources().getString(R.string.checknetwork), Toast.LENGTH_SHORT);
                        return false;
                    case "rate_app":
                        // Tries the store app's market URI first and falls back to the web page
                        // when no activity can handle it.
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            String packageName = getPackageName();
                            try {
                                startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        } else {
                            AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null);
                        }
                        break;
                    case "Outlook": {
                        Intent intent = new Intent(NavDrawerActivity.this, OutlookActivity.class);
                        intent.putExtra("catName", ((CategoryItem) sections.get(outlookIndex)).getName());
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "contribute": {
                        Intent intent = new Intent(getApplicationContext(), ContributionActivity.class);
                        intent.addFlags(67108864);
                        // Started for a result with request code 7150, which onActivityResult uses
                        // to clear the contributed flag.
                        startActivityForResult(intent, 7150);
                        break;
                    }
                    case "reviews": {
                        Intent intent = new Intent(getApplicationContext(), UserActivity.class);
                        intent.addFlags(67108864);
                        // The cached user is refreshed only when it is null, so a stale non-null
                        // value survives a sign-out made elsewhere.
                        if (firebaseUser == null) {
                            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        }
                        // Without an h() value, the login dialog opens instead of UserActivity
                        // unless the cached firebaseUser passes isAnonymous().
                        if (FirebaseAuth.getInstance().getCurrentUser() == null || firebaseUser == null) {
                            FirebaseUser user = firebaseUser;
                            if (user == null || !user.isAnonymous()) {
                                if (AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null)) {
                                    pendingLoginRedirect = true;
                                    // Example: with nobody signed in, the login dialog opens with
                                    // UserActivity as the redirect, default texts, the reviews
                                    // sync off and the edubank sync on. The case returns without
                                    // starting UserActivity; the redirect starts after sign-in.
                                    showLoginDialogIfNeeded(intent, true, null, null, false, true);
                                }
                                return false;
                            }
                        }
                        startActivity(intent);
                        break;
                    }
                    case "moreApps0":
                        if (AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null)) {
                            try {
                                if (moreAppsList != null && moreAppsList.size() >= 1) {
                                    new Intent("android.intent.action.VIEW");
                                    throw null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        return false;
                    case "moreApps1":
                        if (AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null)) {
                            try {
                                if (moreAppsList != null && moreAppsList.size() >= 2) {
                                    new Intent("android.intent.action.VIEW");
                                    throw null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        return false;
                    case "moreApps2":
                        if (AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null)) {
                            try {
                                if (moreAppsList != null && moreAppsList.size() >= 2) {
                                    new Intent("android.intent.action.VIEW");
                                    throw null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        return false;
                    case "moreApps3":
                        if (AppUtils.checkNetworkToast(NavDrawerActivity.this, Boolean.TRUE, null)) {
                            try {
                                if (moreAppsList != null && moreAppsList.size() >= 2) {
                                    new Intent("android.intent.action.VIEW");
                                    throw null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        return false;
                    case "setting": {
                        Intent intent = new Intent(getApplicationContext(), SettingsContactUsActivity.class);
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    case "Events": {
                        Intent intent = new Intent(NavDrawerActivity.this, HistoricalEventsActivity.class);
                        intent.putExtra("catName", ((CategoryItem) sections.get(eventsIndex)).getName());
                        // Today's date from the device's default calendar and time zone is sent as
                        // separate day, month and year extras.
                        Calendar calendar = Calendar.getInstance();
                        intent.putExtra("day", calendar.get(5));
                        intent.putExtra("month", calendar.get(2) + 1);
                        intent.putExtra("year", calendar.get(1));
                        intent.addFlags(67108864);
                        startActivity(intent);
                        break;
                    }
                    default:
                        return false;
                }
                drawerLayout.closeDrawers();
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                    long id) {
                if (childItems.get(items.get(groupPosition)) != null) {
                    MenuItem2 child = (MenuItem2) ((List) childItems.get(items.get(groupPosition))).get(childPosition);
                }
                // Only Places has children, so the child position indexes placeCategories directly
                // rather than the MenuItem2 looked up above.
                Intent intent = new Intent(NavDrawerActivity.this, SubCatGridViewActivity.class);
                intent.putExtra("catId", ((CategoryItem) placeCategories.get(childPosition)).getId());
                intent.putExtra("catName", ((CategoryItem) placeCategories.get(childPosition)).getName());
                intent.putExtra("table_name", ((CategoryItem) placeCategories.get(childPosition)).getTableName());
                intent.putExtra("table_col", ((CategoryItem) placeCategories.get(childPosition)).getTableColumn());
                intent.putExtra("detail_view_type",
                        ((CategoryItem) placeCategories.get(childPosition)).getDetailViewType());
                intent.addFlags(67108864);
                startActivity(intent);
                drawerLayout.closeDrawers();
                // The Places group is collapsed after navigating, so it is closed when the drawer
                // is next opened.
                parent.collapseGroup(groupPosition);
                return false;
            }
        });
    }

    /**
     * Post-login work for a caller that shows a dialog with a progress bar. It runs the same steps
     * as postFireBaseLoginWork, but the sync choice comes from the arguments instead of the stored
     * flags, the dialog goes to StaticMethods.setPrefBenefits, and the edubank sync's completion
     * closes it. Does nothing when no user is signed in.
     */
    final void postLoginWorkWithDialog(boolean reviews, boolean edubank, Dialog dialog, ProgressBar progressBar,
            RelativeLayout buttonLayout) {
        FirebaseAuth instance = FirebaseAuth.getInstance();
        if (instance != null) {
            FirebaseUser user = instance.getCurrentUser();
            if (user != null) {
                // The login is recorded as true before the Firestore write; the batch's completion
                // then overwrites it with the write's outcome, so a failed write leaves
                // is_firebase_login false.
                editor.putBoolean("is_firebase_login", true);
                editor.apply();
                try {
                    if (userNameView != null) {
                        // The drawer is rebuilt only when it was already set up, which a non-null
                        // userNameView shows, so the header switches to the signed-in user.
                        setupNavigationDrawer(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppInfo appInfo = new AppInfo("80", "Russia", "com.seltavik.cg.russia", null);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                // Both documents go into one batch, so Firestore writes them together or not at
                // all.
                WriteBatch batch = firestore.batch();
                Map appData = appInfo.toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("app_collection").document("220"), appData);
                Map profileData = new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(),
                        String.valueOf(user.getPhotoUrl())).toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("profile").document("login_info"), profileData);
                try {
                    batch.commit().addOnCompleteListener(this,
                            task -> editor.putBoolean("is_firebase_login", task.isSuccessful()).apply());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When no benefit is found, or the id is not positive, this activity finishes and
                // the app restarts at CheckSDCard; a positive id goes to setPrefBenefits instead.
                checkInAppBenefits(this, new BenefitIdCallback() {
                    @Override
                    public void onNoBenefit() {
                        finish();
                        Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                        intent.addFlags(335544320);
                        startActivity(intent);
                    }

                    @Override
                    public void onBenefit(int benefitId) {
                        if (benefitId > 0) {
                            System.out.println("Splash Called : staticmethods.setPrefVenefits : 3774");
                            StaticMethods.setPrefBenefits(NavDrawerActivity.this, benefitId, dialog, () -> {
                            });
                        } else {
                            finish();
                            Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                            intent.addFlags(335544320);
                            startActivity(intent);
                        }
                    }
                });
                // The syncs start right away, without waiting for the Firestore write or the
                // purchase check.
                startSyncServicesWithDialog(reviews, edubank, dialog, progressBar, buttonLayout);
            }
        }
    }

    /**
     * Shows an adaptive banner in the adViewLayout container for users without is_premium_ad and
     * collapses the container otherwise. Layouts without that view are left alone. onStart and
     * onConfigurationChanged call this again, and each call builds a new AdView.
     */
    public void setupAdBanner() {
        if (prefs == null) {
            prefs = getSharedPreferences("myPref", 0);
        }
        if ((adContainer = (LinearLayout) findViewById(R.id.adViewLayout)) != null) {
            try {
                if (!prefs.getBoolean("is_premium_ad", false)) {
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.setGravity(Gravity.CENTER);
                    adContainer.getLayoutParams().width = -2;
                    adContainer.getLayoutParams().height = -2;
                    AdSize size = getAdSize();
                    int height = StaticMethods.dpToPx(this, size.getHeight());
                    // The banner's height is reserved before loading only when the height is
                    // positive and checkNetworkToast reports network, so an offline screen does
                    // not keep an empty gap.
                    if (height > 0 && AppUtils.checkNetworkToast(this, Boolean.FALSE, "")) {
                        adContainer.setMinimumHeight(height);
                    }
                    // loadBanner is posted to the container's message queue, so it runs after this
                    // call returns; if it throws, the reserved height is removed and the slot
                    // collapses.
                    adContainer.post(() -> {
                        try {
                            loadBanner(size);
                        } catch (Exception e) {
                            e.printStackTrace();
                            adContainer.setMinimumHeight(0);
                            adContainer.getLayoutParams().height = 0;
                        }
                    });
                } else {
                    // Users with is_premium_ad get a zero-height, gone container.
                    adContainer.getLayoutParams().height = 0;
                    adContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception above also collapses and hides the container.
                adContainer.getLayoutParams().height = 0;
                adContainer.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Variant that stretches the banner across the container's full width and shows or hides the
     * optional bannerAdHeightLayout with the ad's outcome. The container starts at height 0 and is
     * opened only for users without is_premium_ad; those with it get a zero-sized container.
     */
    public void setupFullWidthBannerAd() {
        if (prefs == null) {
            prefs = getSharedPreferences("myPref", 0);
        }
        try {
            adContainer = (LinearLayout) findViewById(R.id.adViewLayout);
            try {
                // bannerHeightLayout is null on layouts without bannerAdHeightLayout; each later
                // use catches the NullPointerException that then follows.
                bannerHeightLayout = (LinearLayout) findViewById(R.id.bannerAdHeightLayout);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            adContainer.setGravity(Gravity.CENTER);
            adContainer.getLayoutParams().height = 0;
            if (!prefs.getBoolean("is_premium_ad", false)) {
                adContainer.getLayoutParams().height = -2;
                adContainer.getLayoutParams().width = -1;
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.adMobBannerId));
                adView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                adContainer.addView(adView);
                AdSize size = getAdSize();
                adView.setAdSize(size);
                adView.setVisibility(View.VISIBLE);
                try {
                    if (adView != null) {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        adView.loadAd(builder.build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        // A failed load collapses the container's height and hides the height
                        // layout; the AdView itself stays in the container.
                        adContainer.getLayoutParams().height = 0;
                        try {
                            bannerHeightLayout.setVisibility(View.GONE);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.setVisibility(View.VISIBLE);
                        try {
                            bannerHeightLayout.setVisibility(View.VISIBLE);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
            } else {
                adContainer.getLayoutParams().height = 0;
                adContainer.getLayoutParams().width = 0;
                try {
                    bannerHeightLayout.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads imageName from AppConfig.imagePackUrl into imageView as a circle, with a circular
     * placeholder. Spaces become %20, so an imageName of red fox.jpg is requested as red%20fox.jpg
     * under that base. The view stays disabled until the bitmap arrives; with enableZoom, a tap
     * then opens the image full screen.
     */
    public void loadCircularImageFromUrl(Context context, ImageView imageView, String imageName, String localPath,
            boolean enableZoom) {
        String imageUrl = AppConfig.imagePackUrl + imageName.replaceAll(" ", "%20");
        Picasso.get().load(imageUrl).placeholder(R.drawable.ic_default_image_circular).into(new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
                imageView.setImageResource(R.drawable.ic_default_image_circular);
                imageView.setEnabled(false);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                imageView.setImageResource(R.drawable.ic_default_image_circular);
                imageView.setEnabled(false);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(getCircularBitmap(bitmap));
                imageView.setEnabled(true);
                try {
                    if (enableZoom) {
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(imageUrl);
                        imageView.setEnabled(true);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", 0);
                                bundle.putStringArrayList("imagesurls", urls);
                                bundle.putString("fromTravelogue", "");
                                // The tap fades the image from 0.3 to full alpha over 300 ms, and
                                // the full-screen viewer is shown as soon as the animation starts,
                                // with the single URL at position 0.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha",
                                        new float[]{0.3F, 1.0F});
                                animator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationCancel(Animator animation) {}

                                    @Override
                                    public void onAnimationEnd(Animator animation) {}

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {}

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        FullscreenImageDialog viewer = new FullscreenImageDialog();
                                        viewer.setArguments(bundle);
                                        viewer.show(getSupportFragmentManager(), "imageViewerDialogFrag");
                                    }
                                });
                                animator.setDuration(300L);
                                animator.setInterpolator(new AccelerateInterpolator(1.5F));
                                animator.start();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the value passed to AppCompatDelegate.setDefaultNightMode: -1 when following the system default
     * (also when the key is unset), 2 when the app's own setting is dark, and 1 otherwise.
     */
    public void applyThemeMode(SharedPreferences preferences) {
        int nightMode;
        if (!preferences.getBoolean("is_theme_system_default", true)) {
            if (!GlobalApplication.getInstance().isDarkMode()) {
                AppCompatDelegate.setDefaultNightMode(1);
                return;
            }
            nightMode = 2;
        } else {
            nightMode = -1;
        }
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    /**
     * Starts the cross-app sync in english only while crossAppList is null and GlobalApplication
     * reports the data neither loaded nor already started. The started flag is set before the
     * service starts, so a second call made meanwhile skips.
     */
    public void syncCrossAppData() {
        if (crossAppList == null && !GlobalApplication.crossAppDataLoaded && !GlobalApplication.crossAppSyncStarted) {
            GlobalApplication.crossAppSyncStarted = true;
            SyncCrossAppFirebaseService.startSync(this, new Intent(this, SyncCrossAppFirebaseService.class), "english",
                    new CrossAppSyncCallback() {});
        }
    }

    /**
     * Dialog for turning a guest account into an email account. It opens with only the email field
     * and the next button showing; the name and password fields, the later button and both
     * progress bars start hidden. LinkAccountClickListener receives all these views and runs the
     * following steps.
     */
    public void showLinkAccountDialog() {
        Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_link_account);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.street_view_fragment_background);
        EditText nameText = (EditText) dialog.findViewById(R.id.edit_name);
        TextInputLayout nameLayout = (TextInputLayout) dialog.findViewById(R.id.ll_name);
        nameLayout.setVisibility(View.GONE);
        EditText emailText = (EditText) dialog.findViewById(R.id.edit_email);
        EditText passwordText = (EditText) dialog.findViewById(R.id.edit_password);
        TextInputLayout passwordLayout = (TextInputLayout) dialog.findViewById(R.id.ll_password);
        passwordLayout.setVisibility(View.GONE);
        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        okButton.setText(getString(R.string.next));
        okButton.setVisibility(View.VISIBLE);
        Button laterButton = (Button) dialog.findViewById(R.id.btn_later);
        laterButton.setVisibility(View.GONE);
        RelativeLayout buttonLayout = (RelativeLayout) dialog.findViewById(R.id.rr_button_layout);
        ProgressBar migrationProgress = (ProgressBar) dialog.findViewById(R.id.progress_migration);
        migrationProgress.setVisibility(View.GONE);
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        linkRequested = false;
        okButton.setOnClickListener(new LinkAccountClickListener(this, okButton, emailText, progress, nameLayout,
                laterButton, passwordLayout, nameText, passwordText, dialog, buttonLayout, migrationProgress));
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Installs toolbar as the support action bar when given, then turns the up and home buttons on
     * or off together. An action bar must exist afterwards, from the theme or the toolbar, since
     * it is used without a null check; the title setters fall back to this actionBar.
     */
    public void setupToolbar(boolean showHomeAsUp, Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        actionBar.setHomeButtonEnabled(showHomeAsUp);
    }

    /**
     * Layouts without toolbar_title throw NPE at setTextColor, and the title then goes to
     * actionBar.setTitle. actionBar is set only by setupToolbar.
     */
    public void setToolbarTitle(String title) {
        try {
            TextView titleView = (TextView) findViewById(R.id.toolbar_title);
            titleView.setTextColor(getResources().getColor(R.color.white));
            titleView.setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
            try {
                actionBar.setTitle(title);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Finds a purchase benefit for this app and reports it through callback. It first reads the
     * purchase list stored in Firebase under this app's name; only if that read fails does it ask
     * Play Billing through StaticMethods.checkInappPurchaseStatus and save what it gets with
     * InAppPurchaseStore.savePurchases. Either path ends in onBenefit with a positive id or
     * onNoBenefit, and an exception while matching also ends in onNoBenefit.
     */
    public void checkInAppBenefits(Context context, BenefitIdCallback callback) {
        String appName = getResources().getString(R.string.app_name);
        System.out.println("App Name : " + appName);
        InAppPurchaseStore.getInAppDetailsFromFirebase(appName, new InAppDetailsCallback() {
            @Override
            public void onSuccess(ArrayList list) {
                System.out.println("Inapp: after login, getInAppDetailsFromFirebase success, checking benefit");
                try {
                    // Marks the purchase list as fetched before matching, so the flag is set even
                    // when no benefit is found.
                    editor.putBoolean("get_purchased_inapp_billing_client", true).apply();
                    // Firestore SKUs carry a per-app prefix. With an app_name of A, the accepted
                    // id is "travel_A_com.seltavik.cg.premium.adfree", matched ignoring case. Play
                    // Billing SKUs further down are compared without the prefix.
                    String prefix = "travel_" + appName + "_";
                    ArrayList<Integer> benefitIds = new ArrayList<>();
                    for (String sku : (ArrayList<String>) list) {
                        if ((prefix + "com.seltavik.cg.premium.adfree").equalsIgnoreCase(sku)) {
                            benefitIds.add(Integer.valueOf(102));
                        }
                    }
                    // Each matching SKU adds 102, the list is sorted and the smallest id taken.
                    // Since 102 is the only id added, the result is 102 when the ad-free SKU is
                    // present, even more than once, and 0 otherwise.
                    int benefitId;
                    if (benefitIds.size() > 0) {
                        Collections.sort(benefitIds);
                        Iterator<Integer> iterator = benefitIds.iterator();
                        if (iterator.hasNext()) {
                            benefitId = iterator.next();
                            System.out.println("Inapp: after login, setting Benefit of app (using firestore) for id:"
                                    + benefitId);
                        } else {
                            benefitId = 0;
                        }
                    } else {
                        benefitId = 0;
                    }
                    if (benefitId > 0) {
                        callback.onBenefit(benefitId);
                    } else {
                        callback.onNoBenefit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onNoBenefit();
                }
            }

            @Override
            public void onFailure() {
                System.out.println("Inapp: after login, getInAppDetailsFromFirebase fail, checking checkInappPurchaseStatus");
                StaticMethods.checkInappPurchaseStatus(context, new PurchasesCallback() {
                    @Override
                    public void onFailure() {
                        callback.onNoBenefit();
                    }

                    @Override
                    public void onSuccess(List list) {
                        System.out.println("Inapp: after login, getInAppDetailsFromFirebase fail, checkInappPurchaseStatus success");
                        try {
                            // One SKU string is collected per purchase and compared with the
                            // ad-free SKU without the per-app prefix; the same smallest-id rule
                            // then gives 102 or 0.
                            ArrayList<String> purchasedSkus = new ArrayList<>();
                            int benefitId = 0;
                            for (int i = 0; i < list.size(); i++) {
                                System.out.println("Inapp listOfPurchased at home Activity "
                                        + (String) ((Purchase) list.get(i)).g().get(0) + ","
                                        + ((Purchase) list.get(i)).a());
                                purchasedSkus.add((String) ((Purchase) list.get(i)).g().get(0));
                            }
                            // The purchases are saved under the app name and the fetched flag set
                            // before matching starts.
                            InAppPurchaseStore.savePurchases(getString(R.string.app_name), list);
                            editor.putBoolean("get_purchased_inapp_billing_client", true).apply();
                            ArrayList<Integer> benefitIds = new ArrayList<>();
                            for (String sku : purchasedSkus) {
                                if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(sku)) {
                                    benefitIds.add(Integer.valueOf(102));
                                }
                            }
                            if (benefitIds.size() > 0) {
                                Collections.sort(benefitIds);
                                Iterator<Integer> iterator = benefitIds.iterator();
                                if (iterator.hasNext()) {
                                    benefitId = iterator.next();
                                    System.out.println("Inapp: after login, setting Benefit of app (using play store) for id:"
                                            + benefitId);
                                }
                            }
                            if (benefitId > 0) {
                                callback.onBenefit(benefitId);
                            } else {
                                callback.onNoBenefit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onNoBenefit();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the toolbar title and, on API 22 and below for some base languages, a bundled font.
     * Example: punjabi on API 22 uses bulara_5.ttf; gujarati, telugu, malayalam or tamil on API 22
     * use shruti.ttf; any language on API 23 or later, or no base language, keeps the default
     * font. Fonts are read through currentActivity's assets, so onCreate must have run. Without a
     * toolbar_title view the title goes to actionBar.
     */
    public void setToolbarTitleWithFont(String title) {
        String language = this.baseLanguage;
        Typeface typeface;
        if (language != null) {
            AssetManager assets;
            String fontPath;
            if (language.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= 22) {
                assets = currentActivity.getAssets();
                fontPath = "fonts/bulara_5.ttf";
                typeface = Typeface.createFromAsset(assets, fontPath);
            } else if ((!this.baseLanguage.equalsIgnoreCase("gujarati") || Build.VERSION.SDK_INT > 22)
                    && (!this.baseLanguage.equalsIgnoreCase("telugu") || Build.VERSION.SDK_INT > 22)
                    && (!this.baseLanguage.equalsIgnoreCase("malayalam") || Build.VERSION.SDK_INT > 22)
                    && (!this.baseLanguage.equalsIgnoreCase("tamil") || Build.VERSION.SDK_INT > 22)) {
                typeface = null;
            } else {
                assets = currentActivity.getAssets();
                fontPath = "fonts/shruti.ttf";
                typeface = Typeface.createFromAsset(assets, fontPath);
            }
        } else {
            typeface = null;
        }
        try {
            TextView titleView = (TextView) findViewById(R.id.toolbar_title);
            titleView.setTextColor(getResources().getColor(R.color.white));
            if (typeface != null) {
                titleView.setTypeface(typeface);
            }
            titleView.setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
            try {
                actionBar.setTitle(title);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Loads a circular image, preferring the file at localPath; when that file is absent, it loads
     * from AppConfig.imagePackUrl with spaces encoded as %20. A failed remote load, or an
     * exception while setting up zoom after a remote load, falls back to loadCircularImageFromUrl,
     * which has no further fallback. A failed local load just shows the default image and disables
     * the view.
     */
    public void loadImageWithFallback(Context context, ImageView imageView, String imageName, String localPath,
            boolean enableZoom) {
        File file = new File(localPath);
        if (file.exists()) {
            Picasso.get().load(file).placeholder(R.drawable.ic_default_image_circular).into(new Target() {
                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    imageView.setImageResource(R.drawable.ic_default_image_circular);
                    imageView.setEnabled(false);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    imageView.setImageResource(R.drawable.ic_default_image_circular);
                    imageView.setEnabled(false);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageView.setImageBitmap(getCircularBitmap(bitmap));
                    imageView.setEnabled(true);
                    try {
                        if (enableZoom) {
                            ArrayList<String> urls = new ArrayList<>();
                            // The full-screen viewer gets the remote URL even when the thumbnail
                            // came from the local file.
                            urls.add(AppConfig.imagePackUrl + imageName);
                            imageView.setEnabled(true);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", 0);
                                    bundle.putStringArrayList("imagesurls", urls);
                                    bundle.putString("fromTravelogue", "");
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha",
                                            new float[]{0.3F, 1.0F});
                                    animator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationCancel(Animator animation) {}

                                        @Override
                                        public void onAnimationEnd(Animator animation) {}

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {}

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            FullscreenImageDialog viewer = new FullscreenImageDialog();
                                            viewer.setArguments(bundle);
                                            viewer.show(getSupportFragmentManager(), "imageViewerDialogFrag");
                                        }
                                    });
                                    animator.setDuration(300L);
                                    animator.setInterpolator(new AccelerateInterpolator(1.5F));
                                    animator.start();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            String imageUrl = AppConfig.imagePackUrl + imageName.replaceAll(" ", "%20");
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_default_image_circular).into(new Target() {
                @Override
                public void onPrepareLoad(Drawable drawable) {
                    imageView.setImageResource(R.drawable.ic_default_image_circular);
                    imageView.setEnabled(false);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageView.setImageBitmap(getCircularBitmap(bitmap));
                    imageView.setEnabled(true);
                    try {
                        if (enableZoom) {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(imageUrl);
                            imageView.setEnabled(true);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", 0);
                                    bundle.putStringArrayList("imagesurls", urls);
                                    bundle.putString("fromTravelogue", "");
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha",
                                            new float[]{0.3F, 1.0F});
                                    animator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationCancel(Animator animation) {}

                                        @Override
                                        public void onAnimationEnd(Animator animation) {}

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {}

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            FullscreenImageDialog viewer = new FullscreenImageDialog();
                                            viewer.setArguments(bundle);
                                            viewer.show(getSupportFragmentManager(), "imageViewerDialogFrag");
                                        }
                                    });
                                    animator.setDuration(300L);
                                    animator.setInterpolator(new AccelerateInterpolator(1.5F));
                                    animator.start();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadCircularImageFromUrl(context, imageView, imageName, localPath, enableZoom);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    loadCircularImageFromUrl(context, imageView, imageName, localPath, enableZoom);
                }
            });
        }
    }

    /**
     * Shows the cached interstitial unless the user has is_premium_ad. With no ad loaded, callback
     * gets false at once; after the ad is dismissed the cache is cleared and callback gets true.
     * If the ad fails to show, the cache is cleared and callback is not called; users with
     * is_premium_ad get no callback either.
     */
    public void showInterstitialAd(AdCallback callback) {
        if (!prefs.getBoolean("is_premium_ad", false)) {
            try {
                InterstitialAd ad = interstitialAd;
                if (ad != null) {
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Clearing the field lets loadInterstitialAd fetch the next ad, since
                            // it loads only when none is cached.
                            interstitialAd = null;
                            AdCallback adCallback = callback;
                            if (adCallback != null) {
                                adCallback.onAdFinished(true);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            super.onAdFailedToShowFullScreenContent(error);
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                    interstitialAd.show(this);
                } else {
                    callback.onAdFinished(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadCategoryImage(Context context, ImageView imageView, String imageName, String localPath,
            boolean enableZoom) {
        try {
            if (imageName.equalsIgnoreCase("contribute")) {
                localPath = AppConstants.basePath + "/category/contribution.png";
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        File file = new File(localPath);
        if (!file.exists()) {
            file = new File("file://" + localPath);
        }
        if (file.exists()) {
            if (imageName.equalsIgnoreCase("contribute")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.contribution));
            } else {
                Picasso.get().load(file).placeholder(R.drawable.ic_default_image).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setEnabled(true);
                        try {
                            if (enableZoom) {
                                ArrayList<String> urls = new ArrayList<>();
                                urls.add(AppConfig.imagePackUrl + imageName);
                                imageView.setEnabled(true);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", 0);
                                        bundle.putStringArrayList("imagesurls", urls);
                                        bundle.putString("fromTravelogue", "");
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha",
                                                new float[]{0.3F, 1.0F});
                                        animator.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationCancel(Animator animation) {}

                                            @Override
                                            public void onAnimationEnd(Animator animation) {}

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {}

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                FullscreenImageDialog viewer = new FullscreenImageDialog();
                                                viewer.setArguments(bundle);
                                                viewer.show(getSupportFragmentManager(), "imageViewerDialogFrag");
                                            }
                                        });
                                        animator.setDuration(300L);
                                        animator.setInterpolator(new AccelerateInterpolator(1.5F));
                                        animator.start();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setImageResource(R.drawable.ic_default_image);
                        imageView.setEnabled(false);
                    }
                });
            }
        } else {
            try {
                if (imageName.equalsIgnoreCase("contribute")) {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.contribution));
                } else {
                    String imageUrl = (AppConfig.imagePackUrl + imageName)
                            .replaceAll(" ", "%20");
                    Picasso.get().load(imageUrl).placeholder(R.drawable.ic_default_image).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setEnabled(true);
                            try {
                                if (enableZoom) {
                                    ArrayList<String> urls = new ArrayList<>();
                                    urls.add(imageUrl);
                                    imageView.setEnabled(true);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("position", 0);
                                            bundle.putStringArrayList("imagesurls", urls);
                                            bundle.putString("fromTravelogue", "");
                                            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha",
                                                    new float[]{0.3F, 1.0F});
                                            animator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationCancel(Animator animation) {}

                                                @Override
                                                public void onAnimationEnd(Animator animation) {}

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {}

                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    FullscreenImageDialog viewer = new FullscreenImageDialog();
                                                    viewer.setArguments(bundle);
                                                    viewer.show(getSupportFragmentManager(),
                                                            "imageViewerDialogFrag");
                                                }
                                            });
                                            animator.setDuration(300L);
                                            animator.setInterpolator(new AccelerateInterpolator(1.5F));
                                            animator.start();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            imageView.setImageResource(R.drawable.ic_default_image);
                        }
                    });
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the CrossAppApiKey, AppApiKey and AppServerKey fields from one fixed Firestore
     * document and stores them under cross_app_api_key, app_api_key and app_server_key. A missing
     * field gives null, and putString with null removes that key. Failures are ignored, leaving
     * any stored values in place.
     */
    public void fetchApiKeys() {
        GlobalApplication.getFirestore().document("/test_user_contribution/android/project_configs/api_keys").get()
                .addOnSuccessListener(new OnSuccessListener<com.google.firebase.firestore.DocumentSnapshot>() {
            @Override
            public void onSuccess(com.google.firebase.firestore.DocumentSnapshot snapshot) {
                String crossAppApiKey = (String) snapshot.get("CrossAppApiKey");
                String appApiKey = (String) snapshot.get("AppApiKey");
                String appServerKey = (String) snapshot.get("AppServerKey");
                editor.putString("cross_app_api_key", crossAppApiKey).apply();
                editor.putString("app_api_key", appApiKey).apply();
                editor.putString("app_server_key", appServerKey).apply();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {}
        });
    }

    /**
     * Sign-out dialog for anonymous users: the positive button opens showLinkAccountDialog, the
     * negative one moves on to the normal sign-out confirmation. Both need network and leave the
     * dialog open without it.
     */
    public void showGuestSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleView = new TextView(getApplicationContext());
        titleView.setText("Guest");
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleView.setTextColor(-1);
        titleView.setTextSize(20.0F);
        builder.setCancelable(true).setCustomTitle(titleView)
                .setMessage(getString(R.string.sign_out_guest_link_text))
                .setPositiveButton("Link Account!!", (dialogInterface, which) -> {
                    if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
                        dialogInterface.dismiss();
                        showLinkAccountDialog();
                    }
                })
                .setNegativeButton("Sign Out & Remove", (dialogInterface, which) -> {
                    if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
                        dialogInterface.dismiss();
                        showSignOutDialog();
                    }
                });
        // The buttons and message are looked up after show, since the dialog's views exist only
        // then; clearing the buttons' transformation method keeps their labels in the case they
        // were written in.
        Dialog dialog = builder.show();
        ((Button) dialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button) dialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Only the reviews sync needs a non-null user, because getUid() is called on it. The edubank sync
     * gets prefs, which are loaded here if not yet set.
     */
    public void startSyncServices(boolean reviews, boolean edubank) {
        FirebaseAuth instance = FirebaseAuth.getInstance();
        FirebaseUser user = instance != null ? instance.getCurrentUser() : null;
        if (edubank) {
            if (prefs == null) {
                prefs = getSharedPreferences("myPref", 0);
            }
            SyncEdubankWithFirebaseService.startSync(this, new Intent(this, SyncEdubankWithFirebaseService.class),
                    new SyncCallback() {
                @Override
                public void onSyncComplete() {}

                @Override
                public void onSyncStarted() {}

                @Override
                public void onSyncFailed() {}
            }, prefs);
        }
        if (reviews) {
            SyncReviewsWithFirebaseService.startSync(this, new Intent(this, SyncReviewsWithFirebaseService.class),
                    new SyncCallback2() {
                @Override
                public void onSyncStarted() {}

                @Override
                public void onSyncFailed() {}

                @Override
                public void onSyncComplete() {
                    AppConstants.reviewsSynced = true;
                }
            }, user.getUid());
        }
    }

    /**
     * Does nothing when FirebaseAuth.getCurrentUser() is non-null. With showDialog, it offers email sign-in,
     * guest sign-in or later, and the dialog cannot be cancelled, so one of the three must be
     * chosen. Without showDialog, sign-in starts directly with no redirect and the sync flags
     * already stored.
     */
    public void showLoginDialogIfNeeded(Intent intent, boolean showDialog, String message, String laterText,
            boolean reviews, boolean edubank) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (showDialog) {
                Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);
                ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
                ((TextView) dialog.findViewById(R.id.login_msg))
                        .setText(message == null ? getString(R.string.edubank_login_advantage_alert) : message);
                View emailLogin = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
                ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
                View guestLogin = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
                ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
                View laterView = (LinearLayout) dialog.findViewById(R.id.ll_later);
                ((TextView) dialog.findViewById(R.id.login_later))
                        .setText(laterText == null ? getString(R.string.later) : laterText);
                // Email and guest sign-in both receive the caller's redirect and sync choices
                // before the dialog closes; the later option only closes it, so no sign-in
                // happens.
                emailLogin.setOnClickListener(view -> {
                    startFirebaseSignIn(intent, reviews, edubank);
                    dialog.dismiss();
                });
                guestLogin.setOnClickListener(view -> {
                    signInAnonymously(intent, reviews, edubank);
                    dialog.dismiss();
                });
                laterView.setOnClickListener(view -> dialog.dismiss());
                dialog.setCancelable(false);
                dialog.show();
            } else {
                startFirebaseSignIn(null, syncReviews, syncEdubank);
            }
        }
    }

    /**
     * Signs out and restarts the app when there is network; without it nothing changes. The
     * preferences are reset first: login and premium flags off except is_premium_place, which is
     * turned on, the term-of-the-day notification on with select_time 7, and the interstitial
     * counters back to 0. The in-memory sync flags are cleared and the local favourites and
     * reviews deleted. One second later FirebaseAuth signs out and CheckSDCard starts with three
     * flags added to the intent.
     */
    public void signOut() {
        if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
            signingOut = false;
            // A fresh editor replaces the field's, and each write below is applied on its own
            // rather than in one batch.
            editor = prefs.edit();
            editor.putBoolean("is_firebase_login", false).apply();
            editor.putBoolean("edubank_firebase_login_dialog_shown", false).apply();
            editor.putBoolean("is_premium_all", false).apply();
            editor.putBoolean("is_premium_ad", false).apply();
            editor.putBoolean("is_premium_place", true).apply();
            editor.putBoolean("get_purchased_inapp_billing_client", false).apply();
            editor.putBoolean("show_term_of_the_day_notification", true).apply();
            editor.putBoolean("time_seted", false).apply();
            editor.putString("select_time", "7").apply();
            editor.putBoolean("firebase_edubank_synced", false).apply();
            editor.putBoolean("sp_user_account_deleted", false).apply();
            editor.putInt("nearbyInterstitial", 0).apply();
            editor.putInt("entityInterstitial", 0).apply();
            editor.putInt("detailInterstitial", 0).apply();
            editor.putInt("premiumInterstitial", 0).apply();
            editor.putInt("searchInterstitial", 0).apply();
            editor.putInt("subcatInterstitial", 0).apply();
            System.out.println("Progress check : signout clicked");
            AppConstants.edubankSynced = false;
            AppConstants.reviewsSynced = false;
            new DataManager(true).clearFavorites();
            new DataManager(true).clearReviews();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirebaseAuth.getInstance().signOut();
                    System.out.println("Splash Called : centralized : signout called");
                    Intent intent = new Intent(NavDrawerActivity.this, CheckSDCard.class);
                    intent.addFlags(67108864);
                    intent.addFlags(32768);
                    intent.addFlags(268435456);
                    startActivity(intent);
                }
            }, 1000L);
        }
    }

    /**
     * The key under which the user's favourites and reviews are kept in Firestore: the signed-in
     * user's id, or null when nobody is signed in.
     */
    public String getInAppKey() {
        return AppUtils.getUserId();
    }

    /**
     * Static entry that shows the account-deleted dialog on the given activity.
     */
    static void showUserDeletedDialog(NavDrawerActivity activity) {
        activity.showAccountDeletedDialog();
    }

    public String getInAppPurchaseInfo() {
        return InAppPurchaseStore.getPurchaseInfo();
    }

    public Bitmap makeCircleBitmap(Bitmap bitmap) {
        return getCircularBitmap(bitmap);
    }

    /**
     * Crops a bitmap to a circle on a square canvas whose side is the source width; the whole
     * source is scaled into that square, so a non-square source is stretched. Example: 200 by 300
     * gives a 200 by 200 output with centre 99.5, 99.5 and radius 100, the source squeezed
     * vertically to fit. Pixels outside the circle stay transparent, since a new ARGB_8888 bitmap
     * starts transparent.
     */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        float widthF = width;
        float heightF = height;
        path.addCircle((widthF - 1.0F) / 2.0F, (heightF - 1.0F) / 2.0F, Math.min(widthF, heightF) / 2.0F,
                Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height),
                null);
        return output;
    }

    /**
     * Asks the Play app update manager for update info and, when updateAvailability returns 2,
     * starts the update flow with type 1 and request code 666. The manager is kept in
     * appUpdateManager, and the install-state listener is registered when the info arrives and
     * again before the flow starts.
     */
    public void checkForAppUpdate() {
        Task task = (appUpdateManager = AppUpdateManagerFactory.create(this)).getAppUpdateInfo();
        InstallStateUpdatedListener installListener = state -> {
            if (state.installStatus() == 2) {
                state.bytesDownloaded();
                state.totalBytesToDownload();
            }
            state.installStatus();
        };
        task.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) updateInfo -> {
            appUpdateManager.registerListener(installListener);
            if (updateInfo.updateAvailability() == 2) {
                try {
                    appUpdateManager.registerListener(installListener);
                    appUpdateManager.startUpdateFlowForResult(updateInfo, 1, this, 666);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the drawer for the current layout: finds the drawer and navigation views, builds the
     * menu through buildMenuItems and setupDrawerList, fills the header with the user's name and
     * photo or a login prompt, and attaches an ActionBarDrawerToggle. Layouts without
     * drawer_layout get nothing beyond the cached login flag. The post-login methods call it
     * again, so each call replaces the adapter and listeners and adds one more drawer listener.
     */
    public void setupNavigationDrawer(boolean showHome) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        try {
            // prefs may not be loaded yet; the exception is printed and the cached flag keeps its
            // value.
            firebaseLoggedIn = prefs.getBoolean("is_firebase_login", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawerLayout != null) {
            // navigationView is taken to exist whenever drawer_layout does, since its header is
            // read without a check.
            headerView = navigationView.getHeaderView(0);
            expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
            ArrayList list = new ArrayList<>();
            HashMap map = new HashMap<>();
            buildMenuItems(list, map, showHome);
            setupDrawerList(list, map);
            userNameView = (TextView) headerView.findViewById(R.id.user_name);
            userImageView = (ImageView) headerView.findViewById(R.id.user_image);
            // FirebaseAuth and the cached user are refreshed here, so the header shows the account
            // current at this call.
            if ((firebaseUser = (firebaseAuth = FirebaseAuth.getInstance()).getCurrentUser()) != null) {
                String userName = AppUtils.getUserDisplayName();
                userNameView.setText(userName);
                loadUserPhoto();
            } else {
                userNameView.setText(getResources().getString(R.string.user_login_text));
                userImageView.setImageResource(R.drawable.user_default);
                userImageView.setEnabled(false);
            }
            // Header taps need the network. With no current user, the login dialog opens with both
            // syncs requested; when getCurrentUser().isAnonymous() holds, account linking is offered. Afterwards
            // drawerLayout.closeDrawers() is called only if the drawer is open.
            userNameView.setOnClickListener(view -> {
                if (AppUtils.checkNetworkToast(this, Boolean.TRUE, "")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        showLoginDialogIfNeeded(null, true, null, null, true, true);
                    } else if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
                        showLinkAccountDialog();
                    }
                    DrawerLayout layout = drawerLayout;
                    if (layout != null && layout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawers();
                    }
                }
            });
            // Opening or closing the drawer invalidates the options menu, so onPrepareOptionsMenu
            // can hide or show the search item.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View view) {
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerStateChanged(int state) {
                    super.onDrawerStateChanged(state);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    /**
     * Reads is_firebase_login and caches it in firebaseLoggedIn; needs prefs, so onCreate must
     * have run.
     */
    public boolean isFirebaseLoggedIn() {
        return firebaseLoggedIn = prefs.getBoolean("is_firebase_login", false);
    }

    /**
     * Loads one interstitial unless the user has is_premium_ad or one is already cached. Success
     * stores it and resets adLoadFailures; failure clears the field and counts the failure.
     * showInterstitialAd later shows and clears it.
     */
    public void loadInterstitialAd() {
        if (!prefs.getBoolean("is_premium_ad", false) && interstitialAd == null) {
            InterstitialAd.load(this, getResources().getString(R.string.adMobInterstitialId),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    interstitialAd = ad;
                    adLoadFailures = 0;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    interstitialAd = null;
                    System.out.println("admob onAdFailedToLoad " + error.getCode());
                    adLoadFailures++;
                }
            });
        }
    }

    public void loadMoreAppIcon(Context context, ImageView imageView, int position) {
        throw null;
    }

    /**
     * Final sign-out confirmation: the positive button signs out when there is network; cancel
     * only dismisses.
     */
    public void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleView = new TextView(getApplicationContext());
        titleView.setText("Sure to Sign Out?");
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleView.setTextColor(-1);
        titleView.setTextSize(20.0F);
        builder.setCancelable(true).setCustomTitle(titleView)
                .setMessage(getString(R.string.sign_out_dialog_text))
                .setPositiveButton("SIGN OUT & REMOVE", (dialogInterface, which) -> {
                    if (AppUtils.checkNetworkToast(this, Boolean.TRUE, null)) {
                        signingOut = false;
                        signOut();
                    }
                })
                .setNegativeButton("CANCEL", (dialogInterface, which) -> dialogInterface.dismiss());
        Dialog dialog = builder.show();
        ((Button) dialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button) dialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Runs after a successful sign-in and does nothing when FirebaseAuth.getCurrentUser() is null. It first
     * marks the login in prefs and rebuilds the drawer if one was already set up. It then writes
     * the app and profile documents in one batch and checks purchases. Last, it starts the syncs
     * chosen by syncEdubank and syncReviews, as stored by startFirebaseSignIn, signInAnonymously
     * or postLoginWithSyncFlags.
     */
    public void postFireBaseLoginWork() {
        FirebaseAuth instance = FirebaseAuth.getInstance();
        if (instance != null) {
            FirebaseUser user = instance.getCurrentUser();
            if (user != null) {
                // Same order as postLoginWorkWithDialog: true now, then overwritten by the batch
                // outcome.
                editor.putBoolean("is_firebase_login", true);
                editor.apply();
                try {
                    if (userNameView != null) {
                        setupNavigationDrawer(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppInfo appInfo = new AppInfo("80", "Russia", "com.seltavik.cg.russia", null);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                Map appData = appInfo.toMap();
                // Both documents sit under userCollection/<getUid()>, with userCollection set in
                // onCreate, so this method relies on onCreate having run.
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("app_collection").document("220"), appData);
                Map profileData = new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(),
                        String.valueOf(user.getPhotoUrl())).toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("profile").document("login_info"), profileData);
                try {
                    batch.commit().addOnCompleteListener(this,
                            task -> editor.putBoolean("is_firebase_login", task.isSuccessful()).apply());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The purchase check may finish this activity and restart at CheckSDCard while the
                // syncs below are being started.
                checkInAppBenefits(this, new BenefitIdCallback() {
                    @Override
                    public void onNoBenefit() {
                        finish();
                        System.out.println("Splash Called : post login : centralized : check inapp : postFireBaseLoginWork() : fail");
                        Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                        intent.addFlags(335544320);
                        startActivity(intent);
                    }

                    @Override
                    public void onBenefit(int benefitId) {
                        if (benefitId > 0) {
                            System.out.println("Splash Called : staticmethods.setPrefVenefits : 3625");
                            StaticMethods.setPrefBenefits(NavDrawerActivity.this, benefitId, null, () -> {
                            });
                        } else {
                            finish();
                            System.out.println("Splash Called : post login : centralized : check inapp : postFireBaseLoginWork() : success");
                            Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                            intent.addFlags(335544320);
                            startActivity(intent);
                        }
                    }
                });
                // The edubank sync receives prefs, loaded here when missing.
                if (syncEdubank) {
                    System.out.println("Logout check : sync fav");
                    if (prefs == null) {
                        prefs = getSharedPreferences("myPref", 0);
                    }
                    SyncEdubankWithFirebaseService.startSync(this, new Intent(this, SyncEdubankWithFirebaseService.class),
                            new SyncCallback() {
                        @Override
                        public void onSyncComplete() {
                            System.out.println("Logout check : sync fav : complete");
                        }

                        @Override
                        public void onSyncStarted() {}

                        @Override
                        public void onSyncFailed() {}
                    }, prefs);
                }
                if (syncReviews) {
                    System.out.println("Logout check : sync review");
                    SyncReviewsWithFirebaseService.startSync(this, new Intent(this, SyncReviewsWithFirebaseService.class),
                            new SyncCallback2() {
                        @Override
                        public void onSyncStarted() {}

                        @Override
                        public void onSyncFailed() {}

                        @Override
                        public void onSyncComplete() {
                            System.out.println("Logout check : sync review : complete");
                        }
                    }, user.getUid());
                }
            }
        }
    }

    /**
     * Variant of postFireBaseLoginWork that takes the sync choices as arguments and stores them
     * first. It rebuilds the drawer with the home entry shown, and it starts the reviews sync one
     * second later through a Handler rather than at once. That delayed task reads syncReviews when
     * it runs, so a change to the field within that second changes the outcome.
     */
    public void postFireBaseLoginWorkRecipe2(boolean edubank, boolean reviews) {
        this.syncEdubank = edubank;
        this.syncReviews = reviews;
        FirebaseAuth instance = FirebaseAuth.getInstance();
        if (instance != null) {
            FirebaseUser user = instance.getCurrentUser();
            if (user != null) {
                editor.putBoolean("is_firebase_login", true);
                editor.apply();
                try {
                    if (userNameView != null) {
                        setupNavigationDrawer(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppInfo appInfo = new AppInfo("80", "Russia", "com.seltavik.cg.russia", null);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                Map appData = appInfo.toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("app_collection").document("220"), appData);
                Map profileData = new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(),
                        String.valueOf(user.getPhotoUrl())).toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("profile").document("login_info"), profileData);
                try {
                    batch.commit().addOnCompleteListener(this,
                            task -> editor.putBoolean("is_firebase_login", task.isSuccessful()).apply());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkInAppBenefits(this, new BenefitIdCallback() {
                    @Override
                    public void onNoBenefit() {
                        finish();
                        System.out.println("Splash Called : post login : centralized : check inapp : postFireBaseLoginWorkRecipe() : fail");
                        Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                        intent.addFlags(335544320);
                        startActivity(intent);
                    }

                    @Override
                    public void onBenefit(int benefitId) {
                        if (benefitId > 0) {
                            System.out.println("Splash Called : staticmethods.setPrefVenefits : 4098");
                            StaticMethods.setPrefBenefits(NavDrawerActivity.this, benefitId, null, () -> {
                            });
                        } else {
                            finish();
                            System.out.println("Splash Called : post login : centralized : check inapp : postFireBaseLoginWorkRecipe() : success");
                            Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                            intent.addFlags(335544320);
                            startActivity(intent);
                        }
                    }
                });
                if (this.syncEdubank) {
                    if (prefs == null) {
                        prefs = getSharedPreferences("myPref", 0);
                    }
                    SyncEdubankWithFirebaseService.startSync(this, new Intent(this, SyncEdubankWithFirebaseService.class),
                            new SyncCallback() {
                        @Override
                        public void onSyncComplete() {}

                        @Override
                        public void onSyncStarted() {}

                        @Override
                        public void onSyncFailed() {}
                    }, prefs);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (syncReviews) {
                            Intent intent = new Intent(NavDrawerActivity.this, SyncReviewsWithFirebaseService.class);
                            SyncReviewsWithFirebaseService.startSync(NavDrawerActivity.this, intent, new SyncCallback2() {
                                @Override
                                public void onSyncStarted() {}

                                @Override
                                public void onSyncFailed() {}

                                @Override
                                public void onSyncComplete() {}
                            }, user.getUid());
                        }
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Records the sign-in in prefs and writes the app and profile documents under user_detail,
     * setting userCollection itself so it does not depend on onCreate. The batch result then sets
     * is_firebase_login true or false. Whether or not anyone is signed in, firebase_edubank_synced
     * is set and AppConstants.edubankSynced turned on at the end.
     */
    public void saveUserDetails() {
        FirebaseAuth instance = FirebaseAuth.getInstance();
        if (instance != null) {
            FirebaseUser user = instance.getCurrentUser();
            if (user != null) {
                editor.putBoolean("is_firebase_login", true);
                editor.apply();
                userCollection = "user_detail";
                AppInfo appInfo = new AppInfo("80", "Russia", "com.seltavik.cg.russia", null);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                Map appData = appInfo.toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("app_collection").document("220"), appData);
                Map profileData = new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(),
                        String.valueOf(user.getPhotoUrl())).toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("profile").document("login_info"), profileData);
                try {
                    batch.commit().addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            editor.putBoolean("is_firebase_login", true).apply();
                            System.out.println("onActivityResult User Detail saved Data saved ");
                        } else {
                            editor.putBoolean("is_firebase_login", false).apply();
                            System.out.println("onActivityResult Data not saved :" + task.getException());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        editor.putBoolean("firebase_edubank_synced", true).apply();
        AppConstants.edubankSynced = true;
    }

    /**
     * Stores the sync choices, then runs postFireBaseLoginWork, which reads them.
     */
    public void postLoginWithSyncFlags(boolean edubank, boolean reviews) {
        this.syncEdubank = edubank;
        this.syncReviews = reviews;
        postFireBaseLoginWork();
    }

    /**
     * Same as postFireBaseLoginWork except that the syncs come from the arguments through
     * startSyncServices and the stored flags are left untouched. The argument order is reviews
     * then edubank, the reverse of postFireBaseLoginWorkRecipe2 and postLoginWithSyncFlags.
     */
    public void postFireBaseLoginWorkEduReview(boolean reviews, boolean edubank) {
        FirebaseAuth instance = FirebaseAuth.getInstance();
        if (instance != null) {
            FirebaseUser user = instance.getCurrentUser();
            if (user != null) {
                editor.putBoolean("is_firebase_login", true);
                editor.apply();
                try {
                    if (userNameView != null) {
                        setupNavigationDrawer(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppInfo appInfo = new AppInfo("80", "Russia", "com.seltavik.cg.russia", null);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                Map appData = appInfo.toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("app_collection").document("220"), appData);
                Map profileData = new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(),
                        String.valueOf(user.getPhotoUrl())).toMap();
                batch.set(firestore.collection(userCollection).document(user.getUid()).collection("profile").document("login_info"), profileData);
                try {
                    batch.commit().addOnCompleteListener(this,
                            task -> editor.putBoolean("is_firebase_login", task.isSuccessful()).apply());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkInAppBenefits(this, new BenefitIdCallback() {
                    @Override
                    public void onNoBenefit() {
                        finish();
                        System.out.println("Splash Called : post login : centralized : check inapp : postFireBaseLoginWork(edu, review) : fail");
                        Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                        intent.addFlags(335544320);
                        startActivity(intent);
                    }

                    @Override
                    public void onBenefit(int benefitId) {
                        if (benefitId > 0) {
                            System.out.println("Splash Called : staticmethods.setPrefVenefits : 3934");
                            StaticMethods.setPrefBenefits(NavDrawerActivity.this, benefitId, null, () -> {
                            });
                        } else {
                            finish();
                            System.out.println("Splash Called : post login : centralized : check inapp : postFireBaseLoginWork(edu, review) : success");
                            Intent intent = new Intent().setClass(NavDrawerActivity.this, CheckSDCard.class);
                            intent.addFlags(335544320);
                            startActivity(intent);
                        }
                    }
                });
                startSyncServices(reviews, edubank);
            }
        }
    }

    /**
     * Request 990 is the FirebaseUI sign-in from startFirebaseSignIn: result -1 runs the
     * post-login work and then the redirect, and any other result marks the login false and resets
     * the header text. Request 712 opens UserActivity when is_facebook_login is set. Request 7150,
     * from the contribute entry, clears the contributed flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 990) {
            if (resultCode == -1) {
                System.out.println("Splash Called : activity resily : centralized");
                postFireBaseLoginWork();
                // The redirect starts right after postFireBaseLoginWork returns, even though its
                // purchase check may later finish this activity and restart the app.
                if (redirectIntent != null) {
                    System.out.println("Splash Called : activity resily : centralized");
                    startActivity(redirectIntent);
                }
            } else {
                signInStarted = false;
                editor.putBoolean("is_firebase_login", false).apply();
                TextView nameView = userNameView;
                if (nameView != null) {
                    nameView.setText(getResources().getString(R.string.user_login_text));
                }
                System.out.println("Sign in failed, requestCode = [" + requestCode + "], resultCode = [" + resultCode
                        + "], data = [" + intent + "]");
            }
        }
        if (requestCode == 712) {
            if (prefs.getBoolean("is_facebook_login", false)) {
                startActivity(new Intent(getApplicationContext(), UserActivity.class));
            }
        } else if (requestCode == 7150 && prefs.getBoolean("contributed", false)) {
            editor.putBoolean("contributed", false).apply();
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back closes it instead of leaving.
        if (navigationView == null && drawerLayout == null || !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            super.onBackPressed();
        } else {
            drawerLayout.closeDrawers();
        }
        // A stored screenWidth below 600 gets the phone slide-out animation, matching the entry
        // animation chosen in onCreate; an unset width counts as 0, so as a phone.
        if (prefs.getInt("screenWidth", 0) < 600) {
            overridePendingTransition(0, R.anim.phone_activity_push_right_out);
        }
    }

    /**
     * Rebuilds the banner for the new configuration, then calls onStart directly, which refreshes
     * the flyer and builds the banner a second time; exceptions are printed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            setupAdBanner();
            onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // prefs and the editor must be ready before anything else, since applyThemeMode and nearly
        // every other method read or write through them; prefsEditor shares this same editor.
        prefs = getSharedPreferences("myPref", 0);
        editor = prefs.edit();
        prefsEditor = editor;
        if (AppConfig.hideCategories) {
            flyerEnabled = false;
        }
        applyThemeMode(prefs);
        AppUtils.restoreAppState();
        MobileAds.initialize(this, status -> {
        });
        // When the app data is not loaded, this activity finishes and restarts at CheckSDCard
        // before currentActivity, the back stack listener or the collection names are set.
        if (AppConstants.dataLoaded == 0) {
            finish();
            System.out.println("Splash Called : isApp to restart");
            Intent intent = new Intent().setClass(this, CheckSDCard.class);
            intent.addFlags(335544320);
            startActivity(intent);
            return;
        }
        currentActivity = this;
        entityGridActivity = new EntityGridViewActivity();
        baseLanguage = prefs.getString("base_lang_selected", null);
        // A premium_user flag grants both is_premium_all and is_premium_ad.
        if (prefs.getBoolean("premium_user", false)) {
            editor.putBoolean("is_premium_all", true);
            editor.putBoolean("is_premium_ad", true);
            editor.apply();
        }
        // A stored screenWidth below 600, or none at all, counts as a phone: the phone entry
        // animation is used and requested orientation 1 set; wider screens use the tablet
        // animation and keep their orientation.
        if (prefs.getInt("screenWidth", 0) < 600) {
            overridePendingTransition(R.anim.phone_activity_push_left_in, R.anim.disappear);
            setRequestedOrientation(1);
        } else {
            overridePendingTransition(R.anim.tab_activity_push_left_in, R.anim.disappear);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        categoryTables.add("places");
        categoryTables.add("food");
        categoryTables.add("movie");
        categoryTables.add("animal");
        categoryTables.add("flora");
        categoryTables.add("language");
        categoryTables.add("Celebrity_Cells");
        categoryTables.add("route");
        contributionCollection = "user_contribution";
        userCollection = "user_detail";
    }

    /**
     * Inflates the menus switched on by the show flags, in a fixed order: navigation drawer,
     * filter, search, language. The first item of the navigation drawer menu is hidden. Returns
     * true even when nothing was inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showNavMenu) {
            getMenuInflater().inflate(R.menu.navigation_drawer, menu);
            menu.getItem(0).setVisible(false);
        }
        if (showFilterMenu) {
            getMenuInflater().inflate(R.menu.filter, menu);
        }
        if (showSearchMenu) {
            getMenuInflater().inflate(R.menu.search_button, menu);
        }
        if (showLanguageMenu) {
            getMenuInflater().inflate(R.menu.switch_lingo, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the back stack listener added in onCreate.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    /**
     * The drawer toggle gets the first chance at the item when enabled. The search button opens
     * GlobalSearchNew, the language switch shows a picker, and every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggleEnabled && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId != R.id.searchButton) {
            if (itemId == R.id.switch_lingo) {
                ArrayList languages = DataManager.getInstance().getLanguages();
                QuizListAdapter languageAdapter = new QuizListAdapter(this, languages,
                        prefs.getString("base_lang_selected", "none"));
                TextView titleView = new TextView(this);
                titleView.setText("Select Language");
                titleView.setPadding(10, 10, 10, 10);
                titleView.setGravity(Gravity.CENTER);
                titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
                titleView.setTextColor(-1);
                titleView.setTextSize(20.0F);
                new AlertDialog.Builder(this).setCancelable(true).setCustomTitle(titleView)
                        .setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent;
                        // Users with neither is_premium_all nor is_premium_language are sent to
                        // PremiumActivity instead of changing the language.
                        if (!prefs.getBoolean("is_premium_all", false)
                                && !prefs.getBoolean("is_premium_language", false)) {
                            intent = new Intent(NavDrawerActivity.this, PremiumActivity.class);
                        } else {
                            // A premium choice is saved with base_language_changed set, and its
                            // entries are inserted before any screen opens.
                            SharedPreferences.Editor languageEditor = prefs.edit();
                            languageEditor.putString("base_lang_selected", (String) languages.get(which));
                            languageEditor.putBoolean("base_language_changed", true);
                            languageEditor.apply();
                            new ArrayList<>();
                            ArrayList entries = DataManager.getInstance()
                                    .getLanguageEntries((String) languages.get(which));
                            new DataManager(true).insertLanguageEntries(entries);
                            Activity activity = NavDrawerActivity.this;
                            // What follows depends on the running screen: a language grid finishes
                            // and opens a new grid, unless detailBundle is set, in which case it
                            // returns without starting anything. Any other screen opens
                            // LanguagesDetailViewActivity with detailBundle as extras, after
                            // finishing itself first if it is a language detail screen.
                            if (activity instanceof LanguagesDetailViewActivity) {
                                activity.finish();
                            }
                            if (activity instanceof LanguagesGridViewActivity) {
                                activity.finish();
                                intent = new Intent(NavDrawerActivity.this, LanguagesGridViewActivity.class);
                                if (detailBundle != null) {
                                    return;
                                }
                            } else {
                                intent = new Intent(NavDrawerActivity.this, LanguagesDetailViewActivity.class);
                                intent.putExtras(detailBundle);
                            }
                        }
                        startActivity(intent);
                    }
                }).show();
            }
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(getApplicationContext(), GlobalSearchNew.class));
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing refreshes the flyer with false; stop_flyer defaults to true, so an unset key
        // keeps flyer refreshes on here and in the other lifecycle calls.
        if (prefs.getBoolean("stop_flyer", true)) {
            new FlyerAd(this, false).refresh();
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Brings the toggle's icon in line with the drawer state once creation is complete, only
        // when drawerToggleEnabled.
        if (drawerToggleEnabled) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search item's visibility is the opposite of the drawer's being open, so drawerLayout
        // must exist whenever showSearchMenu is true.
        if (showSearchMenu) {
            boolean drawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
            menu.findItem(R.id.searchButton).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (prefs.getBoolean("stop_flyer", true)) {
            new FlyerAd(this, flyerEnabled).refresh();
        }
    }

    /**
     * Each start restores the app state and, if the data is still not loaded, restarts the app and
     * finishes. Otherwise the flyer is refreshed and the banner built again; exceptions are
     * printed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.restoreAppState();
        if (AppConstants.dataLoaded == 0) {
            AppUtils.restartApp(this);
            finish();
            return;
        }
        try {
            if (prefs.getBoolean("stop_flyer", true)) {
                new FlyerAd(this, flyerEnabled).refresh();
            }
            setupAdBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Every user interaction refreshes the flyer, subject to stop_flyer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (prefs.getBoolean("stop_flyer", true)) {
            new FlyerAd(this, flyerEnabled).refresh();
        }
    }

    /**
     * View animation that sets a view's layout size on each frame, moving width and height
     * linearly from the start values to the end values.
     */
    public class ResizeAnimation extends Animation {
        private float endHeight;
        private float endWidth;
        private float startHeight;
        private float startWidth;
        private View view;

        public ResizeAnimation(View view, float startWidth, float startHeight, float endWidth, float endHeight) {
            this.endHeight = endHeight;
            this.endWidth = endWidth;
            this.startHeight = startHeight;
            this.startWidth = startWidth;
            this.view = view;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            float toHeight = endHeight;
            float fromHeight = startHeight;
            float toWidth = endWidth;
            float fromWidth = startWidth;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Example: a height from 100 to 300 at interpolated time 0.25 gives 200 times 0.25
            // plus 100, so 150; the int cast drops fractions, so 150.9 would become 150.
            // requestLayout makes each new size take effect.
            layoutParams.height = (int) ((toHeight - fromHeight) * interpolatedTime + fromHeight);
            layoutParams.width = (int) ((toWidth - fromWidth) * interpolatedTime + fromWidth);
            view.requestLayout();
        }
    }
}

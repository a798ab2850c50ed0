/*
 * Runs the app's startup screen. It reads shared preferences and then does its heavy work in a
 * background task: when the stored version code differs from the installed one, it resets the
 * local tables, unpacks the bundled databases and stores the new version. Back on the main thread
 * it resolves ad consent through the User Messaging Platform, checks whether a signed-in account
 * was deleted, restores purchases, and then opens the home or login screen. Shared state lives in
 * the "myPref" preferences, the launch extras and the version-code fields, which the background
 * task writes and onPostExecute reads again. initSettings must run before setupActivity, and
 * StartupTask must finish before any routing happens.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.JobIntentService;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.firebase.ui.auth.AuthUI;

import binding.SplashScreenBinding;

import callback.BenefitIdCallback;
import callback.ConsentResultCallback;

import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.notificationFcm.FcmRegistrationIntentService;
import com.seltavik.cg.russia.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import config.AppConfig;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.data.AppConstants;
import app.data.AppUtils;
import data.CountryGuideDbHelper;
import app.data.DataManager;

import app.download.ZipExtractTask;

import extract.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import media.BillingHelper;
import app.media.UserAccountUtils;

import model.CategoryItem2;

import scheduler.TermOfDayScheduler;

public class SplashScreen extends Activity {
    private SplashScreenBinding binding;
    /**
     * Integer.MIN_VALUE is the default when nothing was stored, so a fresh install never matches
     * the installed version and always takes the update branch.
     */
    private int savedVersionCode;
    private int currentVersionCode;
    private String dataPath;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Read at the start of the background work; loadData2 uses it to choose between loading the
     * existing volume data and copying user.db from the assets.
     */
    private boolean volumeLoaded;
    /**
     * Holds the launch intent's extras. Every route adds isAppFirstLaunchOrUpdate to it and
     * creates it first when the launch had no extras. onPostExecute also reads it for the
     * intentFromGcm and intent_from_termofday markers.
     */
    private Bundle extras;
    private Context context;
    private final String GCM_TAG = "GCM";
    private final String MY_APP_VERSION = "MyAppVersion";
    /**
     * Copied from extraction_fail_counter. A pending extraction is retried only while this is
     * below 3, so a value of 2 still retries and 3 stops retrying.
     */
    private int extractionCount;
    /**
     * Set to true only on the version-changed branch. It is forwarded to the next screen as
     * isAppFirstLaunchOrUpdate.
     */
    private boolean isFirstLaunchOrUpdate = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 713) {
            if (prefs.getBoolean("is_facebook_login", false)) {
                // A fresh editor is taken here because this callback can arrive before prefsEditor
                // is used again elsewhere.
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("is_facebook_login_success_on_splash", true).apply();
            }

            checkLoginAndRoute();
        }
    }

    /**
     * The deleted-account check runs only when UserAccountUtils reports a login and
     * is_firebase_login is also stored; otherwise routing goes straight to home or login.
     */
    private void checkLoginAndRoute() {
        if (UserAccountUtils.isLoggedIn() && prefs.getBoolean("is_firebase_login", false)) {
            System.out.println("HomeLoginActivity: calling callHomeFilter() isFirebaseLogin already");
            // This is a one-shot flag: it is cleared as soon as it is read, so only the first
            // launch after the in-app benefit asks the server again.
            boolean checkDeleteStatus = prefs.getBoolean("sp_check_account_delete_after_inapp_benefit", false);

            if (checkDeleteStatus) {
                prefs.edit().putBoolean("sp_check_account_delete_after_inapp_benefit",
                        false).apply();
            }
            handleUserDeleteCheck(checkDeleteStatus);
        } else {
            launchHomeOrLogin();
        }
    }

    /**
     * Anonymous users skip the deleted-account check entirely. With the flag set, the status is
     * fetched asynchronously and the result lands in onUserDeleteStatus. Without it, the cached
     * is_user_deleted_checked value decides. The early returns keep the screen from routing while
     * the deleted-account dialog is showing.
     */
    private void handleUserDeleteCheck(boolean checkDeleteStatus) {
        System.out.println("HomeLoginActivity: callHomeFilter(), checkDeleteStatus:" + checkDeleteStatus);
        if (!UserAccountUtils.isAnonymousUser()) {
            if (checkDeleteStatus) {
                System.out.println("User Delete check user Status after syn.");
                UserAccountUtils.checkDeleteStatus(this::onUserDeleteStatus);
                return;
            } else {
                System.out.println("User Delete check user Status already login");
                if (prefs.getBoolean("is_user_deleted_checked", false)) {
                    System.out.println("User Delete check IS_USER_DELETED_CHECKED is true show user delete dialog");
                    showUserDeletedDialog();
                    return;
                } else {
                    System.out.println("User Delete check IS_USER_DELETED_CHECKED is false call to home");
                }
            }
        }

        launchHomeOrLogin();
    }

    /**
     * The result is cached in is_user_deleted_checked, so later launches that skip the server
     * query still show the dialog while the account remains marked as deleted.
     */
    private void onUserDeleteStatus(boolean isUserDeleted) {
        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true, show delete user dialog");
            prefs.edit().putBoolean("is_user_deleted_checked", true).apply();
            showUserDeletedDialog();
        } else {
            System.out.println("User Delete account get status isUserDeleted is false, call to home");
            prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
            launchHomeOrLogin();
        }
    }

    /**
     * With a Firebase user whose purchases have not been fetched, routing is handed to the
     * BillingHelper callback, and both outcomes open ActivityHomeNew. With a user whose purchases
     * were already fetched, home opens at once. With no user, LoginActivity opens. NEW_TASK with
     * CLEAR_TOP, followed by finish, keeps this screen out of the back stack.
     */
    private void launchHomeOrLogin() {
        Intent intent;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (!prefs.getBoolean("get_purchased_inapp_billing_client", false)) {
                // restore purchases before opening home
                BillingHelper.checkPurchases(this, new BenefitIdCallback() {
                    @Override
                    public void onError() {
                        Intent homeIntent = new Intent(SplashScreen.this, ActivityHomeNew.class);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (extras == null) {
                            extras = new Bundle();
                        }
                        extras.putBoolean("isAppFirstLaunchOrUpdate", isFirstLaunchOrUpdate);
                        homeIntent.putExtras(extras);
                        startActivity(homeIntent);
                        finish();
                    }

                    @Override
                    public void onPurchasesLoaded(int count) {
                        // Any restored purchase, so any count of at least 1, turns on both the
                        // ad-free flag and the all-premium flag before home opens. A count of 0
                        // leaves them unchanged.
                        if (count > 0) {
                            prefsEditor.putBoolean("is_premium_ad", true).apply();
                            prefsEditor.putBoolean("is_premium_all", true).apply();
                            System.out.println("Splash Called : staticmethods.setPrefVenefits : 3625");
                        }
                        Intent homeIntent = new Intent(SplashScreen.this, ActivityHomeNew.class);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (extras == null) {
                            extras = new Bundle();
                        }
                        extras.putBoolean("isAppFirstLaunchOrUpdate", isFirstLaunchOrUpdate);
                        homeIntent.putExtras(extras);
                        startActivity(homeIntent);
                        finish();
                    }
                });
                // This return stops the code below from starting a second home screen while the
                // billing callback is still pending.
                return;
            }
            intent = new Intent(this, ActivityHomeNew.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("isAppFirstLaunchOrUpdate", isFirstLaunchOrUpdate);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A recoverable error shows the Play Services
     * dialog with request code 9000, and any other error is only logged. Either failure stops the
     * FCM registration.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Objects.requireNonNull(GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000)).show();
            } else {
                Log.i("GCM", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Enqueues FcmRegistrationIntentService under job id 1001 with an empty intent. This happens
     * only when the network is up and fcm_token_generated_new is not yet stored. Any exception is
     * swallowed so that startup continues without a token.
     */
    private void registerFcmToken() {
        try {
            //to register FCM registration token
            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(this);
            if (isNetworkAvailable && !prefs.getBoolean("fcm_token_generated_new", false)) {
                boolean checkPlayServices = checkPlayServices();
                if (checkPlayServices) {
                    Intent wiRegister = new Intent();
                    JobIntentService.enqueueWork(context,
                            FcmRegistrationIntentService.class, 1001, wiRegister);
                } else {
                    Log.i("GCM", "No valid Google Play Services APK found.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses are ignored, so the screen stays until it routes or exits the app.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Splash Called");
        // initSettings must run before setupActivity, because it creates prefs, prefsEditor and
        // context, which everything after depends on. When it has sent the launch to the SD-card
        // check instead, it has created none of them and this screen is finishing.
        initSettings();
        if (isFinishing()) {
            return;
        }
        // The layout is inflated only after the early-finish check, and StartupTask needs the
        // binding for its progress bar.
        binding = DataBindingUtil.setContentView(this,
                R.layout.splash_screen);
        setupActivity();
    }

    @Override
    protected void onStart() {
        try {
            // Exceptions here are printed rather than rethrown, so a failure in the activity
            // tracking cannot stop the screen from starting.
            AppUtils.getInstance(context).activityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(context).activityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Stored preference true, which is also the default, gives -1 so the app follows the system.
     * Otherwise the app's night-theme state picks 1 for always light or 2 for always dark, the
     * AppCompatDelegate night-mode constants.
     */
    private void applyThemeMode(SharedPreferences sharedPreferences) {
        boolean setToSystemTheme = sharedPreferences.getBoolean("is_theme_system_default", true);
        int mode = -1;
        if (!setToSystemTheme) {
            boolean nightThemeApplied = GlobalApplication.getInstance().isNightThemeApplied();
            if (!nightThemeApplied) {
                mode = 1;
            } else {
                mode = 2;
            }
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * The crash handler is installed before anything else. When AppConstants.appMode is 0, the
     * launch goes to the SD-card check and this screen finishes with prefs, prefsEditor and
     * context left unset.
     */
    private void initSettings() {
        AppUtils.installCrashHandler();
        if (AppConstants.appMode == 0) {
            AppUtils.openSdCardCheck(SplashScreen.this);
            finish();
            return;
        }
        //get preference
        this.prefs = SplashScreen.this.getSharedPreferences("myPref", MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        context = getApplicationContext();
    }

    /**
     * firebase_edubank_synced is cleared on every launch. StartupTask is started last because it
     * reads prefs, extras and extractionCount, which are set above it.
     */
    private void setupActivity() {
        prefsEditor.putBoolean("firebase_edubank_synced", false).apply();
        markFirebaseLogin();
        // A width below 600 forces portrait (orientation value 1). That includes 0, the default
        // when no width has been stored yet.
        if (prefs.getInt("screenWidth", 0) < 600) {
            setRequestedOrientation(1);
        }
        applyThemeMode(prefs);
        extras = getIntent().getExtras();
        extractionCount = prefs.getInt("extraction_fail_counter", 0);
        registerFcmToken();
        new StartupTask().execute();
    }

    /**
     * The dialog cannot be cancelled, so its OK button, which signs the user out, is the only way
     * forward.
     */
    public void showUserDeletedDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.user_account_deleted_msg)
                .setPositiveButton(R.string.ok, this::onUserDeletedOk)
                .setCancelable(false)
                .show();
    }

    private void onUserDeletedOk(DialogInterface dialog, int id) {
        signOut();
        dialog.dismiss();
    }

    /**
     * Both the completion listener and the failure listener end in logout, so local state is reset
     * even when the remote sign-out fails.
     */
    private void signOut() {
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(this, this::onSignOutSuccess)
                .addOnFailureListener(this, this::onSignOutFailure);
    }

    private void onSignOutFailure(Exception e) {
        System.out.println("User log out FAIL");
        e.printStackTrace();
        logout();
    }

    private void onSignOutSuccess(Task<Void> task) {
        System.out.println("User logged out");
        logout();
    }

    /**
     * onPreExecute shows the progress bar, the checks and data loading run in doInBackground, and
     * the consent flow and routing run in onPostExecute on the main thread.
     */
    private class StartupTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            binding.progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... processInfo) {
            return runStartupChecks(processInfo);
        }


        /**
         * Compares the stored and installed version codes. For example, stored 41 and installed 42
         * run every reset and reload step below, while equal codes only advance the progress bar
         * to 90. Both paths then look at pending zip extractions.
         */
        protected String runStartupChecks(Void[] processInfo) {
            volumeLoaded = SplashScreen.this.prefs.getBoolean("volumeLoaded", false);
            savedVersionCode = prefs.getInt(MY_APP_VERSION, Integer.MIN_VALUE);
            currentVersionCode = SplashScreen.getVersionCode(getApplicationContext());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                binding.progressBar.setProgress(5, true);
            }
            //check version code of app for new data to be loaded
            if (savedVersionCode != currentVersionCode) {
                // The update flag is raised only when the app does not run on local data.
                if (!AppConfig.useLocalData) {
                    AppConstants.updateFlag = true;
                }
                prefsEditor.putBoolean("permission_dialog_on_update", true).apply();

                // reset premium flags
                prefsEditor.putBoolean("is_premium_place", true).apply();
                prefsEditor.putBoolean("is_premium_language", true).apply();
                prefsEditor.putBoolean("is_premium_recipe", true).apply();

                // Each reset and reload step below sits in its own try block, so one failing step
                // is logged and the remaining steps still run.
                AppConstants.versionChangedFlag = true;

                //reset categories table
                try {
                    new DataManager(true).resetCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //reset items table
                try {
                    new DataManager(true).resetItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //reset benefits table
                try {
                    new DataManager(true).resetBenefits();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //reset favourites table
                try {
                    new DataManager(true).resetFavourites();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //reset reviews table
                try {
                    new DataManager(true).resetReviews();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //reset languages table
                try {
                    new DataManager(true).resetLanguages();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //copy data from assets
                boolean dataLoaded = false;
                try {
                    // The flag is set before loadData2, so the next screen is told about the
                    // update even when the asset copy throws.
                    isFirstLaunchOrUpdate = true;
                    loadData2();
                    dataLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    setupNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    setupDefaultCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    restoreLanguages();
                    scheduleAlarms();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //fall back to the first language if the selected one is not available
                try {
                    // The default "none" means no language has been chosen, and the fallback is
                    // skipped. If the chosen language is missing from the new data, the first
                    // available name replaces it. An empty list throws, and the catch below
                    // absorbs that.
                    String prefLang = prefs.getString("base_lang_selected", "none");
                    if (!prefLang.equalsIgnoreCase("none")) {
                        boolean isLanguageAvailable = DataManager.sharedInstance().isLanguageAvailable(prefLang);
                        if (!isLanguageAvailable) {
                            ArrayList<String> languageNames = DataManager.sharedInstance().getLanguageNames();
                            prefsEditor.putString("base_lang_selected", languageNames.get(0)).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The default here is null, so a user who never picked a language passes null
                    // to saveBaseLanguage.
                    final String lang = prefs.getString("base_lang_selected", null);
                    new DataManager(true).saveBaseLanguage(lang);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The version code is stored only after every reset and reload step, and only when
                // the copy from the assets worked. Otherwise the next launch repeats the whole update.
                if (dataLoaded) {
                    saveVersionCode(getApplicationContext());
                }
                // versionChange is written whether or not the data copy worked.
                prefsEditor.putBoolean("versionChange", true);
                prefsEditor.apply();
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    binding.progressBar.setProgress(90, true);
                }
            }

            //retry a failed extraction
            if (prefs.getBoolean("retry_extraction_on_splash", false)) {
                if (extractionCount < 3) {
                    new ZipExtractTask(context, prefs.getString("downloadedFilePath", "")).execute();
                }
            }

            // An extraction marked as running with no download in progress is treated as
            // interrupted: the flag is cleared and extraction starts again from the stored file.
            if (!AppUtils.isDownloadInProgress(getApplication()) && AppUtils.isExtracting(getApplication())) {
                prefsEditor.putBoolean("is_extracting", false);
                prefsEditor.apply();
                new ZipExtractTask(context, prefs.getString("downloadedFilePath", "")).execute();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                binding.progressBar.setProgress(100, true);
            }
            // The same version comparison as in the background step, read from the fields that
            // runStartupChecks filled. loadData2 also calls setupNotifications2 when it runs to
            // the end.
            if (savedVersionCode != currentVersionCode) {
                setupNotifications2();
            }

            //if on local data, load languages
            if (AppConfig.useLocalData) {
                // With local data, the language list is loaded here on the main thread for the
                // screens that follow.
                AppConstants.languageList = DataManager.sharedInstance().loadLanguageList();
            }

            System.out.println("Notification : splash :  pref: " + prefs.getBoolean("show_term_of_the_day_notification", true));
            // Scheduling is on by default and is skipped only when the user turned it off. A
            // scheduling failure is logged and does not block routing.
            if (prefs.getBoolean("show_term_of_the_day_notification", true)) {
                try {
                    new TermOfDayScheduler(SplashScreen.this).schedule();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both branches behave the same, except that a launch from a push or term-of-day
            // notification also records intent_from_termofday_preference. Consent is skipped when
            // either consent flag is stored. Otherwise it is requested only when the network is
            // up, and with no network a retry-or-exit dialog is shown.
            if (extras != null && (extras.getBoolean("intentFromGcm") || extras.getBoolean("intent_from_termofday"))) {
                prefsEditor.putBoolean("intent_from_termofday_preference", true).apply();
                boolean isContain = prefs.getBoolean("is_consent_not_required", false) || prefs.getBoolean("is_consent_asked", false);
                if (isContain) {
                    //skip GDPR
                    System.out.println("no call GDPR");
                    NavDrawerActivity.initAdsIfNeeded(SplashScreen.this);
                    checkLoginAndRoute();
                } else {
                    boolean isAvailable = AppUtils.checkNetworkToast(SplashScreen.this, false, "");
                    if (!isAvailable) {
                        showGdprNetworkError();
                    } else {
                        requestConsent();
                    }
                }
            } else {
                boolean isContain = prefs.getBoolean("is_consent_not_required", false) || prefs.getBoolean("is_consent_asked", false);
                if (isContain) {
                    //skip GDPR
                    System.out.println("no call GDPR");
                    NavDrawerActivity.initAdsIfNeeded(SplashScreen.this);
                    checkLoginAndRoute();
                } else {
                    boolean isAvailable = AppUtils.checkNetworkToast(SplashScreen.this, false, "");
                    if (!isAvailable) {
                        showGdprNetworkError();
                    } else {
                        requestConsent();
                    }
                }
            }
            // The bar is hidden once routing or the consent request has been started.
            binding.progressBar.setVisibility(View.GONE);
        }
    }


    private void requestConsent() {
        loadConsentInfo(this::onConsentResult);
    }

    /**
     * Requests a consent info update with the under-age tag off. On success the form step runs,
     * and on failure the error dialog is shown. canRequestAds is checked right away against
     * consent from an earlier session, so ads can start before the update returns.
     */
    private void loadConsentInfo(ConsentResultCallback consentResultCallback) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build(), () -> requestConsentForm(consentInformation, consentResultCallback), this::onConsentInfoFailed);

        if (consentInformation.canRequestAds()) {
            NavDrawerActivity.initAdsIfNeeded(this);
        }
    }

    /**
     * Clearing the pending flag lets a later request show the form again.
     */
    private void onConsentInfoFailed(FormError formError) {
        System.out.printf("consentInformation %s: %s%n", formError.getErrorCode(), formError.getMessage());
        consentRequestPending = false;
        int errorCode = formError.getErrorCode();
        showGdprError(errorCode);
    }

    /**
     * Error code 2 selects the network message, and any other code selects the generic one. OK
     * still routes on, so a consent failure does not block the app.
     */
    private void showGdprError(int errorCode) {
        Context context = this;
        String message = getString(errorCode == 2 ? R.string.gdpr_net_error_msg : R.string.gdpr_error_msg);
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.ok, this::onGdprErrorOk)
                .show();
    }

    private void onGdprErrorOk(DialogInterface dialog, int id) {
        dialog.dismiss();
        checkLoginAndRoute();
    }

    /**
     * Guards against loading the consent form twice. It is set in requestConsentForm and cleared
     * on errors and on each of the four handled consent statuses.
     */
    private boolean consentRequestPending;

    /**
     * A second call while a request is pending only logs. Otherwise the UMP form is loaded, shown
     * if consent requires it, and its outcome goes to onConsentInfoUpdated.
     */
    private void requestConsentForm(ConsentInformation consentInformation, ConsentResultCallback consentResultCallback) {
        if (!consentRequestPending) {
            consentRequestPending = true;
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> onConsentInfoUpdated(consentInformation, consentResultCallback, formError));
        } else {
            System.out.println("GDPR form show no call");
        }
    }

    /**
     * The result callback, and so routing, runs only when canRequestAds is true. A consent status
     * outside 0 to 3 returns without calling back.
     */
    private void onConsentInfoUpdated(ConsentInformation consentInformation, ConsentResultCallback consentResultCallback, FormError formError) {
        if (formError != null) {
            // Consent gathering failed.
            System.out.printf("consentInformation %s: %s%n", formError.getErrorCode(), formError.getMessage());
            consentRequestPending = false;
            showGdprError(formError.getErrorCode());
        } else {
            System.out.println("consentInformation loadAndShowError not null");
        }

        if (consentInformation.canRequestAds()) {
            // consent status: 0 unknown, 1 not required, 2 required, 3 obtained
            if (consentInformation.getConsentStatus() == 1) {
                System.out.println("consentInformation not required");
                consentRequestPending = false;
                // Storing either consent flag makes onPostExecute skip the consent step on later
                // launches.
                prefsEditor.putBoolean("is_consent_not_required", true).apply();
            } else if (consentInformation.getConsentStatus() == 3) {
                System.out.println("consentInformation obtained");
                consentRequestPending = false;
                prefsEditor.putBoolean("is_consent_asked", true).apply();
            } else if (consentInformation.getConsentStatus() == 2) {
                System.out.println("consentInformation required");
                consentRequestPending = false;
            } else if (consentInformation.getConsentStatus() == 0) {
                System.out.println("consentInformation unknown");
                consentRequestPending = false;
            } else {
                return;
            }
            // The value passed is not read by onConsentResult.
            consentResultCallback.onResult(1);
        }
    }

    /**
     * Starts ads if needed and then continues to the deleted-account check and routing.
     */
    private void onConsentResult(int result) {
        NavDrawerActivity.initAdsIfNeeded(this);
        checkLoginAndRoute();
    }

    /**
     * The dialog cannot be cancelled: Retry checks the network again, and Exit closes the app.
     */
    private void showGdprNetworkError() {
        Context context = this;
        new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.gdpr_net_error_msg).setPositiveButton(R.string.retry, this::onGdprRetry).setNegativeButton(R.string.exit, this::onGdprExit).show();
    }

    /**
     * If the network is up, consent is requested again; otherwise the same dialog is shown again.
     */
    private void onGdprRetry(DialogInterface dialog, int id) {
        boolean isAvailable = AppUtils.checkNetworkToast(this, false, "");
        if (isAvailable) {
            requestConsent();
        } else {
            showGdprNetworkError();
        }
        dialog.dismiss();
    }

    /**
     * The exit button finishes the activity, calls ActivityCompat.finishAffinity, and then kills this app's own process.
     */
    private void onGdprExit(DialogInterface dialog, int id) {
        dialog.dismiss();
        finish();
        ActivityCompat.finishAffinity(SplashScreen.this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Once the installed version code is stored, the next launch compares equal and skips the
     * update branch.
     */
    private void saveVersionCode(Context ctx) {
        int versionCode = getVersionCode(ctx);
        prefsEditor.putInt(MY_APP_VERSION, versionCode).apply();
    }

    /**
     * Categories read through the shared instance are written back through a fresh
     * DataManager(true).
     */
    private void refreshList() {
        ArrayList<CategoryItem2> _categoryItem2List = DataManager.sharedInstance().loadCategories();
        new DataManager(true).saveCategories(_categoryItem2List);
    }

    /**
     * Stores two fixed category keys as the defaults after an update.
     */
    private void setupDefaultCategories() {
        String cat1 = "World_Historical_Places";
        String cat2 = "Art_Lovers";
        new DataManager(true).saveDefaultCategories(cat1, cat2);
    }

    /**
     * Loads the edu bank entries, syncs them, and moves the progress bar to 80.
     */
    public void setupNotifications2() {
        List eduBanks = DataManager.sharedInstance().loadEduBank();
        new DataManager(true).syncEduBank(eduBanks);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            binding.progressBar.setProgress(80, true);
        }
    }

    /**
     * For each downloaded item, the download is started again when DataManager says it should be,
     * based on the item's id, title and file name.
     */
    public void scheduleAlarms() {
        ArrayList<CategoryItem2> downloadCategories = new DataManager(true).getDownloadedItems();
        for (int i = 0; i < downloadCategories.size(); i++) {
            boolean shouldDownload = DataManager.sharedInstance().shouldDownload(this, downloadCategories.get(i).getItemId(), downloadCategories.get(i).getTitle(), downloadCategories.get(i).getFileName());
            if (shouldDownload) {
                new DataManager(true).downloadItem(this, downloadCategories.get(i).getItemId(), downloadCategories.get(i).getTitle());
            }
        }
    }

    public void setupNotifications() {
        new DataManager(true).refreshCategories();
    }

    /**
     * Items with a null title are skipped. With local data, each item's category gets the loaded
     * language list through a new DataManager. Otherwise it gets the item's own title through the
     * shared instance.
     */
    public void restoreLanguages() {
        ArrayList<CategoryItem2> _categoryItem2List = new DataManager(true).getAllItems();
        if (AppConfig.useLocalData) {
            for (int i = 0; i < _categoryItem2List.size(); i++) {
                if (_categoryItem2List.get(i).getTitle() != null) {
                    new DataManager().updateCategoryLanguage(_categoryItem2List.get(i).getCategoryId(), AppConstants.languageList);
                }
            }
        } else {
            for (int i = 0; i < _categoryItem2List.size(); i++) {
                if (_categoryItem2List.get(i).getTitle() != null) {
                    DataManager.sharedInstance().updateCategoryLanguage(_categoryItem2List.get(i).getCategoryId(), _categoryItem2List.get(i).getTitle());
                }
            }
        }
    }

    /**
     * Only ever sets is_firebase_login to true; logout is what clears it.
     */
    private void markFirebaseLogin() {
        boolean isFirebaseNotNull = FirebaseAuth.getInstance().getCurrentUser() != null;
        if (isFirebaseNotNull) {
            prefsEditor.putBoolean("is_firebase_login", true);
            prefsEditor.apply();
        }
    }

    /**
     * Loads the existing volume data or copies user.db from the assets, and copies user.db again
     * if the file is still missing. It then prepares the databases and unpacks every production
     * and asset archive, deleting a file that already exists before extracting over it, and ends
     * with the edu bank sync. Progress moves to 35 after the production archives and to 90 after
     * the asset archives.
     */
    private void loadData2() {
        dataPath = AppConstants.filesDir;
        final AssetManager assetManager = getAssets();
        System.out.println("Tag loadData()" + dataPath);
        if (volumeLoaded) {
            new DataManager(true).loadVolumeData();
        } else {
            copyAssetToFiles("user.db");
        }

        prefsEditor.putBoolean("volumeLoaded", true);
        prefsEditor.apply();
        // This second check makes sure user.db is present even after the volume-data branch, which
        // copies nothing.
        if (!(new File(AppConstants.filesDir + "user.db").exists())) {
            copyAssetToFiles("user.db");
            prefsEditor.putBoolean("volumeLoaded", true);
            prefsEditor.apply();
        }

        new DataManager(true).prepareDatabases();

        for (int i = 0; i < AppConfig.productionDbNames.length; i++) {
            System.out.println("Production db name : " + AppConfig.productionDbNames[i]);
            InputStream fis = null;
            try {
                fis = assetManager.open(AppConfig.productionDbNames[i]);
                System.out.println("InputStream : " + fis);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The existence check always targets country_guide.db under the data directory,
            // whichever production archive is being processed.
            File file = new File(AppConstants.dataDir + "/" + "country_guide" + "/country_guide.db");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                CountryGuideDbHelper countryGuideDbHelper = new CountryGuideDbHelper(getApplication(), AppConstants.dataDir + "/" + "country_guide" + "/country_guide.db");
                SQLiteDatabase db = countryGuideDbHelper.getReadableDatabase();
                db.getPath();
                db.close();
            }
            if (!file.exists()) {
                System.out.println("production db not existed");
                ZipExtractor zipExtractor = new ZipExtractor(fis, AppConstants.dataDir + "/", AppConfig.productionDbNames[i]);
                zipExtractor.extract();
            } else {
                System.out.println("production db already existed");
                System.out.println("Production file exists");
                file.delete();
                ZipExtractor zipExtractor = new ZipExtractor(fis, AppConstants.dataDir + "/", AppConfig.productionDbNames[i]);
                zipExtractor.extract();
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            binding.progressBar.setProgress(35, true);
        }

        // "audios" has no dot, so the split returns it unchanged and the check is for
        // dataPath/audios.
        boolean audioLoaded = new File((dataPath + "/" + "audios".split("\\.")[0])).exists();
        if (audioLoaded) {
            prefsEditor.putBoolean("audio_pack_downloaded", true).apply();
        }
        for (int i = 0; i < AppConfig.assetDbNames.length; i++) {
            InputStream is = null;
            try {
                is = assetManager.open(AppConfig.assetDbNames[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The target folder is the asset name up to its first dot; for example, an asset named
            // places.zip is checked as dataPath/places.
            File f = new File(dataPath + "/" + AppConfig.assetDbNames[i].split("\\.")[0]);
            if (!f.exists()) {
                ZipExtractor zipExtractor = new ZipExtractor(is, dataPath + "/", AppConfig.assetDbNames[i]);
                zipExtractor.extract();
            } else {
                f.delete();
                ZipExtractor zipExtractor = new ZipExtractor(is, dataPath + "/", AppConfig.assetDbNames[i]);
                zipExtractor.extract();
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            binding.progressBar.setProgress(90, true);
        }
        setupNotifications2();
    }

    //copies an asset into the files directory
    private void copyAssetToFiles(String sourceFile) {
        AssetManager assetManager = getResources().getAssets();
        InputStream fis = null;
        try {
            fis = assetManager.open(sourceFile);
            OutputStream fos = new FileOutputStream(AppConstants.filesDir + sourceFile);
            copyStream(fis, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or less. The nested finally blocks make sure the
     * output is closed even when flush throws, and the input is closed after that.
     */
    private void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[1024];
        int count;

        try {
            while ((count = from.read(buffer)) > 0) {
                to.write(buffer, 0, count);
            }
        } finally {
            try {
                if (to != null)
                    to.flush();
            } finally {
                if (to != null)
                    to.close();
            }
            if (from != null) {
                from.close();
            }

        }
    }

    /**
     * Resets the login, premium and sync preferences and zeroes every interstitial counter, while
     * is_premium_place is set to true. It then clears user data and the cache. After a one-second
     * delay it signs out of Firebase and restarts at CheckSDCard with CLEAR_TASK, so no earlier
     * screen stays in the back stack.
     */
    private void logout() {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("is_firebase_login", false).apply();
        prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", false).apply();
        prefsEditor.putBoolean("is_premium_all", false).apply();
        prefsEditor.putBoolean("is_premium_ad", false).apply();
        prefsEditor.putBoolean("is_premium_place", true).apply();
        prefsEditor.putBoolean("get_purchased_inapp_billing_client", false).apply();
        prefsEditor.putBoolean("show_term_of_the_day_notification", true).apply();
        prefsEditor.putBoolean("firebase_edubank_synced", false).apply();
        prefsEditor.putBoolean("sp_user_account_deleted", false).apply();
        prefsEditor.putInt("nearbyInterstitial", 0).apply();
        prefsEditor.putInt("entityInterstitial", 0).apply();
        prefsEditor.putInt("detailInterstitial", 0).apply();
        prefsEditor.putInt("premiumInterstitial", 0).apply();
        prefsEditor.putInt("searchInterstitial", 0).apply();
        prefsEditor.putInt("subcatInterstitial", 0).apply();

        System.out.println("Progress check : signout clicked");
        AppConstants.loginFlag = false;
        AppConstants.premiumFlag = false;
        new DataManager(true).clearUserData();
        new DataManager(true).clearCache();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FirebaseAuth.getInstance().signOut();
                System.out.println("Splash Called : splash: logout called");
                Intent intent = new Intent(SplashScreen.this, CheckSDCard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /**
     * Reads this package's own version code. A missing package is turned into a RuntimeException
     * instead of returning a default value.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}

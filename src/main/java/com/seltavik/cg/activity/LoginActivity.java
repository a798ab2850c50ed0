/*
 * Runs the login screen: it binds the layout and texts, then wires four buttons that lead either
 * to a FirebaseUI email sign-in activity or to an anonymous Firebase sign-in. The FirebaseUI
 * result (request code 990) returns in onActivityResult, which stores keys read from a Firestore
 * document and, after a short delay, checks whether the account was deleted before saving the
 * profile. Saving writes an app document and a profile document in one Firestore batch, then
 * starts the sync service and posts a delayed jump to the home screen. Anonymous sign-in skips all
 * of that and goes straight to navigateToHome. The loginInProgress2 flag and the clickable state
 * of the guest and email buttons are shared by these paths, and a failed or cancelled sign-in
 * result resets them so the buttons work again.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.widget.Toast;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.service.SyncEdubankWithFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import binding.LoginActivityBinding;
import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.media.AnalyticsTracker;
import app.media.UserAccountUtils;

import config.AppConfig;

import model.AppDetails;
import model.UserProfile;

import callback.BenefitIdCallback;
import app.callback.SyncCallback;

import com.firebase.ui.auth.AuthUI;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LoginActivity extends NavDrawerActivity {

    /**
     * Name of the top-level Firestore collection; saveUserProfile sets it to "user_detail" just
     * before building document paths from it.
     */
    private String userCollection;
    /**
     * Set to this in onCreate and used as the Context for intents, network checks and navigation.
     */
    private Activity activity;
    /**
     * Extras of the launching intent, copied onto every home intent built here so they reach the
     * home screen.
     */
    private Bundle savedExtras;
    /**
     * Built only by the guest and continue handlers; the email button and the delete-status path
     * pass it on, so it is null until one of those two has run.
     */
    private Intent homeIntent;
    /**
     * Set true once a skip-dialog option passes its network check; the dialog's dismiss listener
     * brings the buttons back only while it is false.
     */
    private boolean loginSucceeded;
    boolean edubankSynced = false;
    /**
     * Refreshed from FirebaseAuth each time syncAndNavigate runs.
     */
    FirebaseUser currentUser2;
    /**
     * onSynced clears loginInProgress2 and re-enables buttons only when this is true.
     */
    boolean syncRequested = false;
    /**
     * True while a sign-in is running; onBackPressed reads it to choose between starting an
     * anonymous sign-in and showing a wait toast.
     */
    boolean loginInProgress2;

    LoginActivityBinding binding;

    /**
     * Must run before any other setup, because every later method reaches its views through
     * binding.
     */
    private void bindViews() {
        binding = (LoginActivityBinding) DataBindingUtil.setContentView(activity, com.seltavik.cg.russia.R.layout.login_activity);
    }

    /**
     * The credit line and tagline depend on AppConfig.isExpediction: one mode reads the place
     * count synchronously, the other asks for it through a callback that may fire after onCreate
     * has returned.
     */
    private void bindTexts() {
        final TextView creditText = binding.creditText;
        if (AppConfig.isExpediction) creditText.setText("by Sample Travel");
        else creditText.setText("by Sample Studio");

        final TextView mWelcomeText = binding.welcomeText;
        String welcomeText = getResources().getString(com.seltavik.cg.russia.R.string.app_name) + " - " + getResources().getString(com.seltavik.cg.russia.R.string.login_welcome_text);
        mWelcomeText.setText(welcomeText);

        final TextView taglineText = binding.taglineText;
        if (AppConfig.isExpediction) {
            DataManager dm = new DataManager();
            String tagline = app.media.AppUtils.formatDownloadCount(dm.getPlaceCount()) + " places are just a tap away!";
            taglineText.setText(tagline);
        } else {
            DataManager dm = new DataManager();
            // taglineText is final so the anonymous callback can capture it and set the text
            // whenever the count arrives.
            dm.fetchPlaceCount(new BenefitIdCallback() {
                @Override
                public void onCount(int count) {
                    String tagline = app.media.AppUtils.formatDownloadCount(count) + " places, cuisines, events, entertainment, languages, facts are just a tap away!";
                    taglineText.setText(tagline);
                }

                @Override
                public void onFallback() {
                    // When no count can be fetched, a fixed count is formatted into the same
                    // tagline instead.
                    String tagline = app.media.AppUtils.formatDownloadCount(10500) + " places, cuisines, events, entertainment, languages, facts are just a tap away!";
                    taglineText.setText(tagline);
                }
            });
        }
    }

    private void initTexts() {
        bindTexts();
    }

    /**
     * Only attaches click listeners, so it needs bindViews to have run but does not depend on the
     * order of the four calls.
     */
    private void setupViews() {

        setupGuestButton();

        setupEmailButton();

        setupSkipButton();

        setupContinueButton();

    }

    /**
     * Same steps as the guest button, except that it passes true as enableSmartLock and hides the
     * buttons with INVISIBLE, which keeps their layout space, instead of GONE.
     */
    private void setupContinueButton() {

        binding.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network a toast is shown and nothing else changes.
                if(AppUtils.checkNetworkToast(LoginActivity.this, true, null)) {
                    loginInProgress2 = true;
                    // Disabling both buttons stops a second sign-in from starting while the
                    // FirebaseUI activity is open; onActivityResult re-enables them when the
                    // result is not RESULT_OK.
                    binding.guestButton.setClickable(false);
                    binding.emailButton.setClickable(false);
                    Animation blink = AnimationUtils.loadAnimation(LoginActivity.this, com.seltavik.cg.russia.R.anim.blink);
                    view.startAnimation(blink);
                    Intent i = new Intent(activity, ActivityHomeNew.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtras(savedExtras);
                    homeIntent = i;
                    binding.skipButton.setVisibility(View.GONE);
                    startSignInFlow(i, true, true, true);
                    binding.buttonsLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Hides the buttons and offers a dialog with three options; each option passes its network
     * check, marks success and re-clicks one of the main buttons.
     */
    private void setupSkipButton() {
        binding.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View skipButton) {
                loginSucceeded = false;
                binding.buttonsLayout.setVisibility(View.INVISIBLE);

                Dialog customDialog = new Dialog(
                        new ContextThemeWrapper(LoginActivity.this, com.seltavik.cg.russia.R.style.MyCustomDialogThemeWithParentWidth)
                );
                customDialog.setContentView(com.seltavik.cg.russia.R.layout.dialog_firebase_login_skip);
                // The dismiss listener also runs after an option calls dismiss(), so it relies on
                // loginSucceeded to tell a chosen option from a plain close.
                customDialog.setOnDismissListener(dialog -> onDismissed(dialog));

                LinearLayout emailLoginLayout = (LinearLayout) customDialog.findViewById(com.seltavik.cg.russia.R.id.login_email_ll);
                LinearLayout guestLoginLayout = (LinearLayout) customDialog.findViewById(com.seltavik.cg.russia.R.id.login_guest_ll);
                LinearLayout laterLoginLayout = (LinearLayout) customDialog.findViewById(com.seltavik.cg.russia.R.id.login_later_ll);
                emailLoginLayout.setOnClickListener(v -> onOptionOneClicked(customDialog, v));
                guestLoginLayout.setOnClickListener(v -> onOptionTwoClicked(customDialog, v));
                laterLoginLayout.setOnClickListener(v -> onOptionThreeClicked(customDialog, v));
                customDialog.show();
            }

            private void onDismissed(DialogInterface dialogInterface) {
                // Closing the dialog without choosing an option leaves loginSucceeded false, so
                // the buttons are shown again.
                if(!loginSucceeded) {
                    binding.buttonsLayout.setVisibility(View.VISIBLE);
                }
            }

            private void onOptionOneClicked(Dialog customDialog, View v) {
                if(AppUtils.checkNetworkToast(getApplicationContext(), true, "")) {
                    // Set before dismiss() so the dismiss listener sees true and keeps the buttons
                    // hidden.
                    loginSucceeded = true;
                    customDialog.dismiss();
                    // Option one re-clicks the guest button, which opens FirebaseUI sign-in;
                    // options two and three both re-click the email button, which signs in
                    // anonymously.
                    binding.guestButton.performClick();
                }
            }

            private void onOptionTwoClicked(Dialog customDialog, View v) {
                if(AppUtils.checkNetworkToast(getApplicationContext(), true, "")) {
                    loginSucceeded = true;
                    customDialog.dismiss();
                    binding.emailButton.performClick();
                }
            }

            private void onOptionThreeClicked(Dialog customDialog, View v) {
                if(AppUtils.checkNetworkToast(getApplicationContext(), true, "")) {
                    loginSucceeded = true;
                    customDialog.dismiss();
                    binding.emailButton.performClick();
                }
            }
        });
    }

    /**
     * Opens the FirebaseUI sign-in with enableSmartLock false and removes the buttons with GONE.
     */
    private void setupGuestButton() {
        binding.guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.checkNetworkToast(LoginActivity.this, true, null)) {
                    loginInProgress2 = true;
                    binding.guestButton.setClickable(false);
                    binding.emailButton.setClickable(false);
                    Animation blink = AnimationUtils.loadAnimation(LoginActivity.this, com.seltavik.cg.russia.R.anim.blink);
                    view.startAnimation(blink);
                    Intent i = new Intent(activity, ActivityHomeNew.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtras(savedExtras);
                    homeIntent = i;
                    binding.skipButton.setVisibility(View.GONE);
                    startSignInFlow(i, true, true, false);
                    binding.buttonsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does not open FirebaseUI: it shows the progress overlay and signs in anonymously through
     * launchAfterSignIn.
     */
    private void setupEmailButton() {
        binding.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.checkNetworkToast(LoginActivity.this, true, null)) {
                    loginInProgress2 = true;
                    binding.progressOverlay.setVisibility(View.VISIBLE);
                    binding.skipButton.setVisibility(View.GONE);
                    launchAfterSignIn(homeIntent, false, false);
                    binding.buttonsLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * super is never called, so back never closes this screen: while idle it starts an anonymous
     * sign-in, and during a sign-in it only shows a toast.
     */
    @Override
    public void onBackPressed() {
        if (!loginInProgress2) {
            binding.emailButton.performClick();
        } else {
            AppUtils.showToastWithDuration(this, getResources().getString(com.seltavik.cg.russia.R.string.firebase_getting_detail_msg), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // getExtras() may return null when the launching intent had no extras; the value is stored
        // as is and later passed to putExtras.
        savedExtras = getIntent().getExtras();

        AppUtils.installCrashHandler();

        // With storageState 0 the storage check screen is opened and this activity finishes;
        // returning here keeps the views from being bound for an activity that is already closing.
        if (AppConstants.storageState == 0) {
            AppUtils.openSdCardCheck(activity);
            finish();
            return;
        }

        bindViews();

        initTexts();

        setupViews();

    }

    /**
     * Starts FirebaseUI with the email provider only, under request code 990, which
     * onActivityResult matches. Smart Lock is set to the inverse of enableSmartLock, so the guest
     * button (false) turns it on and the continue button (true) turns it off.
     */
    private void startSignInFlow(Intent i, boolean startSyncAndNavigate, boolean startSync, boolean enableSmartLock) {
        if(AppUtils.checkNetworkToast(activity, true, null)) {
            final List<AuthUI.IdpConfig> SUPPORTED_PROVIDERS = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder()
                            .build());

            // Any exception from building or starting the sign-in intent is printed and otherwise
            // ignored.
            try {
                startActivityForResult(
                        AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(SUPPORTED_PROVIDERS).setTosAndPrivacyPolicyUrls(
                                "http://www.company.example/terms.php",
                                "http://www.company.example/privacy.php")
                                .setIsSmartLockEnabled(!enableSmartLock)
                                .setLogo(com.seltavik.cg.russia.R.drawable.logo).setTheme(com.seltavik.cg.russia.R.style.AppTheme).build(),
                        990);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Network is down, so the buttons the caller disabled become usable again.
            binding.guestButton.setClickable(true);
            binding.emailButton.setClickable(true);
        }
    }

    /**
     * Signs in anonymously; the listener is registered with this activity, so Play services drops
     * it if the activity stops before the task completes.
     */
    private void launchAfterSignIn(Intent intent, boolean signOut, boolean isErrorRetry) {
        if(AppUtils.checkNetworkToast(activity, true, null)) {

            FirebaseAuth auth = FirebaseAuth.getInstance();

            auth.signInAnonymously()
                    .addOnCompleteListener(LoginActivity.this, completeTask -> {
                        if (completeTask.isSuccessful()) {
                            System.out.println("AnonymousLoginID : " + UserAccountUtils.getUserId());
                            System.out.println("Login Activity : fireBaseAnonymousLogin : complete listener : success");
                            AnalyticsTracker.from(LoginActivity.this).trackEvent("login", "Login type", "Guest");
                            // navigate to home
                            navigateToHome(intent);
                        } else {
                            System.out.println("Login Activity : fireBaseAnonymousLogin : complete listener : fail");
                            // A failed anonymous sign-in restores the whole button area, the skip
                            // button and clickability, and hides the overlay.
                            loginInProgress2 = false;
                            binding.progressOverlay.setVisibility(View.GONE);
                            binding.skipButton.setVisibility(View.VISIBLE);
                            binding.buttonsLayout.setVisibility(View.VISIBLE);
                            binding.guestButton.setClickable(true);
                            binding.emailButton.setClickable(true);
                        }
                    });
        } else {
            binding.guestButton.setClickable(true);
            binding.emailButton.setClickable(true);
        }
    }

    /**
     * Sync and navigation run independently: the sync service is started with a callback, and
     * navigation is posted 3000 ms later whether or not sync has finished.
     */
    private void syncAndNavigate(boolean navigate, boolean syncStorage, Intent intent) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            currentUser2 = mAuth.getCurrentUser();
        }

        if (syncStorage) {
            // prefs is loaded lazily from the private "myPref" file (mode 0 is MODE_PRIVATE) if it
            // has not been set yet.
            if (prefs == null) {
                prefs = getSharedPreferences("myPref", 0);
            }
            Intent serviceIntent = new Intent(this, SyncEdubankWithFirebaseService.class);
            SyncEdubankWithFirebaseService.start(this, serviceIntent, new SyncCallback() {
                @Override
                public void onSynced() {

                    edubankSynced = true;

                    binding.syncStatusText.setText("Edubank Synced");
                    binding.syncProgress.setVisibility(View.GONE);
                    binding.syncDoneIcon.setVisibility(View.VISIBLE);

                    // Only the build whose app name is "Amusement Parks" loads its extra data once
                    // sync is done.
                    if(getResources().getString(com.seltavik.cg.russia.R.string.app_name).equalsIgnoreCase("Amusement Parks")) {
                        DataManager dm = new DataManager(true);
                        dm.loadAmusementData();
                    }

                    if (syncRequested) {
                        loginInProgress2 = false;
                        if (intent == null) {
                            binding.guestButton.setClickable(true);
                            binding.emailButton.setClickable(true);
                        }
                    }
                    // The flag is persisted for later launches and also mirrored in AppConstants
                    // for the running process.
                    prefsEditor.putBoolean("firebase_edubank_synced", true).apply();

                    AppConstants.firebaseEdubankSynced = true;

                }

                // Errors and cancellation of the sync change no state here.
                @Override
                public void onSyncError() {
                }

                @Override
                public void onSyncCancelled() {
                }
            }, prefs);
            System.out.println("EduBank check : Action Bar Activity");
        }

        if (navigate) {
            // The Handler is created on the main thread, so DelayedNavigation runs there after the
            // 3000 ms delay.
            Handler handler = new Handler();
            Runnable r = new DelayedNavigation(this, intent);
            handler.postDelayed(r, 3000);
        }

    }

    /**
     * Anonymous users go home at once; otherwise the deleted-account state is either fetched
     * (checkIsUserDeletedFirst true) or read from the cached "is_user_deleted_checked" preference.
     * Either way, a live account ends in saveUserProfile and a deleted one ends in the deletion
     * dialog.
     */
    private void callHomeFilter2(boolean checkIsUserDeletedFirst) {
        System.out.println("HomeLoginActivity: callHomeFilter(), checkDeleteStatus:" + checkIsUserDeletedFirst);

        if (UserAccountUtils.isAnonymousUser()) {
            navigateToHome(null);
        } else if (checkIsUserDeletedFirst) {

            System.out.println("User Delete check user Status after syn.");
            // The check is asynchronous; its answer arrives in handleDeleteStatus.
            UserAccountUtils.checkDeleteStatus(isUserDeleted -> handleDeleteStatus(isUserDeleted));

        } else {
            System.out.println("User Delete check user Status already login");

            boolean IS_DELETED_CHECKED = prefs.getBoolean("is_user_deleted_checked", false);
            if (!IS_DELETED_CHECKED) {
                System.out.println("User Delete check IS_USER_DELETED_CHECKED is false call to home");
                saveUserProfile(true, true, homeIntent);
            } else {
                System.out.println("User Delete check IS_USER_DELETED_CHECKED is true show user delete dialog");
                showAccountDeletedDialog();
            }
        }
    }

    /**
     * Caches the answer in "is_user_deleted_checked" so the non-fetching branch of callHomeFilter2
     * can decide later without a network call.
     */
    private void handleDeleteStatus(boolean isUserDeleted) {

        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true, show delete user dialog");
            prefs.edit().putBoolean("is_user_deleted_checked", true).apply();
            showAccountDeletedDialog();
        } else {
            System.out.println("User Delete account get status isUserDeleted is false, call to home");
            prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
            saveUserProfile(true, true, homeIntent);
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which signs the user out.
     */
    public void showAccountDeletedDialog() {
        new AlertDialog.Builder(this)
                .setMessage(com.seltavik.cg.russia.R.string.user_account_deleted_msg)
                .setPositiveButton(com.seltavik.cg.russia.R.string.ok,
                        (dialog, which) -> onDeleteDialogOk(dialog, which)
                )
                .setCancelable(false)
                .show();
    }

    private void onDeleteDialogOk(DialogInterface dialog, int which) {
        // Both flags are cleared before signing out, so the next login checks the account again.
        prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
        prefs.edit().putBoolean("sp_check_account_delete_after_inapp_benefit", false).apply();
        signOutFirebase();
        dialog.dismiss();
    }

    /**
     * The complete listener runs whatever the outcome, so after a failed sign-out both handlers
     * run and signOut() is called from each.
     */
    private void signOutFirebase() {
        AuthUI.getInstance().signOut(this)
                .addOnCompleteListener(this, task -> onSignOutSuccess(task))
                .addOnFailureListener(this, e -> onSignOutFailure(e));
    }

    private void onSignOutFailure(Exception e) {
        System.out.println("User log out FAIL");
        e.printStackTrace();
        signOut();
    }

    private void onSignOutSuccess(Task<Void> task) {
        System.out.println("User logged out");
        signOut();
    }

    /**
     * The intent argument plays no part here; a fresh home intent is built from savedExtras.
     * saveUserDetails is posted to the main looper, so it runs only after this method has already
     * called startActivity and finish.
     */
    private void navigateToHome(Intent intent) {

        System.out.println("Login Activity : postFirebaseAnonymousLogin");
        binding.progressOverlay.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                saveUserDetails();
            }
        });
        binding.guestButton.setClickable(false);
        binding.emailButton.setClickable(false);
        Intent i = new Intent(activity, ActivityHomeNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(savedExtras);
        binding.progressOverlay.setVisibility(View.GONE);
        activity.startActivity(i);
        activity.finish();
        loginInProgress2 = false;
    }

    /**
     * Does nothing beyond showing the loading overlay when there is no signed-in user. Otherwise
     * both documents go under user_detail/{uid} in one batch, and syncAndNavigate starts at once
     * without waiting for the commit.
     */
    private void saveUserProfile(boolean syncAndNavigateNow, boolean syncStorageNow, Intent intent) {
        binding.loadingOverlay.setVisibility(View.VISIBLE);

        FirebaseAuth auth = FirebaseAuth.getInstance();

        if (auth != null) {
            FirebaseUser user = auth.getCurrentUser();

            if (user != null) {
                // User is signed in
                prefsEditor.putBoolean("is_firebase_login", true);
                prefsEditor.apply();

                userCollection = "user_detail";
                AppDetails appConfig = new AppDetails("80", "Russia", "com.seltavik.cg.russia", null);
                FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firebaseFirestore.batch();

                Map<String, Object> pojoAsMap = appConfig.toMap();
                batch.set(firebaseFirestore.collection(userCollection).document(user.getUid()).collection("app_collection").document("220"), pojoAsMap);

                // String.valueOf on a missing photo URL yields the text "null", so a user without
                // a photo is stored with photo "null".
                UserProfile userProfile = new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(), String.valueOf(user.getPhotoUrl()));
                Map<String, Object> userProfileMap = userProfile.toMap();
                batch.set(firebaseFirestore.collection(userCollection).document(user.getUid()).collection("profile").document("login_info"), userProfileMap);

                try {
                    // The commit is asynchronous and its listener is tied to this activity; an
                    // exception thrown while starting it is only printed.
                    batch.commit().addOnCompleteListener(this, task -> onUserDataSaved(task));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                syncAndNavigate(syncAndNavigateNow, syncStorageNow, intent);

            }
        }
    }

    /**
     * Records whether the batch commit succeeded, replacing the optimistic true written before the
     * commit.
     */
    private void onUserDataSaved(Task<Void> task) {
        if (task.isSuccessful()) {
            prefsEditor.putBoolean("is_firebase_login", true).apply();
            System.out.println("onActivityResult User Detail saved Data saved ");

        } else {
            prefsEditor.putBoolean("is_firebase_login", false).apply();
            System.out.println("onActivityResult Data not saved :" + task.getException());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 990) {

            // Only RESULT_OK continues the login; a cancelled or failed FirebaseUI flow restores
            // the buttons in the else branch.
            if (resultCode == RESULT_OK) {
                FirebaseFirestore rootRef = FirebaseFirestore.getInstance();
                // The key fetch runs in parallel and the delayed resumeAfterLogin below does not
                // wait for it.
                DocumentReference apiKeysCollection = rootRef.document("/test_user_contribution/android/project_configs/api_keys");
                apiKeysCollection.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // a failed fetch has no result to read
                        if (!task.isSuccessful()) {
                            return;
                        }
                        DocumentSnapshot data  = task.getResult();
                        // The three fields are cast to String, so each must hold a string value
                        // (or be missing, giving null) for the cast to succeed.
                        String crossKey = (String)data.get("CrossAppApiKey");
                        String appKey = (String)data.get("AppApiKey");
                        String appServerKey = (String)data.get("AppServerKey");

                        prefsEditor.putString("cross_app_api_key", crossKey).apply();
                        prefsEditor.putString("app_api_key", appKey).apply();
                        prefsEditor.putString("app_server_key", appServerKey).apply();
                    }
                });

                AnalyticsTracker.from(this).trackEvent("login", "Login type", "Primary");

                // resumeAfterLogin runs 100 ms later on the main thread instead of inside the
                // result callback.
                new Handler().postDelayed(() -> resumeAfterLogin(), 100);
            } else {
                loginInProgress2 = false;
                binding.skipButton.setVisibility(View.VISIBLE);
                binding.buttonsLayout.setVisibility(View.VISIBLE);
                binding.guestButton.setClickable(true);
                binding.emailButton.setClickable(true);
            }
        }
    }

    /**
     * Clears the in-progress flag, then runs the deleted-account check that leads either to saving
     * the profile or to the deletion dialog.
     */
    private void resumeAfterLogin() {
        loginInProgress2 = false;
        callHomeFilter2(true);
    }
}

/*
 * Drives the app under Robolectric from the launcher, as a user would, and checks what each
 * account, settings and purchase action leaves behind. The checks cover FirebaseAuth, Firestore,
 * the myPref preferences, the local favourites database, alarms and started intents. Every test
 * starts from a fresh install through AppHost, reaches its screen through clickDrawer, and calls
 * AppHost.settle so the main looper and background work run before the asserts. Dialogs are read
 * as the latest one Robolectric recorded, so each tap must follow the dialog it expects.
 * BillingClient.testPurchases is static and shared, which is why it is emptied after every test.
 */
package com.seltavik.cg;

import static com.seltavik.cg.AppHost.clickText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.ExternalPagesActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.MapViewDetailActivityNew;
import com.seltavik.cg.russia.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.DataManager;
import app.model.MenuItem2;

/**
 * J28-J36, J43: sign-out, account deletion, linking a guest to an email, the login prompt, settings,
 * theme, sharing, the premium purchase and the ads, each reached from the drawer as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Product id of the ad-free purchase; the Firestore purchase record is named travel_Russia_
     * followed by this id.
     */
    private static final String AD_FREE = "com.seltavik.cg.premium.adfree";

    /**
     * Runs after every test: a purchase added to the static testPurchases list would otherwise be
     * found by the next test's store queries.
     */
    @After
    public void storeHoldsNoPurchase() {
        BillingClient.testPurchases.clear();
    }

    @Test
    public void guestSignOutClearsTheUserAndReturnsToSignIn() {
        Activity home = guestHome();
        SharedPreferences prefs = prefs();
        // Seeds the interstitial counter and the sync flag with non-default values, so the asserts
        // below can show that sign-out resets them.
        prefs.edit().putInt("detailInterstitial", 3).putBoolean("firebase_edubank_synced", true).apply();
        // Adds a local favourite, term 101 in World_Historical_Places, so the last assert can show
        // that sign-out also empties the favourites database.
        new DataManager(true).addFavourite(101, "Red Square", "red_square.jpg", "World_Historical_Places", "Squares", "map_view", 1);

        clickDrawer(home, "Sign out");
        // A guest who signs out is first offered to link the account. The negative button declines
        // that offer, and the positive button of the next dialog confirms the sign-out.
        AlertDialog guest = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.sign_out_guest_link_text), shadowOf(guest).getMessage());
        guest.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Gives the confirmation dialog time to appear before it is read as the latest one.
        AppHost.settle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(1500);

        // next skips any flyer screen; follow then walks the started intents for up to 20 seconds
        // until the sign-in screen is reached.
        assertTrue(AppHost.follow(AppHost.launch(next(home, 500)), LoginActivity.class, 20000) instanceof LoginActivity);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs.getBoolean("is_firebase_login", true));
        assertFalse(prefs.getBoolean("firebase_edubank_synced", true));
        // The counter is reset to 0 rather than removed, since a missing key would read as the
        // default -1.
        assertEquals(0, prefs.getInt("detailInterstitial", -1));
        assertFalse(new DataManager(true).isFavourite(101, "World_Historical_Places"));
    }

    @Test
    public void deletingTheAccountMarksItDeletedAndSignsOut() {
        Activity home = emailHome("dora@example.org");
        // The uid is read now, because no user is signed in once the account is deleted.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Activity settings = AppHost.launch(clickDrawer(home, "Settings"));

        // Opens the account dialog; after its delete button, the deletion goes ahead on the
        // confirmation's negative button.
        settings.findViewById(R.id.account_control_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle(500);

        // The user_detail record is kept and marked with delete status 1 (a long, as Firestore
        // reads whole numbers back), while the Auth account itself is removed, so no sign-in
        // method is left for the email.
        assertEquals(1L, FirebaseFirestore.getInstance().document("user_detail/" + uid).get().getResult().get("user_account_delete_status"));
        assertTrue(FirebaseAuth.getInstance().fetchSignInMethodsForEmail("dora@example.org").getResult().getSignInMethods().isEmpty());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.user_account_delete_success_message), shadowOf(done).getMessage());
        // Only after the success message is acknowledged does the app move on to the sign-in
        // screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(1500);
        assertTrue(AppHost.follow(settings, LoginActivity.class, 20000) instanceof LoginActivity);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void linkingAGuestToAnExistingAccountMovesItsFavouritesAndReviews() throws Exception {
        // Empties everything before the account is made, since startAsGuest below resets nothing
        // itself.
        AppHost.freshInstall();
        // the account was made earlier, with a password
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInAnonymously();
        String primary = auth.getCurrentUser().getUid();
        // Linking an email credential to the anonymous user gives that account a password while
        // keeping its uid, which is the uid the later link must return to.
        auth.getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential("vera@example.org", "secret99"));
        auth.signOut();
        // Signs in as a new anonymous user, with a uid different from primary.
        Activity home = startAsGuest();
        String guest = auth.getCurrentUser().getUid();
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        // Guest documents spread over places, route and cc, both favourites and reviews, each of
        // which must move to the primary account.
        store.document(userDoc("places", guest, "favourite_collection", "places_101")).set(entity(101, "places"));
        store.document(userDoc("route", guest, "review_collection", "route_701")).set(entity(701, "route"));
        store.document(userDoc("cc", guest, "favourite_collection", "cc_801")).set(entity(801, "cc"));
        store.document(userDoc("cc", guest, "review_collection", "cc_802")).set(entity(802, "cc"));
        // the guest rated the tea with stars only, the account had reviewed it in words: the words stay
        Map<String, Object> starsOnly = entity(803, "cc");
        starsOnly.put("entity_feedback", "");
        store.document(userDoc("cc", guest, "review_collection", "cc_803")).set(starsOnly);
        Map<String, Object> words = entity(803, "cc");
        words.put("entity_feedback", "Strong and sweet");
        // Both accounts now hold a document named cc_803, so the migration meets two versions of
        // the same key.
        store.document(userDoc("cc", primary, "review_collection", "cc_803")).set(words);

        // This time the positive button of the guest sign-out dialog is pressed, which leads to
        // the link dialog instead of the sign-out.
        clickDrawer(home, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        // The name is null because the email already has an account, so the dialog must keep its
        // name field hidden and ask only for the password.
        linkDialog("vera@example.org", null, "secret99");
        // Linking to an email that already has an account signs the user into that account rather
        // than keeping the guest uid.
        assertEquals(primary, auth.getCurrentUser().getUid());
        // The data move is queued as a JobIntentService job; runJobs runs it here and must find at
        // least one.
        assertTrue(AppHost.runJobs(".MigrateAnonymousUserDataToPrimary") > 0);
        AppHost.settle(1500);

        assertEquals(101L, store.document(userDoc("places", primary, "favourite_collection", "places_101")).get().getResult().get("entity_id"));
        // Each moved document is deleted under the guest uid, so the checks come in pairs: present
        // under primary, absent under guest.
        assertFalse(store.document(userDoc("places", guest, "favourite_collection", "places_101")).get().getResult().exists());
        assertEquals("Grand", store.document(userDoc("route", primary, "review_collection", "route_701")).get().getResult().get("entity_feedback"));
        assertFalse(store.document(userDoc("route", guest, "review_collection", "route_701")).get().getResult().exists());
        // "cc 801" is the name that entity() builds from the table and the id.
        assertEquals("cc 801", store.document(userDoc("cc", primary, "favourite_collection", "cc_801")).get().getResult().get("entity_name"));
        assertFalse(store.document(userDoc("cc", guest, "favourite_collection", "cc_801")).get().getResult().exists());
        assertEquals("Grand", store.document(userDoc("cc", primary, "review_collection", "cc_802")).get().getResult().get("entity_feedback"));
        assertFalse(store.document(userDoc("cc", guest, "review_collection", "cc_802")).get().getResult().exists());
        assertEquals("Strong and sweet", store.document(userDoc("cc", primary, "review_collection", "cc_803")).get().getResult().get("entity_feedback"));
        // the migration has ended: the post-login work restarts the app
        assertEquals(CheckSDCard.class.getName(), next(home, 500).getComponent().getClassName());
    }

    @Test
    public void aGuestIsToldToLinkBeforeBuyingAndLinksANewEmail() {
        Activity home = guestHome();
        String guest = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        // The guest's entry in the item's public review list, on the same user_list path that
        // ListViewModel reads; the last assert checks that linking updates the name stored there.
        String banyaReviewer = "user_contribution/cc/entity_collection/cc_802/user_list/" + guest;
        store.document(userDoc("cc", guest, "review_collection", "cc_802")).set(entity(802, "cc"));
        store.document(banyaReviewer).set(entity(802, "cc"));
        // clickDrawer returns the intent the drawer started, and launch opens it as the premium
        // screen.
        Activity premium = AppHost.launch(clickDrawer(home, "Go Premium"));

        // A guest who taps purchase gets a message instead of the purchase flow; its positive
        // button opens the link dialog.
        premium.findViewById(R.id.iv_purchase).performClick();
        AppHost.settle(300);
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(premium.getString(R.string.premium_purchase_guest_login_msg), shadowOf(told).getMessage());
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        // A name is given because the email is new, so the dialog must show its name field.
        linkDialog("nina@example.org", "Nina", "secret99");

        // Linking a new email keeps the guest's uid and only makes the user non-anonymous, unlike
        // the link to an existing account.
        assertEquals(guest, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        Map<String, Object> profile = FirebaseFirestore.getInstance().document("user_detail/" + guest + "/profile/login_info").get().getResult().getData();
        assertEquals("nina@example.org", profile.get("user_email"));
        assertEquals("Nina", profile.get("user_name"));
        assertEquals("Nina", store.document(banyaReviewer).get().getResult().get("user_name"));
        // No purchase was made, so linking alone must not unlock premium.
        assertFalse(prefs().getBoolean("is_premium_all", false));
    }

    @Test
    public void loginPromptSignsInAndTheOwnedPurchaseIsFoundAgain() throws Exception {
        Activity home = guestHome();
        // An owned and acknowledged ad-free purchase waits in the store before anyone signs in.
        BillingClient.testPurchases.add(adFree(true));
        // the session has ended while the home screen shows
        FirebaseAuth.getInstance().signOut();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_name).performClick();
        AppHost.settle(200);
        // The tap on the header's user name, with nobody signed in, opened this prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.edubank_login_advantage_alert), ((TextView) prompt.findViewById(R.id.login_msg)).getText().toString());
        prompt.findViewById(R.id.ll_login_email).performClick();
        AppHost.settle(300);
        // The email option starts sign-in for a result, and the home screen uses request code 990
        // for it.
        IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(990, signIn.requestCode);
        // The sign-in screen is built from the started intent with the email added, and its result
        // is handed back to home as Android would hand it back.
        Activity screen = Robolectric.buildActivity(auth.AuthStandInActivity.class,
                signIn.intent.putExtra(auth.AuthStandInActivity.EXTRA_EMAIL, "lev@example.org")).setup().get();
        shadowOf(home).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHost.settle(1500);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("lev@example.org", FirebaseFirestore.getInstance().document("user_detail/" + uid + "/profile/login_info").get().getResult().get("user_email"));
        // After sign-in the store is queried and the owned purchase is found: the ad flag is set
        // and the purchase is recorded under the new uid.
        assertTrue(prefs().getBoolean("is_premium_ad", false));
        assertTrue(FirebaseFirestore.getInstance().document("user_detail/" + uid + "/inapp_details/travel_Russia_" + AD_FREE).get().getResult().exists());
        // Once sign-in completes, the app restarts from its launcher activity.
        assertEquals(CheckSDCard.class.getName(), next(home, 500).getComponent().getClassName());
    }

    @Test
    public void settingsSwitchSchedulesAndCancelsTheWordOfTheDay() throws Exception {
        Activity home = guestHome();
        // Granted before the settings screen opens, because the first tap below is expected to
        // turn the switch on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity settings = AppHost.launch(clickDrawer(home, "Settings"));
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        CompoundButton wordOfDay = settings.findViewById(R.id.switch_notification);
        assertFalse(wordOfDay.isChecked());

        // Tapping the row, not the switch itself, toggles it; after the first tap the alarm is set
        // for hour 7.
        settings.findViewById(R.id.notification_layout).performClick();
        AppHost.settle(200);
        assertTrue(wordOfDay.isChecked());
        assertEquals(7, alarmHour(shadowOf(alarms).getNextScheduledAlarm()));
        settings.findViewById(R.id.tv_time_notification).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 18:45 is shown in 12-hour form as "06:45 PM", and the alarm moves to hour 18.
        picker.updateTime(18, 45);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(200);
        assertEquals("06:45 PM", ((TextView) settings.findViewById(R.id.tv_time_notification)).getText().toString());
        assertEquals(18, alarmHour(shadowOf(alarms).getNextScheduledAlarm()));

        // A second tap turns the switch off: the preference becomes false and no alarm is left
        // scheduled.
        settings.findViewById(R.id.notification_layout).performClick();
        AppHost.settle(200);
        assertFalse(prefs().getBoolean("show_term_of_the_day_notification", true));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Reading with a default of true shows that the flyer row really wrote false.
        settings.findViewById(R.id.flyer_layout).performClick();
        assertFalse(prefs().getBoolean("stop_flyer", true));
        settings.findViewById(R.id.faq_layout).performClick();
        Activity faq = AppHost.launch(AppHost.nextStarted(settings, 500));
        assertTrue(faq instanceof ExternalPagesActivity);
        // The FAQ screen loads its page from the app's assets, and opening the asset fails if the
        // file is not packaged.
        assertEquals("file:///android_asset/faq.html", shadowOf((android.webkit.WebView) faq.findViewById(R.id.webviewhelp)).getLastLoadedUrl());
        faq.getAssets().open("faq.html").close();
    }

    @Test
    public void themeChoiceIsApplied() {
        Activity home = guestHome();
        clickDrawer(home, "Theme");
        // The theme sheet is a DialogFragment found by its tag; its options are views on its
        // dialog.
        Dialog sheet = ((DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("exampleBottomSheetTheme")).getDialog();

        // Each option sets the night mode at once; dark is also saved under the SYSTEMDEFAULT key,
        // and system default sets its own flag.
        sheet.findViewById(R.id.theme_dark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("DARKMODE", prefs().getString("SYSTEMDEFAULT", null));
        sheet.findViewById(R.id.theme_lite).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        sheet.findViewById(R.id.theme_system_default).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertTrue(prefs().getBoolean("is_theme_system_default", false));
    }

    @Test
    public void drawerSharesRatesMailsAndShowsMoreApps() {
        Activity home = guestHome();
        // Share and send feedback start a chooser, so the real intent sits in EXTRA_INTENT; rate
        // and more apps start view intents that are read through getDataString.
        Intent share = clickDrawer(home, "Share the app").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.seltavik.cg.russia", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.seltavik.cg.russia", clickDrawer(home, "Rate the app").getDataString());
        Intent mail = clickDrawer(home, "Send feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@appmaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", clickDrawer(home, "More apps").getDataString());
        // Get in touch opens a bottom sheet instead of a screen, so only its fragment is looked
        // for.
        clickDrawer(home, "Get in touch");
        assertNotNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet"));
    }

    @Test
    public void aFreeUsersPurchaseAttemptLeavesTheAppUnpaid() {
        // testPurchases is empty here, so neither the purchase attempt nor the restore has
        // anything to find.
        Activity premium = AppHost.launch(clickDrawer(emailHome("bob@example.org"), "Go Premium"));
        assertEquals("$2.99", ((TextView) premium.findViewById(R.id.price)).getText().toString());

        premium.findViewById(R.id.iv_purchase).performClick();
        AppHost.settle(2000);
        premium.findViewById(R.id.restore_layout).performClick();
        AppHost.settle(2000);
        assertEquals(premium.getString(R.string.inapp_no_purchase_to_restore_msg), ShadowToast.getTextOfLatestToast());

        assertFalse(prefs().getBoolean("is_premium_ad", false));
        assertFalse(prefs().getBoolean("is_premium_all", false));
        // The premium screen stays open because no purchase completed.
        assertFalse(premium.isFinishing());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The user's inapp_details collection holds no record at all.
        assertFalse(FirebaseFirestore.getInstance().collection("user_detail/" + uid + "/inapp_details").get().getResult().iterator().hasNext());
    }

    @Test
    public void aTestPaidPurchaseUnlocksPremium() throws Exception {
        Activity premium = AppHost.launch(clickDrawer(emailHome("pam@example.org"), "Go Premium"));
        // acknowledged is false here, unlike the owned purchase in the login test.
        BillingClient.testPurchases.add(adFree(false));

        premium.findViewById(R.id.iv_purchase).performClick();
        AppHost.settle(2000);

        // The ad-free product sets all four premium flags, not only the ads one.
        for (String key : new String[]{"is_premium_ad", "is_premium_all", "is_premium_language", "is_premium_recipe"}) {
            assertTrue(key, prefs().getBoolean(key, false));
        }
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(AD_FREE, FirebaseFirestore.getInstance().document("user_detail/" + uid + "/inapp_details/travel_Russia_" + AD_FREE)
                .get().getResult().get("product_id"));
        // The premium screen restarts the app with isAppLaunchAfterInapp; the new home screen
        // shows no ad and no Go Premium entry.
        Intent restart = AppHost.nextStarted(premium, 500);
        assertTrue(restart.getBooleanExtra("isAppLaunchAfterInapp", false));
        Activity home = AppHost.follow(AppHost.launch(restart), ActivityHomeNew.class, 20000);
        assertEquals(View.GONE, home.findViewById(R.id.adViewLayout).getVisibility());
        assertNull(drawerEntry(home, "Go Premium"));
    }

    @Test
    public void interstitialCountersOfferPremiumOnTheFifthBackButNotToPremiumUsers() {
        Activity home = guestHome();
        // 4 plus the back press below makes five, which shows the premium offer and resets the
        // counter to 0.
        prefs().edit().putInt("detailInterstitial", 4).apply();
        Activity detail = AppHost.launch(placeDetail());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.adViewLayout).getVisibility());
        detail.onBackPressed();
        AppHost.settle(200);
        assertEquals(detail.getString(R.string.inapp_dialog_msg_on_interstitial), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, prefs().getInt("detailInterstitial", -1));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();

        // a sub-category screen: the fifth back press, after a search was cleared, leaves it
        prefs().edit().putInt("subcatInterstitial", 3).apply();
        Activity movies = AppHost.launch(clickDrawer(home, "Movies"));
        ((SearchView) movies.findViewById(R.id.searchView)).setQuery("Com", false);
        movies.onBackPressed();
        movies.onBackPressed();
        AppHost.settle(200);
        assertTrue(movies.isFinishing());

        // The same counter value as before, but is_premium_ad is set, so the ad row is hidden and
        // the back press must show no new offer.
        prefs().edit().putInt("detailInterstitial", 4).putBoolean("is_premium_ad", true).apply();
        Activity premiumDetail = AppHost.launch(placeDetail());
        assertEquals(View.GONE, premiumDetail.findViewById(R.id.adViewLayout).getVisibility());
        premiumDetail.onBackPressed();
        AppHost.settle(200);
        // assertSame with the earlier offer shows that no newer dialog was created.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(premiumDetail.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static SharedPreferences prefs() {
        // The app's myPref preferences, opened in private mode (0).
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0);
    }

    /**
     * A fresh install, then into the app as a guest.
     */
    private static Activity guestHome() {
        AppHost.freshInstall();
        return startAsGuest();
    }

    /** From the launcher to the home screen, choosing "Continue as guest" on the sign-in screen. */
    private static Activity startAsGuest() {
        // CheckSDCard is where the launch begins, and the chain of started screens is followed to
        // the sign-in screen.
        Activity login = AppHost.follow(AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class)), LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        return AppHost.follow(login, ActivityHomeNew.class, 10000);
    }

    /** From the launcher to the home screen, signing the email in on the sign-in stand-in. */
    private static Activity emailHome(String email) {
        AppHost.freshInstall();
        Activity login = AppHost.follow(AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class)), LoginActivity.class, 20000);
        AppHost.signInWithEmail(login, email);
        return AppHost.follow(login, ActivityHomeNew.class, 10000);
    }

    /** Fills the "link your account" dialog: the email first, then name (new accounts) and password. */
    private static void linkDialog(String email, String name, String password) {
        // The link dialog must be the latest dialog shown when this is called.
        Dialog link = ShadowDialog.getLatestDialog();
        ((TextView) link.findViewById(R.id.edit_email)).setText(email);
        // The first OK checks the email; the dialog then shows the name field only when the email
        // has no account yet.
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(300);
        assertEquals(name == null ? View.GONE : View.VISIBLE, link.findViewById(R.id.ll_name).getVisibility());
        if (name != null) {
            ((TextView) link.findViewById(R.id.edit_name)).setText(name);
        }
        ((TextView) link.findViewById(R.id.edit_password)).setText(password);
        // The second OK links using the password, together with the name for a new account.
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(1500);
    }

    private static String userDoc(String collection, String uid, String sub, String id) {
        // e.g. ("cc", uid, "review_collection", "cc_802") gives
        // user_contribution/cc/user_collection/{uid}/review_collection/cc_802.
        return "user_contribution/" + collection + "/user_collection/" + uid + "/" + sub + "/" + id;
    }

    private static Map<String, Object> entity(int id, String table) {
        // The rating of 4.0 and the feedback "Grand" are what the migration asserts read back.
        Map<String, Object> fields = new HashMap<>();
        fields.put("entity_id", id);
        fields.put("entity_tableName", table);
        fields.put("entity_name", table + " " + id);
        fields.put("entity_rating", 4.0);
        fields.put("entity_feedback", "Grand");
        return fields;
    }

    private static Purchase adFree(boolean acknowledged) throws Exception {
        // A Purchase is built from its JSON and a signature; the two calls differ only in the
        // acknowledged field.
        return new Purchase("{\"orderId\":\"GPA.0001\",\"productId\":\"" + AD_FREE + "\",\"purchaseTime\":1700000000000,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    private static Intent placeDetail() {
        // The detail screen of the same place the sign-out test adds as a favourite: term 101 in
        // World_Historical_Places.
        return new Intent(RuntimeEnvironment.getApplication(), MapViewDetailActivityNew.class)
                .putExtra("table_name", "World_Historical_Places").putExtra("catName", "World Historical Places")
                .putExtra("detail_view_type", "map_view").putExtra("selected_subcat", "Squares").putExtra("term_id", 101);
    }

    private static int alarmHour(ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        // Takes the hour of the trigger time in the local time zone, e.g. 18 for an alarm at
        // 18:45.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at.get(Calendar.HOUR_OF_DAY);
    }

    private static Integer drawerEntry(Activity activity, String title) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        // Only the top-level groups are searched; the result is the group index, or null when no
        // title matches, as after a purchase removes Go Premium.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (title.equals(((MenuItem2) adapter.getGroup(g)).title)) {
                return g;
            }
        }
        return null;
    }

    /** Taps the drawer entry with this title; returns the Intent it started, or null. */
    private static Intent clickDrawer(Activity activity, String title) {
        Integer g = drawerEntry(activity, title);
        assertNotNull("no drawer entry " + title, g);
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // Clicks the group as a real tap on the list would, passing its group view, its flat
        // position and the group index as id.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(g, false, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
        AppHost.settle(200);
        // A timeout of 0 checks once, after the settle; entries that open sheets or dialogs give
        // null.
        return next(activity, 0);
    }

    /** The next screen the activity started, past the home screen's flyers. */
    private static Intent next(Activity activity, long timeoutMillis) {
        Intent started;
        // Flyer screens that the home screen starts on its own are skipped, each wait lasting up
        // to the timeout; the loop ends at the first other intent or at null.
        do {
            started = AppHost.nextStarted(activity, timeoutMillis);
        } while (started != null && started.getComponent() != null && started.getComponent().getClassName().endsWith("FlyerActivity"));
        return started;
    }
}

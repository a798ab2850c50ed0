/*
 * Robolectric tests that start the app from its CheckSDCard launcher, follow the screens it opens
 * to the sign-in screen, and then check what is shown, stored or scheduled. The private helpers
 * build on each other: login() runs AppHost.freshInstall() and start(), start() follows the
 * launched screen until a LoginActivity is reached, and guestHome() taps the guest button there
 * and follows on to ActivityHomeNew. Most tests begin from one of these helpers, then read results
 * through FirebaseAuth, FirebaseFirestore and Robolectric shadows of the alarm manager, started
 * intents and alert dialogs.
 */
package com.seltavik.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.ListViewDetailActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.SplashScreen;
import com.seltavik.cg.russia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import app.data.AppConstants;
import app.data.DataManager;
import app.model.MenuItem2;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Passes 20000 as AppHost.follow's limit for the whole chain of screens opened from the
     * launched one, and returns the LoginActivity it reaches.
     */
    private static Activity start(Intent launch) {
        Activity first = AppHost.launch(launch);
        return AppHost.follow(first, LoginActivity.class, 20000);
    }

    /**
     * Every test built on this helper begins with AppHost.freshInstall() before the launcher
     * screen starts.
     */
    private static Activity login() {
        AppHost.freshInstall();
        return start(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
    }

    /**
     * The settle after the click comes before following, so the guest sign-in has run by the time
     * the chain toward the home screen is followed.
     */
    private static Activity guestHome() {
        Activity login = login();
        login.findViewById(R.id.button_guest_login).performClick();
        AppHost.settle(500);
        return AppHost.follow(login, ActivityHomeNew.class, 5000);
    }

    /**
     * Reads the name in the grid's first child view, so it gives the card at the top as laid out
     * at call time; an empty grid makes getChildAt(0) null and this throws.
     */
    private static String firstCard(Activity home) {
        RecyclerView grid = home.findViewById(R.id.home_recycler_view);
        return ((TextView) grid.getChildAt(0).findViewById(R.id.entity_name)).getText().toString();
    }

    /**
     * System.err is swapped for a buffer during the first launch; the finally restores it even if
     * login() throws, so later output still reaches the real stream.
     */
    @Test
    public void firstLaunchInstallsSampleAndAsksToSignIn() {
        // the resets of a version change find nothing to reset on a first launch, quietly
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream before = System.err;
        System.setErr(new PrintStream(err, true));
        Activity login;
        try {
            login = login();
        } finally {
            System.setErr(before);
        }
        // The captured text is the failure message, so a failing run shows what was printed.
        assertFalse(err.toString(), err.toString().contains("SQLiteCantOpenDatabaseException"));
        assertTrue(login instanceof LoginActivity);
        assertTrue(new File(AppConstants.dataDir + "/country_guide/country_guide.db").exists());
        assertTrue(new File(AppConstants.filesDir + "user.db").exists());
        assertTrue(AppHost.describe(login).contains("48 places"));
        // the term of the day is scheduled
        Context app = RuntimeEnvironment.getApplication();
        // peekNextScheduledAlarm gives null when nothing is scheduled, so this fails if the first
        // launch set no alarm.
        assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void guestReachesHomeWithSampleCategoriesSortedAsChosen() {
        Activity home = guestHome();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        String shown = AppHost.describe(home);
        assertTrue(shown, shown.contains("World Historical Places") && shown.contains("Movies"));
        // The starting order puts World Historical Places first; alphabetical sorting moves
        // Animals to the top, and popularity sorting brings back the first order, each read after
        // a settle of 300.
        assertEquals("World Historical Places", firstCard(home));
        home.findViewById(R.id.alphabet_sorting_layout).performClick();
        AppHost.settle(300);
        assertEquals("Animals", firstCard(home));
        home.findViewById(R.id.popularity_sorting_layout).performClick();
        AppHost.settle(300);
        assertEquals("World Historical Places", firstCard(home));
    }

    @Test
    public void emailSignInWritesProfileAndReachesHome() {
        Activity login = login();
        AppHost.signInWithEmail(login, "anna@example.org");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("anna@example.org", user.getEmail());
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        // The profile sits at user_detail/<uid>/profile/login_info, and the app entry at
        // user_detail/<uid>/app_collection/220.
        Map<String, Object> profile = store.document("user_detail/" + user.getUid() + "/profile/login_info").get().getResult().getData();
        assertEquals("anna@example.org", profile.get("user_email"));
        assertEquals("Russia", store.document("user_detail/" + user.getUid() + "/app_collection/220").get().getResult().get("app_name"));
        Activity home = AppHost.follow(login, ActivityHomeNew.class, 8000);
        assertTrue(home instanceof ActivityHomeNew);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        Activity home = guestHome();
        // Clears the intents queued on the way to the home screen, so clickDrawer's
        // getNextStartedActivity returns the one the drawer click started.
        shadowOf(home).clearNextStartedActivities();
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // Each pair is a drawer tag and the short class name of the screen its click must start.
        String[][] expected = {{"movie", "SubCatGridViewActivity"}, {"animal", "SubCatGridViewActivity"},
                {"Celebrity_Cells", "SubCatGridViewActivity"}, {"cc", "SubCatGridViewActivity"},
                {"food", "SubCatGridViewActivity"}, {"route", "SubCatGridViewActivity"}, {"Facts", "FactsActivity"}, {"Outlook", "OutlookActivity"},
                {"Events", "HistoricalEventsActivity"}, {"News", "NewsActivityNew"}, {"eduBank", "ActivityHomeNew"},
                {"reviews", "UserActivity"}, {"search", "GlobalSearchNew"}, {"go_premium", "PremiumActivity"},
                {"setting", "SettingsContactUsActivity"}};
        for (String[] entry : expected) {
            Intent opened = clickDrawer(home, drawer, entry[0]);
            // The regex strips everything up to the last dot, so a component like
            // a.b.FactsActivity compares as FactsActivity; the tag is the failure message.
            assertEquals(entry[0], entry[1], opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            if (entry[1].equals("SubCatGridViewActivity")) {
                assertEquals(entry[0], opened.getStringExtra("table_name"));
            }
            if (entry[0].equals("Events")) {
                // Calendar.MONTH counts from zero, so March gives 2 and the expected month extra
                // is 3.
                assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, opened.getIntExtra("month", 0));
            }
        }
        // a place category under "Places", and the EduBank, which a fresh guest has empty
        clickDrawer(home, drawer, "Places");
        // The Places group is clicked first so that its child has a flat position; this then
        // clicks the group's first child, index 0.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
                groupOf(drawer, "Places"), 0)), 0);
        Intent place = shadowOf(home).getNextStartedActivity();
        // The expected table name comes from DataManager's first place category.
        assertEquals(DataManager.getInstance().getPlaceCategories().get(0).getTableName(), place.getStringExtra("table_name"));
        Activity edubank = AppHost.launch(clickDrawer(home, drawer, "eduBank"));
        // A fresh guest's EduBank grid must hold zero items.
        assertEquals(0, ((RecyclerView) edubank.findViewById(R.id.home_recycler_view)).getAdapter().getItemCount());
    }

    /**
     * Searches the groups in order for a MenuItem2 with this tag; a missing tag fails the test
     * with an AssertionError naming it.
     */
    private static int groupOf(ExpandableListView drawer, String tag) {
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if (tag.equals(((MenuItem2) drawer.getExpandableListAdapter().getGroup(i)).tag)) {
                return i;
            }
        }
        throw new AssertionError("no drawer entry " + tag);
    }

    /**
     * Clicks the group header at its flat position, settles, then takes the next intent started
     * from the screen, falling back to the application's queue when the start went through the
     * application; it returns null if neither holds one.
     */
    private static Intent clickDrawer(Activity home, ExpandableListView drawer, String tag) {
        drawer.performItemClick(null, drawer.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(groupOf(drawer, tag))), 0);
        AppHost.settle(100);
        Intent next = shadowOf(home).getNextStartedActivity();
        return next != null ? next : shadowOf(home.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushNotificationOpensItsItem() {
        // The guest path runs first, so the push arrives at an app already signed in as a guest.
        guestHome();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class).putExtra("intentFromGcm", true)
                .putExtra("term_id", "401").putExtra("table_name", "movie").putExtra("detail_view_type", "list_view");
        // The push extras name term 401 of the movie table in a list view, and the detail screen
        // reached must show The Frozen Ferry.
        Activity detail = AppHost.follow(AppHost.launch(push), ListViewDetailActivity.class, 8000);
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("The Frozen Ferry"));
    }

    @Test
    public void deletedAccountIsStoppedWithDialog() {
        AppHost.freshInstall();
        // The account is made directly on FirebaseAuth, marked deleted with status 1 under
        // user_detail/<uid>, then signed out so the app's sign-in meets it fresh.
        String uid = FirebaseAuth.getInstance().signInWithEmail("olga@example.org").getResult().getUser().getUid();
        FirebaseFirestore.getInstance().collection("user_detail").document(uid)
                .set(Collections.singletonMap("user_account_delete_status", 1));
        FirebaseAuth.getInstance().signOut();
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        AppHost.signInWithEmail(login, "olga@example.org");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.user_account_deleted_msg), shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button and settling for 1500 must leave no signed-in
        // user.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(1500);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // signed in on a start whose splash asks the server, as after an in-app benefit
        FirebaseAuth.getInstance().signInWithEmail("olga@example.org");
        // This flag in myPref makes the splash ask the server about deletion on its next start.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_check_account_delete_after_inapp_benefit", true).apply();
        AppHost.follow(AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class)), SplashScreen.class, 8000);
        AppHost.settle(3000);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // assertNotSame proves a second dialog was shown, rather than the first still being the
        // latest.
        assertNotSame(dialog, again);
        assertEquals(login.getString(R.string.user_account_deleted_msg), shadowOf(again).getMessage().toString());
    }

    @Test
    public void aSplashRestoredInANewProcessGoesToTheStorageCheckFirst() {
        AppHost.freshInstall();
        // a new process: the launcher's storage check has not run
        AppConstants.appMode = 0;
        AppConstants.sdCardState = 0;
        Activity splash = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        assertTrue(splash.isFinishing());
        assertEquals(CheckSDCard.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the storage check it opens sets the mode again
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
    }
}

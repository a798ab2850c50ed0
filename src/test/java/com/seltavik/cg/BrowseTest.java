/*
 * Robolectric tests that walk the app's screens as a user would and check what each screen shows
 * and what it starts. Every test begins at signedInHome, which makes a fresh install, launches the
 * first screen and signs in as a guest. From there open taps a grid card by its visible name,
 * checks which activity was started and launches it, so screens chain one from the next. Before
 * each test a new PackServer is started and AppConfig.imagePackUrl is pointed at it, so item
 * images not on the device are fetched from it. Static config and process-wide flags are reset
 * around every test because all tests run in one JVM.
 */
package com.seltavik.cg;

import static com.seltavik.cg.AppHost.clickText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.EntityGridViewActivity;
import com.seltavik.cg.activity.ListViewDetailActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.MapViewDetailActivityNew;
import com.seltavik.cg.activity.SubCatGridViewActivity;
import com.seltavik.cg.activity.UserFeedbackActivity;
import com.seltavik.cg.helper.TouchImageView;
import com.seltavik.cg.russia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AppConstants;
import app.data.DataManager;
import config.AppConfig;
import packs.PackServer;

/**
 * Browsing as a user does: home → category → sub-category grid → entity grid → item detail, the
 * favourites kept on the detail screen and listed in the EduBank, and the full-screen image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BrowseTest {

    /**
     * Keeps the configured image URL so stopBucket can put it back after startBucket replaces it
     * for one test.
     */
    private static final String BUCKET = AppConfig.imagePackUrl;
    /**
     * Created in startBucket and stopped in stopBucket, so each test gets its own server and its
     * own set of added files.
     */
    private PackServer bucket;

    /**
     * The process state is reset before the server starts, so flags left by an earlier test cannot
     * change what this test's first screens do.
     */
    @Before
    public void startBucket() throws IOException {
        freshProcess();
        // the media bucket the item images come from when they are not on the device
        bucket = new PackServer(new byte[16]);
        // From here on, images the app loads by URL are requested from this server, which serves
        // the files a test adds with addBucketFile.
        AppConfig.imagePackUrl = bucket.bucketUrl();
    }

    /**
     * Undoes startBucket and any config a test changed, in that order, before the next test or
     * class reuses the JVM.
     */
    @After
    public void stopBucket() {
        AppConfig.imagePackUrl = BUCKET;
        // One test turns search on; without this reset every later test would run as a search
        // build.
        AppConfig.searchEnabled = false;
        bucket.stop();
        // Also run after the test, so flags this test changed do not reach whatever runs next in
        // the same JVM.
        freshProcess();
    }

    /** The process-wide state a new app process starts with (the tests share one JVM). */
    private static void freshProcess() {
        // The first test expects the image-pack dialog on the first category opened and not on the
        // second, so these flags must hold their new-process values at the start of every test.
        AppConstants.showInappOnLaunch = true;
        AppConstants.canRequestPermission = true;
        // FileProvider keeps each authority's roots, which lie in the test's own directories
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Movies lists three sub-categories with a New badge on Comedy only, and shows the dialog
     * tagged showInappDialog; opening Movies again from the same home shows no dialog.
     */
    @Test
    public void categoryShowsItsSubcategoriesAndOffersTheImagePacksOnce() {
        Activity home = signedInHome();
        Activity movies = open(home, R.id.home_recycler_view, "Movies", SubCatGridViewActivity.class);
        assertEquals(Arrays.asList("Animation", "Comedy", "Drama"), names(movies));
        assertEquals("New", badge(movies, "Comedy"));
        assertNull(badge(movies, "Drama"));
        // The dialog is looked up in the platform fragment manager, not the support one used for
        // the image viewer later.
        assertNotNull(movies.getFragmentManager().findFragmentByTag("showInappDialog"));

        Activity again = open(home, R.id.home_recycler_view, "Movies", SubCatGridViewActivity.class);
        assertNull(again.getFragmentManager().findFragmentByTag("showInappDialog"));
    }

    @Test
    public void subcategorySearchNarrowsTheGridInASearchBuild() {
        // Set before signedInHome so every screen created in this test is built with search on.
        AppConfig.searchEnabled = true;
        Activity home = signedInHome();
        Activity places = open(home, R.id.home_recycler_view, "World Historical Places", SubCatGridViewActivity.class);
        assertEquals(Arrays.asList("Cathedrals", "Fortresses", "Squares"), names(places));

        ((androidx.appcompat.widget.SearchView) places.findViewById(R.id.searchView)).setQuery("fort", false);
        // Lets the filtered list reach the adapter before names reads the cards.
        AppHost.settle(300);
        assertEquals(Arrays.asList("Fortresses"), names(places));
    }

    @Test
    public void entityGridSortsBothWaysSearchesAndEndsWithTheAddTile() {
        Activity mammals = open(open(signedInHome(), R.id.home_recycler_view, "Animals", SubCatGridViewActivity.class),
                R.id.my_recycler_view, "Mammals", EntityGridViewActivity.class);
        // The first order is popularity, not alphabetical: Brown Bear comes before Baikal Seal.
        // The Add tile stays last in every order and after filtering.
        assertEquals(Arrays.asList("Amur Tiger", "Brown Bear", "Baikal Seal", "Add"), names(mammals));

        // Each sort choice sits in a panel opened by btnSorting, so the button is clicked again
        // before every choice.
        click(mammals, R.id.btnSorting);
        click(mammals, R.id.txtSortByAlphabets);
        assertEquals(Arrays.asList("Amur Tiger", "Baikal Seal", "Brown Bear", "Add"), names(mammals));
        click(mammals, R.id.btnSorting);
        click(mammals, R.id.txtSortByPopularity);
        assertEquals(Arrays.asList("Amur Tiger", "Brown Bear", "Baikal Seal", "Add"), names(mammals));

        ((SearchView) mammals.findViewById(R.id.searchView)).setQuery("bear", false);
        AppHost.settle(300);
        assertEquals(Arrays.asList("Brown Bear", "Add"), names(mammals));

        tap(mammals, "Add");
        // The Add tile starts ContributionActivity for a result, so it is read from the for-result
        // queue; table_name "animal" is the table of the Animals category.
        Intent contribute = shadowOf(mammals).getNextStartedActivityForResult().intent;
        assertEquals(ContributionActivity.class.getName(), contribute.getComponent().getClassName());
        assertEquals("animal", contribute.getStringExtra("table_name"));
    }

    @Test
    public void itemDetailShowsItsFieldsAndKeepsTheFavouriteLocallyAndInTheStore() throws IOException {
        Activity home = signedInHome();
        // the item's picture is in the local image folder (an image pack was downloaded)
        File picture = new File(AppConstants.imageBasePath + "images/frozen_ferry.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), AppHost.png());
        Activity detail = open(open(open(home, R.id.home_recycler_view, "Movies", SubCatGridViewActivity.class),
                R.id.my_recycler_view, "Drama", EntityGridViewActivity.class),
                R.id.my_recycler_view, "The Frozen Ferry", ListViewDetailActivity.class);
        assertEquals("The Frozen Ferry", ((TextView) detail.findViewById(R.id.txt_entityName)).getText().toString());
        // fields reads each group's label and its first child's value, so this list alternates
        // label, value in display order.
        assertEquals(Arrays.asList("Description", "A ferryman keeps his boat running through the last winter before a bridge is built.",
                "Category", "Drama", "Country", "Russia", "Released On", "2011", "Directed By", "Irina Volkova",
                "Starring", "Oleg Zimin, Vera Lapina", "Running Time", "104 min"), fields(detail));
        assertEquals(40, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.term_image)).getDrawable()).getBitmap().getWidth());

        // Firestore path of the favourite:
        // user_contribution/<table>/user_collection/<uid>/favourite_collection/<table>_<id>, here
        // table movie and id 401.
        String favourite = "user_contribution/movie/user_collection/" + FirebaseAuth.getInstance().getCurrentUser().getUid()
                + "/favourite_collection/movie_401";
        // The first click sets the favourite both in the local DataManager and in Firestore, where
        // the name is stored in lower case; the second click clears both.
        click(detail, R.id.iv_fav_btn);
        assertTrue(new DataManager(true).isFavourite(401, "movie"));
        assertEquals("the frozen ferry", FirebaseFirestore.getInstance().document(favourite).get().getResult().get("entity_name"));

        click(detail, R.id.iv_fav_btn);
        assertFalse(new DataManager(true).isFavourite(401, "movie"));
        assertFalse(FirebaseFirestore.getInstance().document(favourite).get().getResult().exists());

        // The review button starts UserFeedbackActivity for a result, carrying the item id 401 and
        // the detail view type list_view.
        click(detail, R.id.write_review);
        Intent review = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(UserFeedbackActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(401, review.getIntExtra("term_id", 0));
        assertEquals("list_view", review.getStringExtra("detail_view_type"));
    }

    @Test
    public void detailSharesAScreenshotThroughTheFileProviderThenText() {
        Activity detail = open(open(open(signedInHome(), R.id.home_recycler_view, "Animals", SubCatGridViewActivity.class),
                R.id.my_recycler_view, "Birds", EntityGridViewActivity.class),
                R.id.my_recycler_view, "Siberian Crane", ListViewDetailActivity.class);
        // The first share tap asks for the storage permissions with request code 7.
        click(detail, R.id.share_layout);
        assertEquals(7, shadowOf(detail).getLastRequestedPermission().requestCode);
        // Both permissions are denied by calling the activity's result handler directly, and a
        // screenshot is still shared.
        detail.onRequestPermissionsResult(7, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        Intent screenshot = shared(detail);
        Uri image = screenshot.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seltavik.cg.russia.provider", image.getAuthority());
        // The shared file's URI path is the sharing root, then rcpd_ with digits and .jpg, under
        // the app's provider authority.
        assertTrue(image.getPath(), image.getPath().matches("/sharing/recipe_sharing_files/rcpd_\\d+\\.jpg"));
        assertEquals("A white crane with red face that nests on the tundra.", screenshot.getStringExtra(Intent.EXTRA_SUBJECT));

        // A second tap on the same screen shares plain text carrying the store link instead of an
        // image.
        click(detail, R.id.share_layout);
        Intent text = shared(detail);
        assertEquals("text/plain", text.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.seltavik.cg.russia", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesListDropsTheItemsRemovedOnTheirDetailScreen() throws IOException {
        // Only amur_tiger.jpg is on the server; brown_bear.jpg is not, so only the first card's
        // image is checked.
        bucket.addBucketFile("amur_tiger.jpg", AppHost.png());
        Activity home = signedInHome();
        // Brown Bear is added before Amur Tiger, yet the list shows Amur Tiger first, so the
        // favourites screen does not keep insertion order.
        new DataManager(true).addFavourite(502, "Brown Bear", "brown_bear.jpg", "animal", "Animals", "list_view", 0);
        new DataManager(true).addFavourite(501, "Amur Tiger", "amur_tiger.jpg", "animal", "Animals", "list_view", 0);
        // the drawer's EduBank entry opens the home with this extra
        Intent edubank = new Intent(home, ActivityHomeNew.class).putExtra("edubank_from_navigation_drawer", true);
        // With the EduBank extra, tapping Animals on the home opens an EntityGridViewActivity of
        // the favourites in that category.
        Activity favourites = open(AppHost.launch(edubank), R.id.home_recycler_view, "Animals", EntityGridViewActivity.class);
        assertEquals(Arrays.asList("Amur Tiger", "Brown Bear"), names(favourites));
        // Gives the image download from the server time to finish before the picture is checked.
        AppHost.settle(1500);
        ImageView picture = card(favourites.findViewById(R.id.my_recycler_view), 0).findViewById(R.id.entity_image);
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The favourites grid hides the sort button.
        assertEquals(View.GONE, favourites.findViewById(R.id.btnSorting).getVisibility());

        // Removing one favourite refreshes the list; removing the last one finishes the favourites
        // screen.
        removeOnDetail(favourites, "Brown Bear");
        assertEquals(Arrays.asList("Amur Tiger"), names(favourites));
        assertFalse(favourites.isFinishing());
        removeOnDetail(favourites, "Amur Tiger");
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void linkedCityOfAPlaceOpensTheGridOfThatCity() {
        Activity squares = open(open(signedInHome(), R.id.home_recycler_view, "World Historical Places", SubCatGridViewActivity.class),
                R.id.my_recycler_view, "Squares", EntityGridViewActivity.class);
        assertEquals(Arrays.asList("Red Square", "Palace Square", "Add"), names(squares));
        Activity place = open(squares, R.id.my_recycler_view, "Red Square", MapViewDetailActivityNew.class);

        ExpandableListView details = place.findViewById(R.id.termDetaillist);
        // Searches the detail groups for the label City and clicks its first child's label, which
        // must read Moscow.
        for (int i = 0; i < details.getExpandableListAdapter().getGroupCount(); i++) {
            if ("City".equals(text(details.getExpandableListAdapter().getGroupView(i, true, null, details)))) {
                View city = details.getExpandableListAdapter().getChildView(i, 0, true, null, details);
                assertEquals("Moscow", text(city));
                city.findViewById(R.id.text_label).performClick();
            }
        }
        Intent next = AppHost.nextStarted(place, 2000);
        assertEquals(EntityGridViewActivity.class.getName(), next.getComponent().getClassName());
        // The started grid lists only the places of that city, Red Square, followed by the Add
        // tile.
        assertEquals(Arrays.asList("Red Square", "Add"), names(AppHost.launch(next)));
    }

    @Test
    public void openingANewItemClearsItsBadgeAndReportsTheCountBack() {
        Activity home = signedInHome();
        Activity movies = open(home, R.id.home_recycler_view, "Movies", SubCatGridViewActivity.class);
        tap(movies, "Comedy");
        // The intent is kept so returnTo can deliver the Comedy grid's result against the request
        // that started it.
        Intent gridIntent = AppHost.nextStarted(movies, 2000);
        Activity comedy = AppHost.launch(gridIntent);
        assertEquals("New", badge(comedy, "Samovar Summer"));

        tap(comedy, "Samovar Summer");
        // Opening the item clears its badge on the grid straight away, before the grid is left.
        assertNotNull(AppHost.nextStarted(comedy, 2000));
        assertNull(badge(comedy, "Samovar Summer"));
        back(comedy);
        // Leaving the grid sets a result whose new_entity_count is 1, for the one new item opened.
        assertEquals(1, shadowOf(comedy).getResultIntent().getIntExtra("new_entity_count", 0));
        // Once the sub-category screen receives that result and resumes, Comedy loses its badge.
        returnTo(movies, gridIntent, comedy);
        assertNull(badge(movies, "Comedy"));

        // the item stays seen
        Activity again = open(home, R.id.home_recycler_view, "Movies", SubCatGridViewActivity.class);
        assertNull(badge(again, "Comedy"));
        assertNull(badge(open(again, R.id.my_recycler_view, "Comedy", EntityGridViewActivity.class), "Samovar Summer"));
    }

    @Test
    public void itemImageFromTheImageServerOpensFullScreen() throws IOException {
        // The item image is only on the server, so the card, the detail and the full-screen viewer
        // all have to load it from there.
        bucket.addBucketFile("matryoshka.jpg", AppHost.png());
        Activity crafts = open(open(signedInHome(), R.id.home_recycler_view, "Culture Corner", SubCatGridViewActivity.class),
                R.id.my_recycler_view, "Crafts", EntityGridViewActivity.class);
        AppHost.settle(1500);
        ImageView card = card(crafts.findViewById(R.id.my_recycler_view), 0).findViewById(R.id.entity_image);
        assertEquals(40, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());

        Activity detail = open(crafts, R.id.my_recycler_view, "Matryoshka", ListViewDetailActivity.class);
        AppHost.settle(1500);
        ImageView image = detail.findViewById(R.id.term_image);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        AppHost.settle(1500);
        // The viewer lives in the support fragment manager, unlike the in-app dialog in the first
        // test.
        DialogFragment viewer = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("imageViewerDialogFrag");
        ViewPager pager = viewer.getView().findViewById(R.id.pager);
        // One page, since the item has one image.
        assertEquals(1, pager.getAdapter().getCount());
        TouchImageView page = pager.getChildAt(0).findViewById(R.id.imgDisplay);
        assertEquals(40, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        // Tapping the viewer's base layout dismisses it, so it is no longer added.
        viewer.getView().findViewById(R.id.layoutImageBase).performClick();
        AppHost.settle(300);
        assertFalse(viewer.isAdded());
    }

    // ---- the user's steps ----

    /** A fresh install, started from the launcher, signed in as a guest on the login screen. */
    private static Activity signedInHome() {
        // Installs afresh before launching, so the launcher screen sees a new install each time.
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        // Follows the screens started from CheckSDCard until LoginActivity is reached.
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        return AppHost.follow(login, ActivityHomeNew.class, 10000);
    }

    /** Taps the grid card with that name and opens the screen it starts. */
    private static Activity open(Activity from, int gridId, String name, Class<?> expected) {
        // Taps the card, reads the intent the tap started, checks its target class and launches
        // that screen, so calls nest to go several screens deep.
        tap(from, gridId, name);
        Intent next = AppHost.nextStarted(from, 2000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppHost.launch(next);
    }

    /**
     * Opens the favourite's detail, clicks the favourite button off, leaves it and hands its
     * result back, as a user would from the list.
     */
    private static void removeOnDetail(Activity favourites, String name) {
        tap(favourites, name);
        // The favourites grid starts the detail for a result, and that same request is later
        // passed to returnTo.
        Intent request = shadowOf(favourites).getNextStartedActivityForResult().intent;
        Activity detail = AppHost.launch(request);
        click(detail, R.id.iv_fav_btn);
        back(detail);
        returnTo(favourites, request, detail);
    }

    /** The caller gets the finished screen's result and shows again, as on a phone. */
    private static void returnTo(Activity caller, Intent request, Activity finished) {
        // The two activities are launched separately here, so nothing passes the result between
        // them; receiveResult delivers it against the original request, and the explicit resume
        // follows as it would on a device.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        AppHost.settle(300);
    }

    /** What the screen hands to the share chooser it starts next. */
    private static Intent shared(Activity activity) {
        // Skips any other intents the screen starts until the chooser appears; if none is left,
        // the loop ends and the test fails.
        for (Intent next = AppHost.nextStarted(activity, 5000); next != null; next = AppHost.nextStarted(activity, 5000)) {
            if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                // Returns the intent wrapped in the chooser, which holds the type, text, subject
                // and stream the screen shares.
                return next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
        }
        throw new AssertionError("no share chooser");
    }

    /**
     * Back as on a phone, where the system ends a screen through its own finish(); Robolectric's
     * Activity.onBackPressed marks it finished without calling that.
     */
    private static void back(Activity activity) {
        activity.onBackPressed();
        // finish() is called only when onBackPressed marked the screen finishing, so a screen that
        // handles back itself stays open.
        if (activity.isFinishing()) {
            activity.finish();
        }
        AppHost.settle(100);
    }

    private static void tap(Activity activity, String name) {
        tap(activity, R.id.my_recycler_view, name);
    }

    /**
     * Matches a card by its exact, case-sensitive entity_name text and taps the first match; the
     * failure message lists the names found.
     */
    private static void tap(Activity activity, int gridId, String name) {
        RecyclerView grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View card = card(grid, i);
            if (name.equals(((TextView) card.findViewById(R.id.entity_name)).getText().toString())) {
                card.performClick();
                // the card's tap animation runs before the next screen starts
                AppHost.settle(800);
                return;
            }
        }
        throw new AssertionError("no card " + name + " in " + names(activity));
    }

    private static View card(RecyclerView grid, int position) {
        // The RecyclerView binds holders only for laid-out positions, so without the scroll an
        // off-screen card has no holder and the lookup returns null.
        grid.scrollToPosition(position);
        AppHost.settle(50);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(Activity activity) {
        // Always reads my_recycler_view, so this helper and badge work on sub-category and entity
        // grids but not on the home grid.
        RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) card(grid, i).findViewById(R.id.entity_name)).getText().toString());
        }
        return names;
    }

    /** The card's badge text, or null when it shows none. */
    private static String badge(Activity activity, String name) {
        RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View card = card(grid, i);
            if (name.equals(((TextView) card.findViewById(R.id.entity_name)).getText().toString())) {
                TextView count = card.findViewById(R.id.entity_count);
                // A hidden count view reads as no badge, whatever text it still holds.
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** The detail rows as shown: each label followed by its value. */
    private static List<String> fields(Activity detail) {
        // Only child 0 of each group is read, since each label here shows a single value.
        ExpandableListView list = detail.findViewById(R.id.termDetaillist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            rows.add(text(list.getExpandableListAdapter().getGroupView(i, true, null, list)));
            rows.add(text(list.getExpandableListAdapter().getChildView(i, 0, true, null, list)));
        }
        return rows;
    }

    private static String text(View row) {
        // Group and child rows both show their text in text_label, so one helper reads both.
        return ((TextView) row.findViewById(R.id.text_label)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Waits briefly after every click so the handlers, and any screen or dialog they start,
        // have run before the test checks.
        activity.findViewById(id).performClick();
        AppHost.settle(300);
    }
}

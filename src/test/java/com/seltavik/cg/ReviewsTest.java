/*
 * Checks user reviews and favourites against the Firestore tree under user_contribution, where
 * each review is kept in two documents: one in the user's review_collection and one in the item's
 * user_list under entity_collection. Tests write, edit and delete reviews through
 * UserFeedbackActivity, the review list in UserActivity and UserActivityFeedbackEdit, and check
 * both documents and the phone's own copy after each step. signIn() installs, signs a user in and
 * marks the login in "myPref"; myReviews() opens the list and runs the app's service jobs so it
 * syncs with the store. The collection a document lands in follows the item's table and view type,
 * and its id is the table in lower case, an underscore and the item id.
 */
package com.seltavik.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.ListViewDetailActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.UserActivity;
import com.seltavik.cg.activity.UserActivityFeedbackEdit;
import com.seltavik.cg.activity.UserFeedbackActivity;
import com.seltavik.cg.russia.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.data.DataManager;
import config.AppConfig;
import model.CategoryItem2;
import model.FavouriteItem;
import packs.PackServer;

/** J23-J25: reviews written, read, edited and deleted, my reviews, and the favourites sync. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /**
     * Read when the class loads, so stopBucket can restore the shared URL after each test.
     */
    private static final String BUCKET = AppConfig.imagePackUrl;
    private PackServer bucket;
    private String uid;

    /**
     * A new server per test, unlike the class-wide one of the recipe tests.
     */
    @Before
    public void startBucket() throws IOException {
        // the media bucket the item images come from when they are not on the device
        bucket = new PackServer(new byte[16]);
        AppConfig.imagePackUrl = bucket.bucketUrl();
    }

    @After
    public void stopBucket() {
        AppConfig.imagePackUrl = BUCKET;
        bucket.stop();
    }

    /** Installs the guide as the launcher does, then signs a user in. */
    private void signIn() {
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        AppHost.follow(first, LoginActivity.class, 20000);
        // The uid picks the per-user store paths that every check below builds.
        uid = FirebaseAuth.getInstance().signInWithEmail("anna@example.org").getResult().getUser().getUid();
        // Marks the login in "myPref" as done through Firebase, which the review and sync code
        // reads from there.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putBoolean("is_firebase_login", true).apply();
    }

    @Test
    public void reviewWrittenShowsInMyReviewsAndInBothStoreDocuments() {
        signIn();
        Activity detail = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ListViewDetailActivity.class)
                .putExtra("term_id", 401).putExtra("table_name", "movie").putExtra("table_col", "category")
                .putExtra("catId", 401).putExtra("detail_view_type", "list_view").putExtra("catName", "Movies"));
        detail.findViewById(R.id.write_review).performClick();
        // The review button only starts the feedback screen; the Intent it started is launched
        // here.
        Activity feedback = AppHost.launch(AppHost.nextStarted(detail, 2000));
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(4f);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("Lovely winter film");
        feedback.findViewById(R.id.submit).performClick();
        // Gives the store writes for both documents time to finish before they are read.
        AppHost.settle(1500);

        assertEquals("Lovely winter film", doc("movie/user_collection/" + uid + "/review_collection/movie_401").get("entity_feedback"));
        // The rating is stored as a double, 4.0 for four stars.
        assertEquals(4.0, doc("movie/entity_collection/movie_401/user_list/" + uid).get("entity_rating"));
        feedback.onBackPressed();
        // Going back reports that a review changed, so the detail screen can reload its reviews.
        assertTrue(shadowOf(feedback).getResultIntent().getBooleanExtra("review_edited", false));
        // A row of my reviews gives the item name and then the review text.
        assertEquals("[The Frozen Ferry, Lovely winter film]", rows(myReviews()).toString());
    }

    @Test
    public void ownReviewIsReadFromTheStoreOthersShowNewestFirstEditAndDeleteReachBoth() {
        signIn();
        // written before on another phone, with two other users' reviews of the same film
        put("movie/user_collection/" + uid + "/review_collection/movie_401", review(401, 3.0, "Slow but fine", "2024-03-01 10:00:00"));
        put("movie/entity_collection/movie_401/user_list/" + uid, entry(uid, "Anna", 3.0, "Slow but fine", "2024-03-01 10:00:00"));
        put("movie/entity_collection/movie_401/user_list/u-boris", entry("u-boris", "Boris", 5.0, "Classic", "2024-01-05 09:00:00"));
        put("movie/entity_collection/movie_401/user_list/u-vera", entry("u-vera", "Vera", 2.0, "Too cold", "2024-02-11 18:30:00"));

        Activity feedback = AppHost.launch(feedbackIntent(401, "The Frozen Ferry", "movie", "list_view"));
        assertEquals("Slow but fine", ((android.widget.TextView) feedback.findViewById(R.id.reviewed_description)).getText().toString());
        // The user's own review is not listed among the others, which come newest first by
        // entity_rate_timeStamp.
        assertEquals("[Vera, 2024-02-11 18:30:00, Too cold, Boris, 2024-01-05 09:00:00, Classic]",
                rows(feedback.findViewById(R.id.user_review_recycler_view)).toString());
        // Opening the screen stores the review on the phone with the name, table and view type the
        // Intent carried.
        FavouriteItem stored = new DataManager(true).getUserReviews(uid).get(0);
        assertEquals("The Frozen Ferry movie list_view", stored.getTermName() + " " + stored.getTableName() + " " + stored.getDetailViewType());

        // Only the rating changes; both documents keep the earlier text and take the new rating.
        feedback.findViewById(R.id.edit_review).performClick();
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(5f);
        feedback.findViewById(R.id.submit).performClick();
        AppHost.settle(1200);
        assertEquals(5.0, doc("movie/user_collection/" + uid + "/review_collection/movie_401").get("entity_rating"));
        assertEquals("Slow but fine", doc("movie/entity_collection/movie_401/user_list/" + uid).get("entity_feedback"));
        assertEquals(5.0, doc("movie/entity_collection/movie_401/user_list/" + uid).get("entity_rating"));

        feedback.findViewById(R.id.delete_review).performClick();
        AppHost.settle(500);
        // Deleting removes both store documents and the phone's copy, and again flags
        // review_edited in the result.
        assertNull(doc("movie/user_collection/" + uid + "/review_collection/movie_401"));
        assertNull(doc("movie/entity_collection/movie_401/user_list/" + uid));
        assertEquals(0, new DataManager(true).getUserReviews(uid).size());
        assertTrue(shadowOf(feedback).getResultIntent().getBooleanExtra("review_edited", false));
    }

    @Test
    public void editAndDeleteFromMyReviewsReachBothStoreDocuments() {
        signIn();
        // a Culture Corner item: its reviews are filed under cc
        writeReview(802, "Banya", "banya.jpg", "cc", "list_view", 4f, "Hot and lovely");
        UserActivity mine = myReviews();

        // A right swipe opens the edit screen for the first row; a left swipe asks for
        // confirmation before deleting.
        swipe(mine, ItemTouchHelper.RIGHT);
        Intent open = AppHost.nextStarted(mine, 2000);
        Activity edit = AppHost.launch(open);
        assertTrue(edit instanceof UserActivityFeedbackEdit);
        ((RatingBar) edit.findViewById(R.id.rateBar)).setRating(2f);
        ((EditText) edit.findViewById(R.id.description)).setText("Too long after all");
        edit.findViewById(R.id.submit).performClick();
        AppHost.settle(1000);
        // The edit screen's result is handed back to UserActivity as the system would deliver it,
        // which makes the list reload.
        shadowOf(mine).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHost.settle(1000);
        assertEquals("Too long after all", doc("cc/user_collection/" + uid + "/review_collection/cc_802").get("entity_feedback"));
        // The edit keeps the image the review was written with.
        assertEquals("banya.jpg", doc("cc/user_collection/" + uid + "/review_collection/cc_802").get("entity_image"));
        assertEquals(2.0, doc("cc/entity_collection/cc_802/user_list/" + uid).get("entity_rating"));
        assertEquals("[Banya, Too long after all]", rows(mine.findViewById(R.id.userRecycler)).toString());
        // The row's rating bar shows the edited two stars.
        assertEquals(2.0f, ((RatingBar) mine.<RecyclerView>findViewById(R.id.userRecycler).getChildAt(0).findViewById(R.id.rateBar)).getRating(), 0);

        swipe(mine, ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(500);
        assertNull(doc("cc/user_collection/" + uid + "/review_collection/cc_802"));
        assertNull(doc("cc/entity_collection/cc_802/user_list/" + uid));
        assertEquals(0, new DataManager(true).getUserReviews(uid).size());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.emptxt).getVisibility());
    }

    @Test
    public void favouritesSyncedFromTheStoreIntoTheEduBank() {
        signIn();
        // Two favourites only on the phone: an animal and a language word.
        new DataManager(true).addFavourite(501, "Amur Tiger", "amur_tiger.jpg", "animal", "Animals", "list_view", 0);
        new DataManager(true).insertFavourite("hello", "Здравствуйте", "NoImage", "ld_word", "Lingo Sense", "language_view", 0);
        // saved on another phone: the detail screens file a favourite under its table in lower case
        Map<String, Object> square = new HashMap<>();
        square.put("entity_id", 101);
        square.put("entity_name", "red square");
        square.put("entity_tableName", "world_historical_places");
        square.put("entity_image", "red_square.jpg");
        // A favourite only in the store, filed under places with the table in lower case; the sync
        // must bring it in under World_Historical_Places.
        put("places/user_collection/" + uid + "/favourite_collection/world_historical_places_101", square);
        // a Culture Corner favourite made here, and one made on another phone
        new DataManager(true).addFavourite(801, "Matryoshka", "matryoshka.jpg", "cc", "Culture Corner", "list_view", 0);
        Map<String, Object> banya = new HashMap<>(square);
        banya.put("entity_id", 802);
        banya.put("entity_name", "banya");
        banya.put("entity_tableName", "cc");
        put("cc/user_collection/" + uid + "/favourite_collection/cc_802", banya);

        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ActivityHomeNew.class));
        // Runs the jobs of the app's service package, which do the favourites sync.
        AppHost.runJobs("com.seltavik.cg.service.");
        AppHost.settle(2000);
        // A favourite made on the phone is uploaded with its name in lower case.
        assertEquals("amur tiger", doc("animal/user_collection/" + uid + "/favourite_collection/animal_501").get("entity_name"));
        assertTrue(new DataManager(true).isFavourite(101, "World_Historical_Places"));
        assertEquals("matryoshka", doc("cc/user_collection/" + uid + "/favourite_collection/cc_801").get("entity_name"));
        CategoryItem2 synced = new DataManager(true).getFavorites("cc").get(0);
        // The Culture Corner favourite from the store arrives with its id and list_view as its
        // view type.
        assertEquals("802 list_view", synced.getId() + " " + synced.getViewType());
        // the word once: the sync files it under its number, which comes back as the word
        assertEquals(5, new DataManager(true).getEdubankItems().size());
        // The sync records in "myPref" that it has been done.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).getBoolean("firebase_edubank_synced", false));

        // The drawer opens the EduBank as the home screen started with this extra.
        Activity edubank = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ActivityHomeNew.class)
                .putExtra("edubank_from_navigation_drawer", true));
        RecyclerView cards = edubank.findViewById(R.id.home_recycler_view);
        // One card per category of favourites; tapping the first card opens the places list, which
        // must show the synced item.
        assertEquals("[World Historical Places, Animals, Culture Corner, Lingo Sense]", rows(cards).toString());
        cards.getChildAt(0).performClick();
        Activity places = AppHost.launch(AppHost.nextStarted(edubank, 1000));
        assertTrue(AppHost.describe(places).contains("Red Square"));
    }

    /** The review's store documents sit under the collection its screen's view type (and table) names. */
    @Test
    public void reviewsGoToTheCollectionOfTheirViewType() {
        signIn();
        writeReview(101, "Red Square", "red_square.jpg", "World_Historical_Places", "map_view", 5f, "Grand");
        writeReview(701, "Anya Morozova", "anya_morozova.jpg", "Celebrity_Cells", "list_view", 4f, "Hero");
        // stars alone: the text is optional
        writeReview(901, "Borscht", "borscht.jpg", "food", "food_view", 3f, null);
        writeReview(801, "Matryoshka", "matryoshka.jpg", "cc", "list_view", 5f, "Cute");
        assertEquals("Cute", doc("cc/entity_collection/cc_801/user_list/" + uid).get("entity_feedback"));
        assertEquals("Grand", doc("places/user_collection/" + uid + "/review_collection/world_historical_places_101").get("entity_feedback"));
        assertEquals("Hero", doc("people/entity_collection/celebrity_cells_701/user_list/" + uid).get("entity_feedback"));
        // A review with stars only is stored with an empty text, not with none.
        assertEquals("", doc("food/user_collection/" + uid + "/review_collection/food_901").get("entity_feedback"));
        Activity again = AppHost.launch(feedbackIntent(901, "Borscht", "food", "food_view"));
        // Opening the item again shows the review's text view, empty but visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.reviewed_description).getVisibility());
        assertEquals("", ((android.widget.TextView) again.findViewById(R.id.reviewed_description)).getText().toString());
    }

    /**
     * Opening my reviews syncs them with the store: a review written on another phone shows with its
     * item, one of an item this guide does not hold is left out, and one deleted on another phone goes.
     */
    @Test
    public void reviewsSyncedIntoMyReviewsLeaveOutAnItemTheGuideDoesNotHold() {
        signIn();
        writeReview(402, "Samovar Summer", "samovar_summer.jpg", "movie", "list_view", 4f, "Warm");
        assertEquals("[Samovar Summer, Warm]", rows(myReviews()).toString());
        // Deleted only in the store; the next sync must drop the phone's copy.
        FirebaseFirestore.getInstance().document("user_contribution/movie/user_collection/" + uid + "/review_collection/movie_402").delete();
        put("animal/user_collection/" + uid + "/review_collection/animal_501", review(501, 5.0, "Huge cat", "2024-05-01 12:00:00"));
        // Item 999 is not in the guide's movie table, so the sync leaves this review out.
        put("movie/user_collection/" + uid + "/review_collection/movie_999", review(999, 1.0, "Lost film", "2024-06-01 12:00:00"));
        put("cc/user_collection/" + uid + "/review_collection/cc_801", review(801, 4.0, "Cute", "2024-05-02 12:00:00"));

        assertEquals("[Matryoshka, Cute, Amur Tiger, Huge cat]", rows(myReviews()).toString());
    }

    /** A reviewed item opens behind its premium check: a free one opens, a locked one the premium screen. */
    @Test
    public void openingAReviewedItemKeepsItsPremiumCheck() {
        signIn();
        writeReview(401, "The Frozen Ferry", "frozen_ferry.jpg", "movie", "list_view", 4f, "Free one");
        writeReview(402, "Samovar Summer", "samovar_summer.jpg", "movie", "list_view", 3f, "Locked one");
        UserActivity mine = myReviews();
        RecyclerView list = mine.findViewById(R.id.userRecycler);
        // The review written last comes first.
        assertEquals("[Samovar Summer, Locked one, The Frozen Ferry, Free one]", rows(list).toString());

        // Row 1 is the free item: its tap opens the list detail with that item's id.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent free = AppHost.nextStarted(mine, 1000);
        assertEquals(ListViewDetailActivity.class.getName(), free.getComponent().getClassName());
        assertEquals(401, free.getIntExtra("term_id", 0));
        // Cancels the free item's screen, returning to the list before the next tap.
        shadowOf(mine).receiveResult(free, Activity.RESULT_CANCELED, null);
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        // The locked item opens the premium screen instead of its detail.
        assertEquals(com.seltavik.cg.activity.PremiumActivity.class.getName(),
                AppHost.nextStarted(mine, 1000).getComponent().getClassName());
    }

    // ---- helpers

    /** The user's path to a review: the item's review button opens this screen with these extras. */
    private static Intent feedbackIntent(int termId, String name, String table, String viewType) {
        // writeReview replaces imageName with the item's own image.
        return new Intent(RuntimeEnvironment.getApplication(), UserFeedbackActivity.class).putExtra("term_id", termId)
                .putExtra("term_name", name).putExtra("imageName", "x.jpg").putExtra("table_name", table)
                .putExtra("detail_view_type", viewType).putExtra("review_edited", false);
    }

    private static void writeReview(int termId, String name, String image, String table, String viewType, float rating, String text) {
        // Opens the feedback screen for an item with no review yet, so the rating bar and text
        // field are ready to fill.
        Activity feedback = AppHost.launch(feedbackIntent(termId, name, table, viewType).putExtra("imageName", image));
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(rating);
        // A null text leaves the field empty: a review of stars only.
        if (text != null) {
            ((EditText) feedback.findViewById(R.id.experienceEdit)).setText(text);
        }
        feedback.findViewById(R.id.submit).performClick();
        // Waits for both store documents to be written before the next step.
        AppHost.settle(1200);
    }

    /** Drawer → reviews: UserActivity, its list loaded and synced with the store. */
    private static UserActivity myReviews() {
        UserActivity mine = (UserActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
        // Running the service jobs does the sync with the store that the list shows.
        AppHost.runJobs("com.seltavik.cg.service.");
        AppHost.settle(1500);
        return mine;
    }

    /** The user swipes the first row of my reviews. */
    private static void swipe(UserActivity mine, int direction) {
        RecyclerView list = mine.findViewById(R.id.userRecycler);
        // Lays the list out first, so a view holder exists for position 0.
        rows(list);
        // Takes the ItemTouchHelper as the last decoration attached to the list and reads its
        // private mCallback, then calls onSwiped directly in place of a drag.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(list.getItemDecorationCount() - 1), "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), direction);
        AppHost.settle(300);
    }

    /** Lays the list out as the screen shows it and reads its rows' name and text. */
    private static List<String> rows(RecyclerView list) {
        // Measured and laid out at 1080 by 2400 exactly; without a layout the list has no children
        // to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Ids a row lacks are skipped, so my reviews rows give name and text while other
            // users' rows give user, time and text.
            for (int id : new int[]{R.id.entity_name, R.id.entity_description, R.id.user_name, R.id.review_time, R.id.review_description}) {
                View view = list.getChildAt(i).findViewById(id);
                if (view != null) {
                    texts.add(((android.widget.TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    private static List<String> rows(UserActivity mine) {
        return rows((RecyclerView) mine.findViewById(R.id.userRecycler));
    }

    private static Map<String, Object> doc(String path) {
        // getData() yields null for a document that does not exist, which the deletion checks rely
        // on.
        return FirebaseFirestore.getInstance().document("user_contribution/" + path).get().getResult().getData();
    }

    private static void put(String path, Map<String, Object> fields) {
        // The returned Task is not awaited; checks read the document right after.
        FirebaseFirestore.getInstance().document("user_contribution/" + path).set(fields);
    }

    private static Map<String, Object> review(int id, double rating, String text, String time) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("entity_id", id);
        fields.put("entity_rating", rating);
        fields.put("entity_feedback", text);
        fields.put("entity_rate_timeStamp", time);
        return fields;
    }

    private static Map<String, Object> entry(String user, String name, double rating, String text, String time) {
        // Reuses the review fields, drops the item id and adds the user, as kept in an item's
        // user_list.
        Map<String, Object> fields = review(0, rating, text, time);
        fields.remove("entity_id");
        fields.put("user_id", user);
        fields.put("user_name", name);
        return fields;
    }
}

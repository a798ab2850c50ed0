/*
 * Robolectric tests drive the contribution screens the way a user does. Each test opens
 * ContributionActivity, or NearByActivity, with the extras a screen would pass, fills the form and
 * picks a location, photo or recording. When needed it signs in through the dialog, then calls
 * settle, runs the queued SaveContributionToFirebaseService jobs and settles again before reading
 * Firestore and Storage back. Every test first calls installed(), which resets the app and clears
 * ContributionActivity's static recorder state. The backend helpers read Firestore through queries
 * and read Storage through the private "objects" and "metadata" maps, using reflection.
 */
package com.seltavik.cg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.ContributePlaceMapLocationActivity;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.NearByActivity;
import com.seltavik.cg.russia.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.data.DataManager;
import auth.AuthStandInActivity;

/** Contributing a place, a list item, a recipe and a word (J26), and the pending contributions (J27). */
@RunWith(RobolectricTestRunner.class)
public class ContributionTest {

    @Test
    public void placeFromTheGridAddTileLandsUnderItsPathWithItsFieldsAfterSignIn() {
        installed();
        // The table name "World_Historical_Places" comes back in the saved node with spaces, as
        // checked further down: "<digits>_World Historical Places_Tsaritsyno Palace".
        Activity form = AppHost.launch(contribute("World_Historical_Places", "map_view"));
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Tsaritsyno Palace");
        input(form, "Description").setText("Palace park in the south");
        // a field whose values repeat in the table suggests them
        ListAdapter categories = ((AutoCompleteTextView) input(form, "Category")).getAdapter();
        // The Category input suggests the values that repeat in the installed table: three of
        // them, with "Cathedrals" first.
        assertEquals("Cathedrals", categories.getItem(0));
        assertEquals(3, categories.getCount());
        // the location is marked on the map screen the form opens
        form.findViewById(R.id.selectLocationLayout).performClick();
        // The location row starts the map picker for a result. Robolectric does not run it, so the
        // test builds the picker from the same intent and later hands its result back by hand.
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ContributePlaceMapLocationActivity.class, pick.intent).setup().get();
        AppHost.settle(100);
        // The picker's private map is read by reflection, and its registered click listener is
        // called directly, as a tap at 55.61, 37.68 would.
        GoogleMap map = ReflectionHelpers.getField(picker, "map");
        ((GoogleMap.OnMapClickListener) ReflectionHelpers.getField(map, "mapClickListener")).onMapClick(new LatLng(55.61, 37.68));
        // clickText walks the whole dialog and window tree and clicks each view whose text equals
        // the OK string.
        clickText(picker.getWindow().getDecorView(), picker.getString(R.string.ok));
        // The picker's result code and intent go back to the form, which then holds the
        // coordinates saved as lat_long.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // nobody is signed in: submitting asks to sign in first, then goes on
        form.findViewById(R.id.contribute).performClick();
        // With nobody signed in, submitting shows the login dialog. Its email entry starts sign-in
        // for a result instead of saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_email).performClick();
        IntentForResult signIn = shadowOf(form).getNextStartedActivityForResult();
        // The email extra is set before AuthStandInActivity is built, so that account is the one
        // signed in; user_name below must match it.
        signIn.intent.putExtra(AuthStandInActivity.EXTRA_EMAIL, "anna@example.org");
        Activity stand = Robolectric.buildActivity(AuthStandInActivity.class, signIn.intent).setup().get();
        shadowOf(form).receiveResult(signIn.intent, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        AppHost.settle(300);
        // The save runs as a queued job, so nothing reaches Firestore until runJobs executes it.
        AppHost.runJobs("SaveContributionToFirebaseService");
        AppHost.settle(500);

        // Contributions are stored per user, so the uid is read only after the sign-in flow has
        // finished.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Map<String, Object>> saved = contributions("Places", uid);
        assertEquals(1, saved.size());
        String node = saved.keySet().iterator().next();
        // The node is a run of digits, the table name with spaces, and the title, joined by
        // underscores.
        assertTrue(node, node.matches("\\d+_World Historical Places_Tsaritsyno Palace"));
        Map<String, Object> fields = saved.get(node);
        assertEquals("Tsaritsyno Palace", fields.get("title"));
        assertEquals("Palace park in the south", fields.get("description"));
        // The form never sets a country, so "Russia" comes from the app itself.
        assertEquals("Russia", fields.get("country"));
        // lat_long joins latitude and longitude with a comma, in the form "55.61,37.68".
        assertEquals("55.61,37.68", fields.get("lat_long"));
        assertEquals("anna@example.org", fields.get("user_name"));
        // Signing in through the form also writes the user's login_info profile document.
        assertTrue(FirebaseFirestore.getInstance().document("user_detail/" + uid + "/profile/login_info").get().getResult().exists());
        assertTrue(form.isFinishing());
    }

    @Test
    public void recipeChosenInTheDrawerSpinnerLandsWithItsCameraPhotoInStorage() throws Exception {
        installed();
        String uid = signIn();
        // The permissions are granted up front, so the image chooser can start the camera and the
        // library without asking.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // the drawer's contribute entry opens the screen without a table: the user picks one
        Activity form = AppHost.launch(new Intent(app(), ContributionActivity.class));
        Spinner types = form.findViewById(R.id.contributiontype);
        // Matching "Cuisine" by its label keeps the test independent of the spinner's order.
        for (int i = 0; i < types.getCount(); i++) {
            if ("Cuisine".equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        AppHost.settle(300);
        // the recipe form takes the place of the first one shown
        assertNull(((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("place frag"));
        View recipe = ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("recipe frag").getView();
        ((EditText) recipe.findViewById(R.id.recipe_name)).setText("Pelmeni");
        ((EditText) recipe.findViewById(R.id.ingredient_name)).setText("Flour");
        ((EditText) recipe.findViewById(R.id.ingredient_quantity)).setText("2");
        // Quantity is set but unit is not, so adding the ingredient is refused with a toast.
        recipe.findViewById(R.id.add_ingredient_button).performClick();
        // an ingredient needs its unit too
        assertEquals(form.getString(R.string.enter_all_ingredient_values), ShadowToast.getTextOfLatestToast());
        ((EditText) recipe.findViewById(R.id.ingredient_unit)).setText("cup");
        recipe.findViewById(R.id.add_ingredient_button).performClick();
        // With name, quantity and unit all filled, the second attempt adds exactly one row.
        assertEquals(1, ((ListView) recipe.findViewById(R.id.list_ingredients)).getAdapter().getCount());
        // a picture from the library first, then a camera photo instead of it
        File picked = new File(app().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), AppHost.png());
        recipe.findViewById(R.id.contribute_image).performClick();
        // Chooser item 1 is the library. Its result carries the file as both data and clip data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult library = shadowOf(form).getNextStartedActivityForResult();
        Intent pick = new Intent().setData(Uri.fromFile(picked));
        pick.setClipData(ClipData.newRawUri("", Uri.fromFile(picked)));
        shadowOf(form).receiveResult(library.intent, Activity.RESULT_OK, pick);
        recipe.findViewById(R.id.contribute_image).performClick();
        // Chooser item 0 is the camera. It must fire IMAGE_CAPTURE, and its result is a 64×48
        // bitmap in the "data" extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        recipe.findViewById(R.id.contribute).performClick();
        AppHost.settle(300);
        AppHost.runJobs("SaveContributionToFirebaseService");
        AppHost.settle(500);

        Map<String, Map<String, Object>> saved = contributions("Food", uid);
        assertEquals(1, saved.size());
        Map<String, Object> fields = saved.values().iterator().next();
        assertEquals("Pelmeni", fields.get("recipe_name"));
        // Ingredients are saved as "name|quantity|unit" strings, here "Flour|2|cup".
        assertEquals(List.of("Flour|2|cup"), fields.get("ingredients"));
        // Photos go under user_photo as image_name plus ".jpg".
        String object = "user_contribution/user_photo/" + fields.get("image_name") + ".jpg";
        byte[] storedPhoto = stored(object);
        // The decoded width of 64 shows that the camera photo replaced the earlier library
        // picture.
        assertEquals(64, BitmapFactory.decodeByteArray(storedPhoto, 0, storedPhoto.length).getWidth());
        assertEquals("image/jpeg", storedType(object));
    }

    @Test
    public void listItemsMadeOfflineAreKeptPendingThenDeletedOrSent() {
        installed();
        String uid = signIn();
        // With the network off, both films are submitted, yet nothing must reach Firestore.
        AppHost.network(false);
        int offered = 0;
        for (String film : new String[]{"The Silent Steppe", "White Nights"}) {
            Activity form = AppHost.launch(contribute("movie", "list_view"));
            ((EditText) form.findViewById(R.id.recipe_name)).setText(film);
            ViewGroup rows = form.findViewById(R.id.othertextlayout);
            // offered is the number of extra rows the list form builds. Child 3 of each row is its
            // input, as input() below assumes.
            offered = rows.getChildCount();
            for (int i = 0; i < offered; i++) {
                ((EditText) ((ViewGroup) rows.getChildAt(i)).getChildAt(3)).setText(film + " field " + i);
            }
            form.findViewById(R.id.contribute).performClick();
            AppHost.settle(300);
            AppHost.runJobs("SaveContributionToFirebaseService");
            AppHost.settle(500);
            // The form still closes after an offline submit; the contribution is kept pending.
            assertTrue(form.isFinishing());
        }
        assertTrue(contributions("Movie", uid).isEmpty());

        // back online, the contribute screen offers the pending ones first
        AppHost.network(true);
        Activity form = AppHost.launch(new Intent(app(), ContributionActivity.class));
        // Once back online, the contribute screen starts the pending list by itself. nextStarted
        // waits up to 1000 for it.
        Activity pending = AppHost.launch(AppHost.nextStarted(form, 1000));
        ListView list = pending.findViewById(R.id.contributionPendingListView);
        assertEquals("The Silent Steppe", ((TextView) row(list, 0).findViewById(R.id.rowname)).getText().toString());
        // Deleting row 1, "White Nights", leaves only "The Silent Steppe" to send.
        row(list, 1).findViewById(R.id.rowdelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.rowsend).performClick();
        AppHost.settle(1000);

        Map<String, Map<String, Object>> saved = contributions("Movie", uid);
        assertEquals(1, saved.size());
        String node = saved.keySet().iterator().next();
        // Here the node keeps the table name as passed, "movie", in lower case.
        assertTrue(node, node.endsWith("_movie_The Silent Steppe"));
        assertEquals("movie", saved.get(node).get("table_name"));
        // every field the form offered is stored with it
        for (int i = 0; i < offered; i++) {
            // Each row's typed value, for example "The Silent Steppe field 0", must appear among
            // the saved fields.
            assertTrue(saved.get(node).toString(), saved.get(node).containsValue("The Silent Steppe field " + i));
        }
        // After one delete and one send, no pending contribution remains.
        assertTrue(new DataManager(true).getPendingContributions().isEmpty());
        assertTrue(pending.isFinishing());
    }

    @Test
    public void wordWithRecordedAudioLandsWithItsAudioAfterGuestSignIn() throws Exception {
        installed();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the extras the Lingo grid's contribute tile passes
        Activity form = AppHost.launch(contribute("ld_word", "ld_word"));
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Spasibo");
        ((EditText) form.findViewById(R.id.phoneticEditText)).setText("spa-SEE-ba");
        // The first click starts recording and sets the static isRecording; the second click stops
        // it.
        form.findViewById(R.id.recordAudio).performClick();
        assertTrue(ContributionActivity.isRecording);
        // the microphone's part: the recorder's output file
        byte[] recording = {1, 2, 3, 4, 5};
        // The bytes are written where the shadow recorder says it records, in place of the
        // microphone's output.
        Files.write(Paths.get(shadowOf(ContributionActivity.audioRecorder).getOutputPath()), recording);
        form.findViewById(R.id.recordAudio).performClick();
        form.findViewById(R.id.contribute).performClick();
        // The guest entry signs in anonymously, and the save then goes under that anonymous uid.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
        AppHost.settle(300);
        AppHost.runJobs("SaveContributionToFirebaseService");
        AppHost.settle(500);

        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        Map<String, Map<String, Object>> saved = contributions("Language", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(1, saved.size());
        Map<String, Object> fields = saved.values().iterator().next();
        assertEquals("Spasibo", fields.get("word"));
        assertEquals("spa-SEE-ba", fields.get("phonetic"));
        // Audio is stored under user_audio by audio_name exactly, with no extension added, unlike
        // photos.
        String object = "user_contribution/user_audio/" + fields.get("audio_name");
        assertArrayEquals(recording, stored(object));
        assertEquals("audio/mpeg", storedType(object));
    }

    @Test
    public void placeMarkedOnTheNearbyMapIsSentOnlyWithItsName() {
        installed();
        String uid = signIn();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the extras the place detail's nearby button passes
        Activity nearby = AppHost.launch(new Intent(app(), NearByActivity.class).putExtra("term_name", "Red Square")
                .putExtra("term_lat_lng", new LatLng(55.7539, 37.6208)));
        // The nearby screen's map lives in the R.id.map fragment, and its private map field is
        // read by reflection.
        GoogleMap map = ReflectionHelpers.getField(((FragmentActivity) nearby).getSupportFragmentManager().findFragmentById(R.id.map), "map");
        ((GoogleMap.OnMapLongClickListener) ReflectionHelpers.getField(map, "mapLongClickListener")).onMapLongClick(new LatLng(55.73, 37.60));
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        ((GoogleMap.OnInfoWindowClickListener) ReflectionHelpers.getField(map, "infoWindowClickListener"))
                .onInfoWindowClick(markers.get(markers.size() - 1));
        AppHost.settle(200);
        nearby.findViewById(R.id.contribute_now).performClick();
        // Without a name, sending shows a toast, and even running the jobs saves nothing.
        assertEquals("Enter place name first!", ShadowToast.getTextOfLatestToast());
        AppHost.runJobs("SaveContributionToFirebaseService");
        assertTrue(contributions("Places", uid).isEmpty());

        ((EditText) nearby.findViewById(R.id.contribute_name)).setText("Gorky Park");
        nearby.findViewById(R.id.contribute_now).performClick();
        AppHost.settle(300);
        AppHost.runJobs("SaveContributionToFirebaseService");
        AppHost.settle(500);
        Map<String, Map<String, Object>> saved = contributions("Places", uid);
        assertEquals(1, saved.size());
        Map<String, Object> fields = saved.values().iterator().next();
        assertEquals("Gorky Park", fields.get("place_name"));
        // The coordinates are joined as printed numbers, so 37.60 is stored as "37.6".
        assertEquals("55.73,37.6", fields.get("location"));
        assertEquals("nearby", fields.get("source"));
    }

    @Test
    public void leavingAnEditedFormAsksFirstAndStopsTheRecorder() {
        installed();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity untouched = AppHost.launch(contribute("ld_word", "ld_word"));
        // The form must not be the task root here, or pressing back might be handled as leaving
        // the app.
        shadowOf(untouched).setIsTaskRoot(false); // opened from another screen, as on a phone
        // An untouched form closes on back without asking.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        Activity form = AppHost.launch(contribute("ld_word", "ld_word"));
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Privet");
        form.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The positive button keeps the user on the edited form: the dialog closes and the form
        // stays open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertFalse(ask.isShowing());
        assertFalse(form.isFinishing());

        form.findViewById(R.id.recordAudio).performClick();
        assertTrue(ContributionActivity.isRecording);
        form.onBackPressed();
        // The negative button leaves the form. Leaving while recording stops the recorder and
        // clears both statics.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(100);
        assertTrue(form.isFinishing());
        assertFalse(ContributionActivity.isRecording);
        assertNull(ContributionActivity.audioRecorder);
    }

    // ------------------------------------------------------------------ the user's way in

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as a user does: the launcher and the splash screen install the data. */
    private static void installed() {
        // isRecording and audioRecorder are static, so they outlive activities. Clearing them
        // keeps one test's recording out of the next.
        AppHost.freshInstall();
        ContributionActivity.isRecording = false;
        ContributionActivity.audioRecorder = null;
        Activity first = AppHost.launch(new Intent(app(), CheckSDCard.class));
        // Following the launcher to LoginActivity, waiting up to 20000, lets the tables load
        // before any form reads them.
        AppHost.follow(first, LoginActivity.class, 20000);
    }

    private static String signIn() {
        // This signs in directly, without the dialog, for tests where sign-in is not what is being
        // exercised.
        FirebaseAuth.getInstance().signInWithEmail("anna@example.org");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The contribution screen with the extras a grid's Add tile passes. */
    private static Intent contribute(String table, String viewType) {
        // table_name picks the form and its target table, and detail_view_type picks the layout
        // variant.
        return new Intent(app(), ContributionActivity.class).putExtra("table_name", table).putExtra("detail_view_type", viewType);
    }

    /** The input of the form row with this label (rows: spacer, label, colon, input). */
    private static EditText input(Activity form, String label) {
        ViewGroup rows = form.findViewById(R.id.othertextlayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Child 1 of each row holds the label text; the first row with an equal label wins.
            if (label.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                return (EditText) row.getChildAt(3);
            }
        }
        // A missing label fails the test with its name rather than returning null.
        throw new AssertionError("no row " + label);
    }

    private static void clickText(View view, String text) {
        // contentEquals compares against the CharSequence as shown. Recursion clicks every
        // matching view, not only the first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each call, so after a delete,
        // position 0 reflects the current list.
        return list.getAdapter().getView(position, null, list);
    }

    // ------------------------------------------------------------------ the phone's and the servers' part

    /** The contributions of the user under /user_contribution/android/<type>/Russia_220, by node. */
    private static Map<String, Map<String, Object>> contributions(String type, String uid) {
        // The TreeMap orders nodes by document id, and a later put with the same id would replace
        // an earlier one.
        Map<String, Map<String, Object>> saved = new TreeMap<>();
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance()
                .collection("user_contribution/android/" + type + "/Russia_220/users/" + uid + "/contributions").get().getResult()) {
            saved.put(document.getId(), document.getData());
        }
        return saved;
    }

    private static byte[] stored(String path) {
        Map<String, byte[]> objects = ReflectionHelpers.getField(FirebaseStorage.getInstance(), "objects");
        // An object never uploaded yields null.
        return objects.get(path);
    }

    private static String storedType(String path) {
        Map<String, Object> metadata = ReflectionHelpers.getField(FirebaseStorage.getInstance(), "metadata");
        // The content type is read from the stored metadata object of that path by reflection.
        return ReflectionHelpers.getField(metadata.get(path), "contentType");
    }
}

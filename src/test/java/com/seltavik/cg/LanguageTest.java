/*
 * Robolectric tests that drive the app as a user would, checking the language screens, audio-pack
 * and image-pack downloads, and pack extraction. Each test first calls install(), which wipes the
 * app, clears the PackManager singleton and the static image-pack selection, and runs the first
 * start up to the sign-in screen. Download tests point AppConfig's URLs at a PackServer on this
 * machine built by startServer, let DownloadHost run the started services and complete the
 * enqueued downloads, then poll with waitFor until the background work is done. The @After method
 * puts the original URLs back and stops any server, so later tests see the real configuration.
 */
package com.seltavik.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LanguagesDetailViewActivity;
import com.seltavik.cg.activity.LanguagesGridViewActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.russia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import app.contribute.ImagePackDownloadDialog;
import app.core.CryptoKeys;
import app.data.AppConstants;
import app.data.DataManager;
import app.download.PackDownloadTask;
import app.download.PackManager;
import app.download.ZipExtractTask;
import app.model.DownloadItem;
import app.model.MenuItem2;
import app.model.PackInfo;
import app.storage.PackDb;
import app.storage.PackRegistry;
import config.AppConfig;
import packs.PackServer;

/** J16 language learning, J17 audio-pack download, J18 image packs, J41 download-complete extraction. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * The package id under which startServer registers the russian pack on the server.
     */
    private static final String PACKAGE_ID = "com.seltavik.language.pack.russian";
    /**
     * Read once at class load, before any test changes them, so stopServer can restore the real
     * URLs.
     */
    private static final String PACK_SERVER_URL = AppConfig.packServerUrl, IMAGE_PACK_URL = AppConfig.imagePackUrl;
    /**
     * Stays null in tests that never call startServer, hence the null check when stopping.
     */
    private PackServer server;

    @After
    public void stopServer() {
        AppConfig.packServerUrl = PACK_SERVER_URL;
        AppConfig.imagePackUrl = IMAGE_PACK_URL;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void categoryWordsShowInTheChosenLanguage() {
        install();
        // Item 1 of the language dialog is the one stored as "german", and the category grid is
        // the next activity started, within 2 s.
        Activity home = AppHost.launch(new Intent(app(), ActivityHomeNew.class));
        click(home, "Lingo Sense");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity grid = AppHost.launch(AppHost.nextStarted(home, 2000));
        assertEquals("german", prefs().getString("base_lang_selected", null));

        // The German-labelled category opens with catName "food"; its detail list shows each
        // Russian word beside its German rendering.
        click(grid, "Essen");
        Intent open = AppHost.nextStarted(grid, 3000);
        assertEquals("food", open.getStringExtra("catName"));
        String shown = AppHost.describe(AppHost.launch(open));
        assertTrue(shown, shown.contains("Хлеб") && shown.contains("Brot") && shown.contains("Wasser"));
    }

    @Test
    public void lockedWordOpensThePremiumDialogForAFreeUser() {
        install();
        // the first start grants is_premium_language (SplashScreen); a free user is one without it
        prefs().edit().putBoolean("is_premium_language", false).apply();
        Activity detail = AppHost.launch(detailIntent("food"));
        // Row 2 of the food list is a locked word: its rendering is masked as "...", and tapping
        // its audio button brings up a dialog whose positive button opens PremiumActivity for
        // result with request code 750.
        View tea = row(detail, 2);
        assertEquals("...", ((TextView) tea.findViewById(R.id.tv_Rendering)).getText().toString());

        tea.findViewById(R.id.audio).performClick();
        AppHost.settle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        org.robolectric.shadows.ShadowActivity.IntentForResult premium = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(750, premium.requestCode);
    }

    @Test
    public void audioPackIsDownloadedFromThePackServerAndExtracted() throws IOException {
        install();
        // The pack is registered with the registry's own server key, so the key exchange succeeds.
        startServer(PackRegistry.packs.get("russian").getServerKey());
        Activity detail = AppHost.launch(detailIntent("greetings"));
        // The wait lets the detail screen show its download prompt, and the positive button
        // accepts it.
        AppHost.settle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        // The service has to run before completeDownloads can find a request, and exactly one
        // download is expected.
        DownloadHost.runStartedServices();
        assertEquals(1, DownloadHost.completeDownloads(10000));
        // Extraction runs in the background, and this preference is set only once it has finished.
        waitFor(() -> prefs().getBoolean("audio_pack_downloaded", false));

        assertTrue(new File(AppConstants.storagePath + "audios/hello.mp3").exists());
        // the pack leaves the download queue, so no further pack is fetched
        assertEquals("", PackManager.get(detail).nextPackName());
    }

    @Test
    public void imagePacksAreExtractedOneAfterAnotherAndMarkedDownloaded() throws IOException {
        install();
        // Only bucket files are used here, so the pack's server key does not matter.
        startServer("unused");
        server.addBucketFile("moscow_images", zip("kremlin.jpg"));
        server.addBucketFile("spb_images", zip("hermitage.jpg"));
        prefs().edit().putString("base_lang_selected", "english").apply();
        Activity grid = AppHost.launch(new Intent(app(), LanguagesGridViewActivity.class));
        // The "go_offline" drawer entry opens the image-pack dialog, tagged "showInappDialog".
        clickDrawer(grid, "go_offline");
        DialogFragment dialog = (DialogFragment) grid.getFragmentManager().findFragmentByTag("showInappDialog");
        ListView packs = dialog.getView().findViewById(R.id.list_view);
        // Selects the first two packs; the third stays unselected, and the check at the end
        // confirms it is not marked downloaded.
        packs.performItemClick(null, 0, 0);
        packs.performItemClick(null, 1, 0);
        dialog.getView().findViewById(R.id.btn_download).performClick();

        DownloadHost.runStartedServices();
        // One download is enqueued at a time, so the selection shrinks to one pack after the first
        // completes, and the services run again for the second.
        assertEquals(1, DownloadHost.completeDownloads(5000));
        waitFor(() -> ImagePackDownloadDialog.selectedPacks.size() == 1);
        // the next selected pack is fetched once the first is in place
        DownloadHost.runStartedServices();
        assertEquals(1, DownloadHost.completeDownloads(5000));
        // Finished only when no pack is left selected and the is_extracting flag is off.
        waitFor(() -> ImagePackDownloadDialog.selectedPacks.isEmpty() && !prefs().getBoolean("is_extracting", false));

        String images = AppConstants.basePath + grid.getString(R.string.imageSaveLocationPart);
        assertTrue(new File(images, "kremlin.jpg").exists() && new File(images, "hermitage.jpg").exists());
        ArrayList<DownloadItem> all = DataManager.getInstance().getImagePacks();
        assertTrue(all.get(0).isDownloaded() && all.get(1).isDownloaded());
        assertFalse(all.get(2).isDownloaded());
    }

    @Test
    public void aTokenWithAWrongServerKeyStartsNoDownload() throws IOException {
        install();
        startServer("not-the-server-key");
        // The key exchange runs in an AsyncTask; the test waits for it to finish, then settles so
        // any work it posted runs before the requests are counted.
        PackDownloadTask task = new PackDownloadTask(app(), "RUSSIAN", false);
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        AppHost.settle(300);
        assertEquals(0, downloadManager().getRequestCount());
        // the key exchange went through but no download started, so the server's version is not
        // kept and the next check offers the pack again
        assertNull(new PackDb(app()).getVersion("russian"));
    }

    @Test
    public void aZipEntryLeavingTheAudioFolderFailsTheExtraction() throws IOException {
        install();
        // The archive holds a normal entry and one whose "../" prefix points outside the folder it
        // is extracted into.
        File zip = new File(app().getFilesDir(), "russian.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(zip("hello.mp3", "../escaped.mp3"));
        }
        // These preferences tell ZipExtractTask that this is an audio pack whose database name is
        // "russian".
        prefs().edit().putBoolean("isImage", false).putString("downloadingItemDbName", "russian").apply();
        new ZipExtractTask(app(), zip.getPath()).execute();
        // A failed extraction shows up as the retry_extraction_on_splash flag.
        waitFor(() -> prefs().getBoolean("retry_extraction_on_splash", false));

        // The escaping entry must not have been written where it points, and the audio pack must
        // not count as downloaded.
        assertFalse(new File(AppConstants.basePath + "escaped.mp3").exists());
        assertFalse(prefs().getBoolean("audio_pack_downloaded", false));
    }

    // ---------------------------------------------------------------- helpers

    /** A first start: launcher, splash (installs the databases), sign-in screen. */
    private static void install() {
        AppHost.freshInstall();
        // The PackManager singleton and the static selection survive between tests in the same
        // JVM, so they are cleared here to keep state from leaking in from an earlier test.
        ReflectionHelpers.setStaticField(PackManager.class, "instance", null);
        ImagePackDownloadDialog.selectedPacks = null;
        // Follows the started activities from the launcher until LoginActivity appears, giving up
        // after 20 s.
        AppHost.follow(AppHost.launch(new Intent(app(), CheckSDCard.class)), LoginActivity.class, 20000);
    }

    private void startServer(String serverKey) throws IOException {
        // The server shares the app's AES key; the russian pack is registered with the registry's
        // secret key and the given server key, and a key other than the registry's leads to no
        // download, as the wrong-key test checks.
        server = new PackServer(CryptoKeys.AES_KEY);
        PackInfo keys = PackRegistry.packs.get("russian");
        server.addPack(PACKAGE_ID, keys.getSecretKey(), serverKey, "1.0", zip("hello.mp3", "thank_you.mp3"));
        // Redirects the app to the local server; stopServer restores both URLs after each test.
        AppConfig.packServerUrl = server.packServerUrl();
        AppConfig.imagePackUrl = server.bucketUrl();
    }

    /**
     * Each entry's content is its own name in bytes, and names are kept as given, "../" included;
     * for example, zip("hello.mp3") gives one entry holding the 9 bytes "hello.mp3".
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Intent detailIntent(String category) {
        // the extras LanguagesGridViewActivity passes
        return new Intent(app(), LanguagesDetailViewActivity.class).putExtra("catName", category)
                .putExtra("table_name", "ld_word");
    }

    private static View row(Activity detail, int position) {
        // Measuring and laying the list out at 1080×5000 makes it bind view holders; without a
        // layout, findViewHolderForAdapterPosition finds none.
        RecyclerView list = detail.findViewById(R.id.lstView_Detail);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the clickable view that shows the text, scrolling the list to it, as a user does. */
    private static void click(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        View view = find(decor, text);
        RecyclerView list = find(decor, RecyclerView.class);
        // Scrolls one position at a time until the text is on screen; the text must exist
        // somewhere in the list, since view is used unchecked below.
        for (int i = 0; view == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle(20);
            view = find(decor, text);
        }
        // Climbs to the nearest ancestor with a click listener, for example from a label up to the
        // row that handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle(600);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Object textOrType) {
        if (textOrType instanceof Class ? ((Class<?>) textOrType).isInstance(view)
                : view instanceof TextView && ((String) textOrType).contentEquals(((TextView) view).getText())) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), textOrType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickDrawer(Activity activity, String tag) {
        ExpandableListView drawer = activity.findViewById(R.id.expandableListView);
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            // Matches the tag of each group's MenuItem2; the group index is turned into a flat
            // list position because the list's positions also count expanded children.
            if (tag.equals(((MenuItem2) drawer.getExpandableListAdapter().getGroup(i)).tag)) {
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), 0);
                AppHost.settle(300);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + tag);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms and fails with "timed out" after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.settle(50);
        }
    }

    private static ShadowDownloadManager downloadManager() {
        return shadowOf((android.app.DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static SharedPreferences prefs() {
        // "myPref" is the preference file that every check in these tests reads and writes.
        return app().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}

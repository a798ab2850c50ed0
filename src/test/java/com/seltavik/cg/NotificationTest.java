/*
 * Drives the guide's notification and background paths under Robolectric. Each test installs the
 * app, continues as guest to the home screen, then fires the daily alarm or hands FcmIntentService
 * a message, and checks the notifications posted, the Intents their taps carry, database rows and
 * subscribed topics. Work enqueued for a JobIntentService is kept by the JobWork shadow in a
 * static queue and runs only when runWork() drains it, so a test must call runWork() directly, or
 * through fireAlarm() or signedInHome(), before checking what that work changes. Setup points the
 * image and registry URLs at local servers and teardown restores them, and both clear the static
 * state a previous test would otherwise leave behind.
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
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.MapViewDetailActivityNew;
import com.seltavik.cg.activity.SplashScreen;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.notificationFcm.FcmIntentService;
import com.seltavik.cg.russia.R;
import com.seltavik.cg.service.SyncCrossAppFirebaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.data.AppConstants;
import app.data.DataManager;
import config.AppConfig;
import packs.PackServer;
import registry.DeviceRegistryServer;

/**
 * Notifications and background work: the word of the day the alarm brings, push messages, the push
 * registration, and the maker's other guides. The host's part (the alarm going off, the system
 * running enqueued JobIntentService work) is played by fireAlarm() and runWork().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationTest.JobWork.class)
public class NotificationTest {

    /**
     * The place tables the word of the day falls back to when the default category's table has no
     * rows, as the retry test checks.
     */
    private static final String[] PLACE_TABLES = {"World_Historical_Places", "Art_Lovers", "Carnival_Connoisseurs"};
    /**
     * Read when the class loads, so stopServers can put back the shared static AppConfig values
     * that startServers overwrites; otherwise later tests would reach servers that were stopped.
     */
    private static final String WOD_BUCKET = AppConfig.wodImageUrl;
    private static final String BUCKET = AppConfig.imagePackUrl;
    private static final String REGISTRY = AppConfig.deviceRegistryUrl;
    private PackServer bucket;
    private DeviceRegistryServer registry;

    @Before
    public void startServers() throws IOException {
        // a fresh process: no work queued, no topics, no cross-app sync done
        forgetJobSchedulers();
        JobWork.queue.clear();
        topics().clear();
        // These flags are static on GlobalApplication and outlive a test, so they are reset for
        // the home launch to start the cross-app sync again.
        GlobalApplication.crossAppSyncStarted = false;
        GlobalApplication.crossAppDataLoaded = false;
        // the buckets of the item and word-of-the-day images, and the device registry
        bucket = new PackServer(new byte[16]);
        AppConfig.wodImageUrl = bucket.bucketUrl();
        AppConfig.imagePackUrl = bucket.bucketUrl();
        // The registry files each registered device under its token; the registration test reads
        // the record back with registry.device().
        registry = DeviceRegistryServer.start();
        AppConfig.deviceRegistryUrl = registry.registrationUrl();
    }

    @After
    public void stopServers() {
        AppConfig.wodImageUrl = WOD_BUCKET;
        AppConfig.imagePackUrl = BUCKET;
        AppConfig.deviceRegistryUrl = REGISTRY;
        bucket.stop();
        registry.stop();
        // Cleared again so that the next test class does not inherit an enqueuer bound to this
        // test's application.
        forgetJobSchedulers();
    }

    @Test
    public void scheduledWordOfTheDayPostsASampleItemThatOpensOnTap() {
        signedInHome();
        // Reaching the home screen schedules a repeating alarm; it must fire at hour 7 and repeat
        // once a day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        fireAlarm();
        // The word of the day posts under id 1, while pushes in these tests post under id 220 and
        // so never replace it.
        Notification wod = notification(1);
        Intent tap = shadowOf(wod.contentIntent).getSavedIntent();
        String name = tap.getStringExtra("term_name");
        // The name in the tap Intent must be the name the database holds for that Intent's term_id
        // and table_name.
        assertEquals(new DataManager().getTermName(tap.getIntExtra("term_id", 0), tap.getStringExtra("table_name")), name);
        assertTrue(text(wod).length() > 0);
        // a push after it: each notification opens its own item
        push(gcm("{'message':'Red Square lights up tonight','entity':'101','table':'World_Historical_Places'}"), null);
        // The push posts its own notification whose tap carries entity 101 as an int term_id.
        assertEquals(101, shadowOf(notification(220).contentIntent).getSavedIntent().getIntExtra("term_id", 0));
        // Read again after the push: the first notification's Intent must still be its own, not
        // marked as coming from a push, and opening it must reach a screen that names the word.
        tap = shadowOf(wod.contentIntent).getSavedIntent();
        assertFalse(tap.getBooleanExtra("intentFromGcm", false));
        assertTrue(AppHost.describe(open(tap)).toLowerCase().contains(name.toLowerCase()));
    }

    @Test
    public void wordOfTheDayRetriesFallBackToPlacesAndPostNothingWhenAllAreEmpty() {
        signedInHome();
        // Makes movie the default category and then empties its table, so the word of the day has
        // to fall back to one of the place tables.
        new DataManager(true).saveDefaultCategories("movie", "movie");
        AppHost.sql("DELETE FROM movie");
        fireAlarm();
        String table = shadowOf(notification(1).contentIntent).getSavedIntent().getStringExtra("table_name");
        assertTrue(table, Arrays.asList(PLACE_TABLES).contains(table));

        // Cleared so that the count below holds only what the second alarm posts.
        manager().cancelAll();
        for (String place : PLACE_TABLES) {
            AppHost.sql("DELETE FROM " + place);
        }
        fireAlarm();
        // With every candidate table empty, the alarm's work ends without posting anything.
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void registrationStoresTheTokenRegistersTheDeviceAndSubscribesTheTopic() {
        signedInHome();
        // The token Firebase hands out must be both the REG_ID saved in "myPref" and the key the
        // registry filed the device under.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        assertEquals(token, prefs.getString("REG_ID", null));
        Map<String, String> device = registry.device(token);
        assertEquals("220", device.get("appid"));
        assertEquals("220.1.0", device.get("topic"));
        // Registration subscribes the topic and the same topic prefixed with "and.".
        assertEquals(new HashSet<>(Arrays.asList("220.1.0", "and.220.1.0")), topics());
    }

    @Test
    public void pushedDataQueryUpdatesAndDeletesRowsAndSwitchesTheTopic() {
        signedInHome();
        // Records in dataquery are separated by "^^", fields by "#@#", and each field's key from
        // its value by "#$#"; the first record sets running_time of movie 401 to "99 min", the
        // second deletes movie 402, and topic_ready "2.0" moves both subscriptions from 220.1.0 to
        // 220.2.0.
        push(gcm("{'message':'Two films changed','topic_ready':'2.0','dataquery':'entity_id#$#401#@#table_name#$#movie"
                + "#@#column_name#$#running_time#@#value#$#99 min#@#action#$#update^^entity_id#$#402#@#table_name#$#movie"
                + "#@#action#$#delete'}"), null);
        // The push only enqueues the update work; the table and the topics change once that work
        // runs.
        runWork();
        assertEquals("99 min", AppHost.sql("SELECT running_time FROM movie WHERE id = 401"));
        assertNull(AppHost.sql("SELECT name FROM movie WHERE id = 402"));
        assertEquals("Two films changed", text(shadowOf(manager()).getAllNotifications().get(0)));
        assertEquals(new HashSet<>(Arrays.asList("220.2.0", "and.220.2.0")), topics());
    }

    @Test
    public void pushedPayloadSplitsItemsFieldsAndValuesAndDropsChangedImages() throws IOException {
        signedInHome();
        // Both files exist before the push; the imagechange record for item 101 must delete that
        // item's image while the other item's image stays.
        File changed = file(AppConstants.imagePath + "images/red_square.jpg");
        File kept = file(AppConstants.imagePath + "images/kremlin.jpg");
        // fields in any order, the action in any case, values trimmed
        push(gcm("{'dataquery':'action#$#imagechange#@#table_name#$#World_Historical_Places#@#entity_id#$#101"
                + "^^value#$# Closed on Mondays #@#column_name#$#phone_number#@#action#$#UPDATE#@#entity_id#$#102"
                + "#@#table_name#$#World_Historical_Places'}"), null);
        runWork();
        assertEquals("Closed on Mondays", AppHost.sql("SELECT phone_number FROM World_Historical_Places WHERE id = 102"));
        assertFalse(changed.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void pushNotificationWithPictureOpensItsItem() {
        signedInHome();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG served from the bucket; the width read back from the notification shows
        // it is the downloaded picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bucket.addBucketFile("square.png", png.toByteArray());
        push(gcm("{'message':'Red Square lights up tonight','entity':'101','table':'World_Historical_Places',"
                + "'image':'" + bucket.bucketUrl() + "square.png'}"), null);
        Notification push = notification(220);
        assertEquals(40, ((Bitmap) push.extras.get(Notification.EXTRA_PICTURE)).getWidth());
        Activity shown = open(shadowOf(push.contentIntent).getSavedIntent());
        assertEquals(MapViewDetailActivityNew.class, shown.getClass());
        assertTrue(AppHost.describe(shown).contains("Red Square"));
    }

    @Test
    public void pushOpensANewEntityAnotherAppOrItsStorePageAndThenThisAppAgain() {
        signedInHome();
        // A message with no gcmdata key, only newentity and a notification body, posts under id 0
        // and passes term_id on as a String, unlike the int of gcm messages.
        push(Collections.singletonMap("newentity", "103"), "A new cathedral");
        Intent tap = shadowOf(notification(0).contentIntent).getSavedIntent();
        assertEquals(CheckSDCard.class.getName(), tap.getComponent().getClassName());
        assertEquals("103", tap.getStringExtra("term_id"));

        String installed = "com.seltavik.cg.finland";
        // Registers a launcher activity for the package, so the package manager treats that app as
        // installed.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed;
        launcher.activityInfo.name = installed + ".Start";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed), launcher);
        // An installed package: the tap launches that app's launcher activity with the entity as
        // an int term_id.
        push(gcm("{'message':'Try Finland','package':'" + installed + "','entity':'7'}"), null);
        tap = shadowOf(notification(220).contentIntent).getSavedIntent();
        assertEquals(installed + ".Start", tap.getComponent().getClassName());
        assertEquals(7, tap.getIntExtra("term_id", 0));

        // This package resolves to no launcher, so the tap opens its store page instead.
        push(gcm("{'message':'Try Ukraine','package':'com.seltavik.cg.ukraine'}"), null);
        tap = shadowOf(notification(220).contentIntent).getSavedIntent();
        assertEquals("http://play.google.com/store/apps/details?id=com.seltavik.cg.ukraine", tap.getDataString());

        // a later message names no package: this app opens, with this message's item
        push(gcm("{'message':'Back in Saint Petersburg','entity':'104','table':'World_Historical_Places'}"), null);
        tap = shadowOf(notification(220).contentIntent).getSavedIntent();
        assertEquals(CheckSDCard.class.getName(), tap.getComponent().getClassName());
        assertEquals(104, tap.getIntExtra("term_id", 0));
    }

    @Test
    public void moreAppsShowsTheOtherGuidesAndOpensTheirStorePages() throws IOException {
        Activity home = signedInHome();
        // the home's background work read the user's apps, this one among them
        assertEquals("Russia", ((Map<?, ?>) SyncCrossAppFirebaseService.appList.get(0)).get("app_name"));
        for (String icon : new String[]{"ukraine.png", "finland.png", "lingo.png"}) {
            // the icons are on the device, so none is fetched
            file(AppConstants.basePath + "category/" + icon);
        }
        // The more-apps dialog lists the other guides read by the cross-app sync; clicking an
        // entry starts a market Intent for its package.
        home.findViewById(R.id.menu_more_apps).performClick();
        AppHost.settle(500);
        View apps = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        clickText(apps, "Install");
        assertEquals("market://details?id=com.seltavik.cg.ukraine", AppHost.nextStarted(home, 1000).getDataString());
        clickText(apps, "Lingo Sense Russian");
        assertEquals("market://details?id=com.seltavik.lingo.russian", AppHost.nextStarted(home, 1000).getDataString());
    }

    private FcmIntentService fcm;

    /** The messaging service gets a message as Firebase hands it over. */
    private void push(Map<String, String> data, String notificationBody) {
        // Built once per test and reused for every push in it, so later messages reach the same
        // service instance.
        if (fcm == null) {
            fcm = Robolectric.buildService(FcmIntentService.class).create().get();
        }
        fcm.onMessageReceived(new RemoteMessage("/topics/220.1.0", data, notificationBody));
        // Lets the main looper run what the service posted, such as a picture download, before the
        // notification is read.
        AppHost.settle(300);
    }

    private static Map<String, String> gcm(String json) {
        // Tests write the JSON with single quotes; each becomes a double quote, so message texts
        // must hold no apostrophe. The service reads the JSON from the gcmdata key.
        return Collections.singletonMap("gcmdata", json.replace('\'', '"'));
    }

    /** Follows a tapped notification's Intent past the launcher, splash and home to the screen it opens. */
    private static Activity open(Intent tap) {
        Activity shown = AppHost.launch(tap);
        // The launcher, splash and home screens each only route onward with startActivity; each
        // step waits up to 20 s for the next Intent.
        while (shown instanceof CheckSDCard || shown instanceof SplashScreen || shown instanceof ActivityHomeNew) {
            shown = AppHost.launch(AppHost.nextStarted(shown, 20000));
        }
        System.out.println("SCREEN " + AppHost.describe(shown));
        return shown;
    }

    private static File file(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Fails the test if the file already exists; the files created are empty.
        assertTrue(file.createNewFile());
        return file;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() {
        // Reads FirebaseMessaging's private topics field by reflection and returns that live set,
        // so clear() in startServers empties the subscriptions themselves.
        return (Set<String>) ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
    }

    private static String text(Notification notification) {
        // Message texts are read from the big-text style extra; String.valueOf turns an absent
        // text into "null".
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ------------------------------------------------------------------ the host's part

    /**
     * Robolectric's job scheduler keeps an enqueued job but drops its work; on a phone the system
     * hands the work's Intent to the JobIntentService. This keeps it for runWork().
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because Robolectric creates shadow instances on its own; startServers clears it,
         * and runWork takes items first in, first out.
         */
        static final List<Intent> queue = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // A copy of the work Intent with the JobInfo's service as its component, so runWork
            // can find which service class to build.
            queue.add(new Intent(work.getIntent()).setComponent(job.getService()));
            // Still hands the job to Robolectric's scheduler, which keeps its own record of it.
            return super.enqueue(job, work);
        }
    }

    /**
     * JobIntentService keeps the job scheduler it first got for each service class in a static map,
     * which outlives a test; emptied, it takes the scheduler of this test's application.
     */
    private static void forgetJobSchedulers() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.app.JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /** Runs each enqueued work item in its JobIntentService, as the system does. */
    private static void runWork() {
        while (!JobWork.queue.isEmpty()) {
            // Work enqueued while an item runs is appended and handled by this same loop, so the
            // queue is empty when it returns.
            Intent work = JobWork.queue.remove(0);
            try {
                // The service is built with the work Intent as its start Intent and then created,
                // as the system would do before handing it work.
                Object service = Robolectric.buildService(Class.forName(work.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), work).create().get();
                AppHost.handleWork(service, work);
            } catch (ClassNotFoundException e) {
                // A component naming a class that is not on the classpath fails the test at once.
                throw new IllegalStateException(e);
            }
            // Runs the callbacks this work posted before the next item starts.
            AppHost.settle(300);
        }
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm manager's part: the next alarm goes off, and the work it starts runs. */
    private static void fireAlarm() {
        // Needs a scheduled alarm: tests call this only after signedInHome(), which schedules the
        // daily one.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        AppHost.settle(300);
        runWork();
    }

    private static Notification notification(int id) {
        Notification notification = shadowOf(manager()).getNotification(id);
        assertNotNull("no notification " + id, notification);
        return notification;
    }

    private static Activity signedInHome() {
        // Resets the install so each test starts from the launcher with no saved state.
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        // Waits up to 20 s for the launcher and splash screens to reach sign-in.
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        Activity home = AppHost.follow(login, ActivityHomeNew.class, 10000);
        // the work the launch queued: the push registration, the cross-app sync
        runWork();
        return home;
    }
}

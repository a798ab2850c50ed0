package com.seltavik.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.cg.russia.R;
import app.data.AppConstants;
import config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part under Robolectric: starts an activity, lets its main looper and background work
 * run, and follows each started Intent to the next screen, as Android does on a phone.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * A fresh install: the in-process stand-ins (Auth, Firestore, Storage) and the app's static
     * state live as long as the test JVM, so each test starts by emptying them, and the phone has
     * Wi-Fi unless the test says otherwise.
     */
    public static void freshInstall() {
        clearFields(com.google.firebase.auth.FirebaseAuth.getInstance());
        clearFields(com.google.firebase.firestore.FirebaseFirestore.getInstance());
        clearFields(com.google.firebase.storage.FirebaseStorage.getInstance());
        ReflectionHelpers.setStaticField(app.data.DataManager.class, "instance", null);
        // a new process: JobIntentService keeps its job enqueuers (each with the job scheduler of the
        // process's application) in a static map
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.app.JobIntentService.class, "sClassWorkEnqueuer").clear();
        // a phone creates the manifest's content providers at process start; Picasso's gives Picasso.get() its context
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        network(true);
        localServers();
    }

    private static packs.PackServer bucket;
    private static feeds.NewsFeedServer feed;
    private static registry.DeviceRegistryServer deviceRegistry;

    /**
     * Points every server setting that a test has not pointed at this machine already at the
     * host's replacement servers, so that no run reaches outside: the image buckets and the pack
     * server, the news feed, the device registry and Directions.
     */
    private static void localServers() {
        try {
            if (bucket == null) {
                bucket = new packs.PackServer(app.core.CryptoKeys.AES_KEY);
                feed = feeds.NewsFeedServer.start();
                deviceRegistry = registry.DeviceRegistryServer.start();
            }
            String directionsUrl = directions.DirectionsServer.start();
            if (!isLocal(AppConfig.imagePackUrl)) AppConfig.imagePackUrl = bucket.bucketUrl();
            if (!isLocal(AppConfig.wodImageUrl)) AppConfig.wodImageUrl = bucket.bucketUrl();
            if (!isLocal(AppConfig.packServerUrl)) AppConfig.packServerUrl = bucket.packServerUrl();
            if (!isLocal(AppConfig.newsFeedUrl)) AppConfig.newsFeedUrl = feed.feedUrl();
            if (!isLocal(AppConfig.deviceRegistryUrl)) AppConfig.deviceRegistryUrl = deviceRegistry.registrationUrl();
            if (!isLocal(AppConfig.directionsApiUrl)) AppConfig.directionsApiUrl = directionsUrl;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isLocal(String url) {
        return url.startsWith("http://127.0.0.1:");
    }

    /** Connects or disconnects the phone's Wi-Fi (with a type name, as a phone reports it). */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        shadow.clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // the mobile entry Robolectric lists by default has no type name either: a phone reports one
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadow.setActiveNetworkInfo(connected ? wifi : null);
    }

    /**
     * The phone's job scheduler: runs the work of each pending job whose JobIntentService class
     * name contains the given text, and returns how many ran.
     */
    public static int runJobs(String service) {
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int ran = 0;
        for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
            if (!job.getService().getClassName().contains(service)) {
                continue;
            }
            scheduler.cancel(job.getId());
            try {
                android.app.Service instance = Robolectric.buildService(Class.forName(job.getService().getClassName())
                        .asSubclass(android.app.Service.class)).create().get();
                handleWork(instance, new Intent().setComponent(job.getService()));
                ran++;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return ran;
    }

    /**
     * Runs a JobIntentService's work on a worker thread, as JobIntentService does, while the main
     * looper runs.
     */
    public static void handleWork(Object service, Intent work) {
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                ReflectionHelpers.callInstanceMethod(androidx.core.app.JobIntentService.class, service, "onHandleWork",
                        ReflectionHelpers.ClassParameter.from(Intent.class, work));
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        worker.start();
        while (worker.isAlive()) {
            settle(10);
        }
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
    }

    /** The first value the query gives in the content database (null for none). */
    public static String sql(String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConstants.dataDir + "/country_guide/country_guide.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        try (Cursor cursor = db.rawQuery(query, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** A 40 x 30 picture. */
    public static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static void clearFields(Object store) {
        for (java.lang.reflect.Field field : store.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(store);
                if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                } else if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (!field.getType().isPrimitive()) {
                    field.set(store, null);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates, starts and resumes the activity for the intent, then lets its work settle. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle(200);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and the time-delayed tasks on it) for the given wall-clock time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            looper.idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to timeoutMillis for the activity to start another screen; returns that Intent or null. */
    public static Intent nextStarted(Activity activity, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
            settle(50);
        }
    }

    /** Follows started Intents from the activity until a screen starts nothing more or is of the wanted class. */
    public static Activity follow(Activity from, Class<?> until, long timeoutMillis) {
        Activity current = from;
        while (!until.isInstance(current)) {
            Intent next = nextStarted(current, timeoutMillis);
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = launch(next);
            System.out.println("SCREEN " + describe(current));
        }
        return current;
    }

    /** Taps "Sign in", signs the email in on the stand-in screen and hands its result back. */
    public static void signInWithEmail(Activity login, String email) {
        login.findViewById(R.id.button_login_now).performClick();
        settle(300);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(auth.AuthStandInActivity.class,
                signIn.putExtra(auth.AuthStandInActivity.EXTRA_EMAIL, email)).setup().get();
        shadowOf(login).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle(1500);
    }

    /**
     * Taps the first shown view with this text, or the nearest view around it that takes taps, as
     * a user's finger does; returns whether one was found.
     */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            settle(300);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen's class and the texts it shows. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

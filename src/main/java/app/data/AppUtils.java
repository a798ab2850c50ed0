/*
 * Holds static helpers that the app's screens share: themed toasts and notifications, a guard
 * around DownloadManager downloads and extraction, input checks, text and date formatting, HMAC
 * and AES helpers, Firebase Storage uploads, Firestore contribution writes, and chained Firestore
 * syncs and account migrations. Each chained sync or migration maps a position index to a fixed
 * collection name, and the completion listener of one step starts the step for the next index
 * until the last one reports to the caller's callback. Review and favourite parsing runs on the
 * single-thread syncExecutor, so local DB writes happen in the order they are queued, while static
 * fields such as userReviews, reviewFetchFailed and contributionSaved carry state between
 * asynchronous callbacks. The instance methods log analytics events through mFirebaseAnalytics,
 * which stays null until getInstance has run once; before that, the logging calls end in their
 * catch blocks.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.AccountCallback;
import app.callbacks.FavouriteSyncCallback;
import app.callbacks.ReviewSyncCallback;
import app.callback.SaveCallback;
import app.callback.SyncCallback;
import callback.UploadCallback;
import config.AppConfig;
import app.core.CryptoKeys;
import app.storage.PackDb;
import app.download.PackManager;
import app.model.CategoryItem;
import app.model.ContributionData;
import model.FavouriteItem;
import app.model.ImageUrls;
import app.model.ReviewItem;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import app.util.HttpHelper;
import app.util.IntentUtils;

/**
 * Common static helpers used across the app.
 *
 * <p>
 * One shared instance is accessible via {@link #getInstance(Context)}.
 */
public class AppUtils {


    /**
     * Seeded once with the current time and shared by randomTransparentColor and randomFadedColor;
     * randomInt does not use this field and builds a fresh Random on each call.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    private static ArrayList cachedReviews = new ArrayList();

    /**
     * Filled during one run of syncCurrentUserReviewsWithFirestore by tasks on syncExecutor, then
     * read by removeStaleReviews as the set of remote reviews to keep. It is public and static, so
     * anything else that changes it during a sync changes what counts as stale.
     */
    public static ArrayList userReviews = new ArrayList();
    // one worker for the reviews and favourites syncs, so each collection's items are stored before
    // the stale local reviews are removed and the sync reports its end
    private static final java.util.concurrent.ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created by the first getInstance call and reused after that; the private constructor means
     * getInstance is the only way to obtain an instance.
     */
    private static AppUtils instance = null;
    /**
     * Set together with instance on the first getInstance call only, so the Context passed on
     * later calls has no effect on which analytics object is used.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static int syncCount = 0;
    /**
     * Reset to false at the start of saveContribution and set to true once Firestore answers or
     * the offline path has run. The one-second check posted at the end of saveContribution reads
     * it to decide whether it should report success itself.
     */
    private static boolean contributionSaved = false;
    /**
     * Volatile because the Firestore completion listener writes it on the main thread while
     * removeStaleReviews reads it on the syncExecutor thread. It is cleared at position 0 of each
     * review sync, and while it is true, removeStaleReviews keeps every local review.
     */
    private static volatile boolean reviewFetchFailed = false;

    /**
     * Installs a global uncaught exception handler that prints the stack trace and then ends the process.
     */
    public static void installCrashHandler() {
        // Replaces the default handler for every thread in the process. Killing its own pid ends
        // the process right after the trace is printed, so the previous default handler is not
        // called.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

    }

    private AppUtils() {
    }

    /**
     * @return singleton instance, creating it on first call (also obtains the
     *         Firebase Analytics instance).
     */
    public static AppUtils getInstance(Context context) {

        // The first call creates the instance and fetches the analytics object from the given
        // context; every later call returns that same object and ignores its argument.
        if (instance == null) {
            instance = new AppUtils();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        return instance;
    }

    /** Returns the active user's Firebase UID, or null if not signed in. */
    public static String getUserId() {
        // Returns null whenever no user is signed in; the sync and migration methods below test
        // for that null to decide whether to touch Firestore at all.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        String userId = null;
        if (mAuth != null) {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                userId = user.getUid();
            }
        }
        return userId;
    }

    /** Returns the signed-in user's profile photo URL, or null. */
    public static String getUserPhotoUrl() {
        String photoUrl = null;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            FirebaseUser user = mAuth.getCurrentUser();
            // Both the user and the photo Uri are checked, so an account without a photo yields
            // null instead of throwing on toString.
            if (user != null && user.getPhotoUrl() != null) {
                photoUrl = user.getPhotoUrl().toString();
            }
        }
        return photoUrl;
    }

    /** Returns the signed-in user's display name, or null. */
    public static String getUserDisplayName() {
        String name = null;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                name = user.getDisplayName();
            }
        }
        return name;
    }

    /**
     * Returns display-friendly identity — display name, email, phone, or
     * localized Guest label.
     */
    public static String getUserLabel(Activity act) {
        // Fields are tried in order: display name, then email, then phone number, then the guest
        // string from resources for anonymous users. A non-anonymous user with none of these
        // filled in, or no signed-in user, gives null.
        String userId = null;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                if (!TextUtils.isEmpty(user.getDisplayName())) {
                    userId = user.getDisplayName();
                } else if (!TextUtils.isEmpty(user.getEmail())) {
                    userId = user.getEmail();
                } else if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                    userId = user.getPhoneNumber();
                } else if (user.isAnonymous()) {
                    userId = act.getResources().getString(R.string.sign_in_guest_text);
                }
            }
        }

        return userId;
    }

    /**
     * Trims before both comparisons and ignores case, so null, "", "   " and " NULL " all give
     * false while "x" gives true. The review migration uses it to decide whether a photo URL is
     * usable.
     */
    public static boolean isNonEmpty(String txt) {
        boolean result = false;
        if (txt != null && !txt.trim().equalsIgnoreCase("")
                && !txt.trim().equalsIgnoreCase("null")) {
            result = true;
        }
        return result;

    }

    /**
     * The length is passed straight to Toast.makeText, where Toast.LENGTH_SHORT is 0 and
     * Toast.LENGTH_LONG is 1. A null or empty message shows nothing at all.
     */
    public static void showToastWithDuration(Context context, String msg, int length) {
        // 0 for short, 1 for length
        if (msg != null && !msg.equalsIgnoreCase("")) {
            Toast toast = Toast.makeText(context, msg, length);

            int textColor = context.getResources().getColor(R.color.text_color_black_white);
            int bgColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);

            // getView can return null on recent Android versions for plain text toasts; the toast
            // is then shown without the custom colours or centring.
            View view = toast.getView();
            if (view != null) {
                try {

                    // SRC_IN keeps the shape and alpha of the toast background drawable but
                    // replaces its colour with bgColor, so rounded corners survive the tint.
                    view.getBackground().setColorFilter(bgColor, Mode.SRC_IN);
                    TextView v = (TextView) view.findViewById(android.R.id.message);
                    v.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                } catch (NullPointerException e) {
                    e.printStackTrace(); // sometimes it happens
                } catch (Exception e) {
                    e.printStackTrace(); // sometimes it happens
                }

            }
            toast.show();
        }
    }

    /*
     * This method shows is toast message with given message on that view.
     */
    public static void showToastAbove(Context context, String msg, int length,
                                      View forView) {
        // 0 for short, 1 for length
        if (msg != null && !msg.equalsIgnoreCase("")) {

            // The toast is anchored at TOP|LEFT, offset from the given view: x is the left edge
            // plus a quarter of the width and y is the bottom plus twice the height. For a view
            // with left 100, width 200, bottom 600 and height 50, the toast sits at x 150, y 700.
            int xOffset = forView.getLeft() + (forView.getWidth() / 4);
            int YOffset = forView.getBottom() + (forView.getHeight() * 2);
            Toast toast = Toast.makeText(context, msg, length);

            int textColor = context.getResources().getColor(R.color.text_color_black_white);
            int bgColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);

            // The view is not null-checked here; a null view throws NullPointerException inside
            // the try, which is caught, and the toast is then shown unstyled.
            View view = toast.getView();
            try {
                view.getBackground().setColorFilter(bgColor, Mode.SRC_IN);
                TextView v = (TextView) view.findViewById(android.R.id.message);
                v.setTextColor(textColor);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, xOffset, YOffset);
            } catch (NullPointerException e) {
                e.printStackTrace(); // sometimes it happens

            }
            toast.show();
        }
    }

    /**
     * Resolves the string resource first and always uses the short duration; styling failures are
     * caught the same way as in showToast.
     */
    public static void showToastRes(Context context, int resId) {
        Toast toast = Toast.makeText(context, context.getResources()
                .getString(resId), Toast.LENGTH_SHORT);

        int textColor = context.getResources().getColor(R.color.text_color_black_white);
        int bgColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);

        View view = toast.getView();
        try {
            view.getBackground().setColorFilter(bgColor, Mode.SRC_IN);
            TextView v = (TextView) view.findViewById(android.R.id.message);
            v.setTextColor(textColor);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } catch (NullPointerException e) {
            e.printStackTrace(); // sometimes it happens
        }
        toast.show();

    }

    /**
     * Unlike showToastWithDuration, this one does not check msg, so an empty string still produces
     * a toast.
     */
    public static void showToast(Context context, String msg) {

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        int textColor = context.getResources().getColor(R.color.text_color_black_white);
        int bgColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);

        View view = toast.getView();
        try {
            view.getBackground().setColorFilter(bgColor, Mode.SRC_IN);
            TextView v = (TextView) view.findViewById(android.R.id.message);
            v.setTextColor(textColor);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } catch (NullPointerException e) {
            e.printStackTrace(); // sometimes it happens
        }
        toast.show();

    }

    /**
     * From Android 12, a PendingIntent has to declare whether it is mutable, so FLAG_IMMUTABLE is
     * added there; older releases get FLAG_UPDATE_CURRENT alone.
     */
    public static int getPendingIntentFlags() {
        return isAndroid12OrAbove() ?
                //Android 12 and above
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                //pre android 12
                PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /** Android 12+ check. Pre-S devices always return false. */
    public static boolean isAndroid12OrAbove() {
        // Build.VERSION_CODES.S is API level 31; isSdkAtLeast compares it with the running
        // device's SDK_INT.
        return isSdkAtLeast(Build.VERSION_CODES.S);
    }

    private static boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_common_notification;

    }

    /**
     * Shows a notification whose tap intent is an empty Intent. The given id decides replacement:
     * posting again with the same id updates the existing notification instead of adding a new
     * one.
     */
    public static void showNotification(Context context, String title, int id) {
        Intent intent = new Intent();
        // The flags come from IntentUtils.pendingIntentFlags, not from getPendingIntentFlags in
        // this class.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                IntentUtils.pendingIntentFlags());
        System.out.println(title);
        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Oreo Fix
        String CHANNEL_ID = "Travel local notification";// The id of the channel.
        // From Android 8.0, a notification must name a channel. Creating a channel whose id
        // already exists does not add a second one, so calling this on every notification is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notiChannel = new NotificationChannel(
                    CHANNEL_ID, "Russia Daily Notification",
                    importance);
            notiChannel
                    .setDescription("Make your travel worth remembering by discovering something exotic!");
            notiChannel.enableLights(true);
            notiChannel.setLightColor(ContextCompat
                    .getColor(context, R.color.title_bg));
            notiChannel.enableVibration(true);

            mNotifyMgr.createNotificationChannel(notiChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo);
        // The title argument serves both as the collapsed content text and as the expanded
        // BigTextStyle body, while the content title is a fixed string.
        builder.setSmallIcon(getNotificationIcon()).setLargeIcon(icon).setContentIntent(pi).setContentTitle("Russia")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setContentText(title);

        mNotifyMgr.notify(id, builder.build());

    }

    /*
     *  This method check weather any download is running or not
     *
     * */
    public static boolean isDownloadInProgress(Context context) {
        // Looks up the id stored under downloadId by startImageDownload or startZipDownload and
        // asks DownloadManager for its status. Paused, pending and running count as in progress; a
        // finished, failed or unknown id, or any exception, gives false.
        boolean downloading = false;
        try {
            context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            // get last downloaded or current being downloading id from shared preference
            SharedPreferences prefs = context.getSharedPreferences(
                    "myPref", Context.MODE_PRIVATE);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            //get last download id from "myPref" and pass to setFilterById to check status
            query.setFilterById(prefs.getLong("downloadId", 0));
            Cursor c = downloadManager.query(query);
            // moveToFirst is false when no download with that id exists, for example the default
            // id 0 before anything was ever enqueued.
            if (c.moveToFirst()) {
                int status = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if ((DownloadManager.STATUS_PAUSED == c.getInt(status)) ||
                        (DownloadManager.STATUS_PENDING == c.getInt(status)) ||
                        (DownloadManager.STATUS_RUNNING == c.getInt(status))) {
                    downloading = true;
                }
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloading;
    }

    /*
     * This method check weather any zip is extracting in background or not.
     *
     *
     * */
    public static boolean isExtracting(Context context) {
        // The is_extracting flag is written by other code; a missing key counts as not extracting.
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPref",
                Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean("is_extracting", false)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Enqueues an image download only when neither a download nor an extraction is active. It
     * stores the download id, file name, item id and isImage=true in myPref, so the code handling
     * the finished download can tell what arrived. Otherwise it shows a themed "download in
     * progress" toast.
     */
    public static void startImageDownload(Context context, String downloadUrl,
                                          String fileName, String itemId) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("myPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        if (!isDownloadInProgress(context) && !isExtracting(context)) {

            try {
                System.out.println("packageDownloadUrl : " + downloadUrl);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setDescription(itemId);
                request.setTitle("Russia");
                request.setDestinationInExternalFilesDir(context, null, fileName);

                // The id returned by enqueue is what isDownloadInProgress later queries, so this
                // write is what blocks a second download while this one runs.
                edit.putLong("downloadId", downloadManager.enqueue(request));
                edit.putString("downloadingItemDbName", fileName);
                edit.putString("downloadingItemId", itemId);
                edit.putBoolean("isImage", true);
                edit.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast toast = Toast.makeText(context, context.getString(R.string.download_in_progress_msg),
                    Toast.LENGTH_SHORT);

            int bgColor;
            int textColor;
            // The SYSTEMDEFAULT preference picks the theme: "DARKMODE" forces dark and "LIGHTMODE"
            // forces light. Any other value, including the default when the key is missing,
            // follows the night-mode bit of the current configuration.
            if (sharedPreferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase(
                    "DARKMODE") || (!sharedPreferences.getString(
                    "SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                    (context.getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                bgColor = context.getResources().getColor(R.color.black);
                textColor = context.getResources().getColor(R.color.white);
            } else {
                bgColor = context.getResources().getColor(R.color.white);
                textColor = context.getResources().getColor(R.color.black);
            }

            View view = toast.getView();
            try {
                view.getBackground().setColorFilter(bgColor, Mode.SRC_IN);
                TextView v = (TextView) view.findViewById(android.R.id.message);
                v.setTextColor(textColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace(); // sometimes it happens
            }

            toast.show();
        }
    }

    /**
     * Same gate as startImageDownload, but for a package zip: the file is saved as zipFileName +
     * ".zip" in the app's external files directory. The two boolean arguments are stored as
     * isPackageDownloading and isPackageUpdating, and isImage is set to false.
     */
    public static void startZipDownload(Context context, String packageDownloadUrl,
                                        String zipFileName, String description, boolean shouldProcessDownload,
                                        boolean shouldProcessUpdate) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("myPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        if (!isDownloadInProgress(context) && !isExtracting(context)) {

            // If there is not a current download, this will be the first one
            try {
                System.out.println("packageDownloadUrl : " + packageDownloadUrl);
                //create enqueue request
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(packageDownloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // For zipFileName "base", the description and the on-disk file name are both
                // "base.zip", while downloadingItemDbName stores just "base".
                request.setDescription(zipFileName + ".zip");
                request.setTitle("Russia");///title of notificaiton popup/status bar while downloading
                request.setDestinationInExternalFilesDir(context, null,
                        zipFileName + ".zip");

                long downloadId = downloadManager.enqueue(request);
                edit.putLong("downloadId", downloadId);


                //Assisting vars for status bar notificaiton
                edit.putString("downloadingItemDbName", zipFileName);
                // downloadingItemId receives the description argument, not the zip name.
                edit.putString("downloadingItemId", description);//productId
                edit.putBoolean("isPackageDownloading", shouldProcessDownload);

                edit.putBoolean("isPackageUpdating", shouldProcessUpdate);
                edit.putBoolean("isImage", false);
                edit.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String messageText = context.getResources().getString(
                    R.string.download_in_progress_msg);
            Toast toast = Toast.makeText(context, messageText, Toast.LENGTH_SHORT);

            int textColor;
            int bgColor;
            // Same theme test as startImageDownload. Here textColor tints the background and
            // bgColor colours the text, so dark mode still ends with a white message on a black
            // background.
            if (sharedPreferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase(
                    "DARKMODE") || (!sharedPreferences.getString(
                    "SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                    (context.getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                textColor = context.getResources().getColor(R.color.black);
                bgColor = context.getResources().getColor(R.color.white);
            } else {
                textColor = context.getResources().getColor(R.color.white);
                bgColor = context.getResources().getColor(R.color.black);
            }

            View view = toast.getView();
            try {
                view.getBackground().setColorFilter(textColor, Mode.SRC_IN);
                TextView v = (TextView) view.findViewById(android.R.id.message);
                v.setTextColor(bgColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace(); // sometimes it happens
            }

            toast.show();
        }
    }

    /**
     * The whole string must be 6 to 24 characters drawn only from ASCII letters, digits and ! @ #
     * $. "abc12!" passes, "abc12" is too short and "abc 123" fails on the space.
     */
    public static boolean isValidPassword(CharSequence target) {
        Pattern regEx = Pattern.compile("[a-zA-Z0-9\\!\\@\\#\\$]{6,24}");
        return !TextUtils.isEmpty(target) && regEx.matcher(target).matches();
    }

    /**
     * Relies on the platform's EMAIL_ADDRESS pattern matching the whole input; null and "" are
     * rejected before the matcher runs.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true if any network of type
     * WIFI or MOBILE is connected; other types such as Ethernet are not counted. checkNetworkToast
     * instead asks only for the active network.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean wifiDataAvailable = false;
        boolean mobileDataAvailable = false;
        ConnectivityManager conManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    wifiDataAvailable = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    mobileDataAvailable = true;
        }
        return wifiDataAvailable || mobileDataAvailable;
    }

    /**
     * Shows a non-cancelable confirm dialog. Its download button records the pack in PackDb with
     * version "0.0" and starts DownloadService, but only when the network is up and no download or
     * extraction is running. b is the pack id; when it is null or empty, PackManager's default
     * pack id is used.
     */
    public static void showDownloadDialog(final Context a, final String b, String s,
                                          String srtDownload, String strCancel) {
        SharedPreferences prefs = a.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        String lang = prefs.getString("base_lang_selected", "english");
        Typeface tf = null;
        // The font depends on the selected base language: punjabi uses one asset font, and
        // gujarati, telugu, malayalam and tamil share another. Every other language leaves tf
        // null, which sets the default typeface.
        if (lang.equalsIgnoreCase("punjabi")) {
            tf = Typeface.createFromAsset(a.getAssets(),
                    "fonts/bulara_5.ttf");
        } else if (lang.equalsIgnoreCase("gujarati") || lang.equalsIgnoreCase("telugu")
                || lang.equalsIgnoreCase("malayalam") || lang.equalsIgnoreCase("tamil")) {
            tf = Typeface.createFromAsset(a.getAssets(),
                    "fonts/shruti.ttf");
        }
        // Fall back to the default pack when no id is given
        final String entityId = (b == null || b.equalsIgnoreCase(""))
                ? PackManager.get(a).getDefaultPackId() : b;
        // The typeface lines after show() depend on the dialog having been shown, since an
        // AlertDialog's button and message views exist only once its content is created.
        AlertDialog alertDialog = new AlertDialog.Builder(a)
                .setCancelable(false)
                .setMessage(s)
                .setPositiveButton(
                        srtDownload,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checks are made at click time, not when the dialog opens, so a
                                // download started while the dialog was visible still blocks this
                                // one.
                                dialog.dismiss();
                                // Check network is available
                                if (isNetworkAvailable(a)) {
                                    if (!isDownloadInProgress(a) && !isExtracting(a)) {
                                        // Updating Pack data to DB
                                        if (entityId != null && !entityId.equalsIgnoreCase("")) {
                                            // The pack id is lowercased before it is stored; open
                                            // and release surround the single addPack call.
                                            PackDb pdbXc = new PackDb(a);
                                            pdbXc.open(a);
                                            pdbXc.addPack(entityId.toLowerCase(), "0.0");
                                            pdbXc.release(a);

                                        }
                                        // Starting downloadService.java to
                                        // complete download in background
                                        Intent i = new Intent(a, DownloadService.class);
                                        i.putExtra("productId", entityId);
                                        i.putExtra("isPackage", false);
                                        // Here isImage is written to myPref; showDownloadConfirm
                                        // passes it to the service as an Intent extra instead.
                                        edit.putBoolean("isImage", false).apply();
                                        a.startService(i);
                                    } else {

                                        showToastWithDuration(a,
                                                a.getString(R.string.msg_downloading_progress),
                                                Toast.LENGTH_LONG);
                                    }

                                } else {
                                    showToastRes(a, R.string.checknetwork);
                                }
                            }
                        })
                .setNegativeButton(strCancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
        ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(tf);
        ((TextView) alertDialog.findViewById(android.R.id.button2)).setTypeface(tf);
        ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(tf);

    }

    /**
     * Same flow as showDownloadDialog, but takes the cancel label before the download label, and
     * hands isImage=false to DownloadService as an Intent extra rather than writing it to
     * preferences.
     */
    public static void showDownloadConfirm(final Context a, final String b, String s,
                                           String strCancel, String srtDownload) {

        SharedPreferences prefs = a.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        String lang = prefs.getString("base_lang_selected", "english");
        Typeface tf = null;
        if (lang.equalsIgnoreCase("punjabi")) {
            tf = Typeface.createFromAsset(a.getAssets(),
                    "fonts/bulara_5.ttf");
        } else if (lang.equalsIgnoreCase("gujarati") || lang.equalsIgnoreCase("telugu")
                || lang.equalsIgnoreCase("malayalam") || lang.equalsIgnoreCase("tamil")) {
            tf = Typeface.createFromAsset(a.getAssets(),
                    "fonts/shruti.ttf");
        }
        // Fall back to the default pack when no id is given
        final String entityId = (b == null || b.equalsIgnoreCase(""))
                ? PackManager.get(a).getDefaultPackId() : b;

        AlertDialog alertDialog = new AlertDialog.Builder(a)
                .setCancelable(false)
                .setMessage(s)
                .setPositiveButton(
                        srtDownload,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Check network is available
                                if (isNetworkAvailable(a)) {
                                    if (!isDownloadInProgress(a) && !isExtracting(a)) {
                                        // Updating Pack data to DB
                                        if (entityId != null && !entityId.equalsIgnoreCase("")) {
                                            PackDb pdbXc = new PackDb(a);
                                            pdbXc.open(a);
                                            pdbXc.addPack(entityId.toLowerCase(), "0.0");
                                            pdbXc.release(a);

                                        }
                                        // Starting downloadService.java to
                                        // complete download in background
                                        Intent i = new Intent(a, DownloadService.class);
                                        i.putExtra("productId", entityId);
                                        i.putExtra("isPackage", false);
                                        // DownloadService receives productId, isPackage=false and
                                        // isImage=false as extras.
                                        i.putExtra("isImage", false);

                                        a.startService(i);
                                    } else {

                                        showToastWithDuration(a,
                                                a.getString(R.string.msg_downloading_progress),
                                                Toast.LENGTH_LONG);
                                    }

                                } else {
                                    showToastRes(a, R.string.checknetwork);
                                }
                            }
                        })
                .setNegativeButton(strCancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
        ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(tf);
        ((TextView) alertDialog.findViewById(android.R.id.button2)).setTypeface(tf);
        ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(tf);

    }

    /**
     * Function to hash Strings
     *
     * @param input String value to be hashed
     * @return Hashed String in Base64 Encoding
     */
    public static String hmacSha256(String input, String secret) {
        // The key is encoded as UTF-8, and the result is Base64 without line breaks, so it fits on
        // one line. Any failure, such as a null secret, is printed and gives null.
        String handle = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"),
                    "HmacSHA256");
            mac.init(signingKey);

            // input.getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] sha256_HMAC_data = mac.doFinal(input.getBytes());
            handle = Base64.encodeToString(sha256_HMAC_data, Base64.NO_WRAP);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return handle;
    }

    /**
     * Decode an AES‑ECB Base64 string back to plain text.
     */
    public static String decryptAes(String encrypted) {
        // Decodes Base64 and then decrypts with the key from getAesKey. Malformed Base64, a wrong
        // key or bad padding all end in the catch, which returns null.
        Key key = getAesKey();
        try {
            Cipher cipher = Cipher.getInstance("AES"); // ECB by default
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Base64.DEFAULT accepts input with or without line breaks.
            byte[] raw = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] clear = cipher.doFinal(raw);
            return new String(clear, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The length of the byte array in CryptoKeys.AES_KEY decides the AES key size; SecretKeySpec
     * only wraps the bytes.
     */
    private static Key getAesKey() {
        return new SecretKeySpec(CryptoKeys.AES_KEY, "AES");
    }

    public static int randomInt(int min, int max) {

        Random rand = new Random();
        // Both bounds are inclusive: min 3 and max 5 give nextInt(3), which returns 0 to 2, so the
        // result is 3 to 5. If max is less than min, the bound is not positive and nextInt throws
        // IllegalArgumentException.
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Generates a random semi-transparent color
     *
     * @return Integer value corresponding to color
     */
    public static int randomTransparentColor() {
        int r = Color.red(0xFFFFFFFF);
        int g = Color.green(0xFFFFFFFF);
        int b = Color.blue(0xFFFFFFFF);

        // The white-based values above are replaced, so each channel is an independent 0 to 255.
        r = random.nextInt(256);
        g = random.nextInt(256);
        b = random.nextInt(256);

        // Alpha 150 out of 255 is roughly 59 percent opacity.
        return Color.argb(150, r, g, b);
    }

    /**
     * Generates a random semi-transparent color
     *
     * @return Integer value corresponding to color
     */
    public static int randomFadedColor() {
        // Alpha 80 out of 255 is roughly 31 percent opacity.
        int alpha = 80;
        int r = Color.red(0xFFFFFFFF);
        int g = Color.green(0xFFFFFFFF);
        int b = Color.blue(0xFFFFFFFF);

        // Each channel starts at 255 from the white constant and adds a random 0 to 255. For
        // example, 255 + 85 = 340, and dividing by 1.7 gives 200.
        r += random.nextInt(256);
        g += random.nextInt(256);
        b += random.nextInt(256);

        double diff = 1.7;

        return Color.argb(alpha, (int) (r / diff), (int) (g / diff),
                (int) (b / diff));
    }

    /**
     * Capitalises the first character of each space-separated word and leaves the rest unchanged.
     * Null gives null.
     */
    public static String toTitleCase(String givenString) {
        if (givenString != null) {
            // Splitting on a single space turns double spaces into empty tokens. substring(0, 1)
            // throws on those, the catch drops them, and "hello  world" becomes "Hello World".
            String[] arr = givenString.trim().split(" ");
            StringBuffer sb = new StringBuffer();
            if (arr.length > 0) {
                for (int i = 0; i < arr.length; i++) {
                    try {
                        String firstChar = arr[i].substring(0, 1);
                        // A first character that is neither a digit nor an ASCII letter is copied
                        // unchanged. ASCII letters are uppercased, and digits pass through
                        // toUpperCase unchanged, so "été" stays "été" while "rome" becomes "Rome".
                        if (!firstChar.matches("[0-9]") && !firstChar.matches(".*[a-zA-Z]+.*")) {
                            sb.append(" ").append(arr[i].charAt(0)).append(arr[i].substring(1));
                        } else {
                            sb.append(" ").append(Character.toUpperCase(arr[i].charAt(0))).
                                    append(arr[i].substring(1));
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString().trim();
        }
        return null;

    }

    /**
     * Null gives null and "" is returned as is. Otherwise only the first character is uppercased,
     * so "aBC" becomes "ABC".
     */
    public static String capitalizeFirst(String input) {
        String output = null;
        if (input != null) {

            if (input.length() == 0) return input;
            output = input.substring(0, 1).toUpperCase() + input.substring(1);
        }
        return output;

    }

    /**
     * Capitalizes each token of the text split by the given delimiters; every
     * token is followed by a space.
     */
    public static String capitalizeTokens(String text, String delimiters) {
        // Every character in delimiters splits the text, and StringTokenizer skips empty tokens,
        // so charAt(0) always has a character. A null text throws NullPointerException from the
        // tokenizer.
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        String result = "";
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextElement().toString();
            String first = String.valueOf(token.charAt(0));
            Locale locale = Locale.US;
            // Each token becomes its first letter uppercased and the rest lowercased in Locale.US,
            // followed by a space. "NEW-york city" with delimiters " -" gives "New York City ",
            // trailing space included.
            result = result + first.toUpperCase(locale) + token.substring(1, token.length()).toLowerCase(locale) + " ";
        }
        return result;
    }

    /**
     * Formats and parse the date string to reuired format.
     *
     * @param dateString : date to be formatted
     * @return formatted date in required format
     */
    public static String formatDate(String dateString) {

        // Formats are tried from most to least specific, and the first pattern that parses decides
        // the output. "2020-05-17" gives "17 May 2020", "2020-05" fails the day pattern and gives
        // "May 2020", and "2020" gives "2020". Input no pattern can parse is returned unchanged.
        // Month names follow the default locale.
        List<String> formatStrings = Arrays.asList("yyyy-MM-dd", "yyyy-MM", "yyyy");
        for (String formatString : formatStrings) {
            try {
                switch (formatString) {
                    case "yyyy":
                        dateString = new SimpleDateFormat("yyyy").format(new SimpleDateFormat(formatString).parse(dateString));
                        break;
                    case "yyyy-MM":
                        dateString = new SimpleDateFormat("MMMM yyyy").format(new SimpleDateFormat(formatString).parse(dateString));
                        break;
                    case "yyyy-MM-dd":
                        dateString = new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat(formatString).parse(dateString));
                        break;
                    default:
                        dateString = new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat(formatString).parse(dateString));
                }
                // Leaves the loop after the first successful parse, so a string already converted
                // is not parsed again by a shorter pattern.
                break;
            } catch (ParseException e) {
                // try the next format
            }
        }

        return dateString;
    }

    /** The contribution screens pass the application; the upload goes to the default bucket. */
    public static void uploadFile(Context context, boolean isImage, String name, File fileToSave, final UploadCallback cb) {
        // Sends the upload to the default Firebase Storage instance; the context argument is not
        // passed on.
        uploadFile(FirebaseStorage.getInstance(), isImage, name, fileToSave, cb);
    }

    public static void uploadBytes(Context context, String fileName, byte[] data, final UploadCallback cb) {
        uploadBytes(FirebaseStorage.getInstance(), fileName, data, cb);
    }

    /**
     * name is a path from the bucket root. The content type is image/jpeg when isImage is true and
     * audio/mpeg otherwise. Failure, success and progress go to cb through the helpers below, each
     * of which tolerates a null callback.
     */
    public static void uploadFile(FirebaseStorage storage, boolean isImage, String name, File fileToSave, final UploadCallback cb) {

        StorageReference imgRef = storage.getReference().child(name);


        // Build metadata
        StorageMetadata metadata;
        if (isImage) {
            metadata = new StorageMetadata.Builder().setContentType("image/jpeg").build();
        } else {
            metadata = new StorageMetadata.Builder().setContentType("audio/mpeg").build();
        }
        // Start upload
        Uri uploadUri = Uri.fromFile(fileToSave);
        UploadTask uploadTask = imgRef.putFile(uploadUri, metadata);

        if (isImage) {
            uploadTask
                    .addOnFailureListener(e -> onImageUploadFailed(name, cb, e))
                    .addOnSuccessListener(snapshot -> onImageUploadDone(cb, snapshot))
                    .addOnProgressListener(snapshot -> reportImageProgress(cb, snapshot));
        } else {
            uploadTask
                    .addOnFailureListener(e -> onAudioUploadFailed(name, cb, e))
                    .addOnSuccessListener(snapshot -> onAudioUploadDone(cb, snapshot))
                    .addOnProgressListener(snapshot -> reportAudioProgress(cb, snapshot));
        }

    }

    /**
     * Uploads the bytes without metadata, so Storage assigns its own content type, and reports
     * through the onStorage helpers.
     */
    public static void uploadBytes(FirebaseStorage storage, String fileName, byte[] data, final UploadCallback cb) {

        StorageReference imgRef = storage.getReference().child(fileName);


        // Start upload
        UploadTask uploadTask = imgRef.putBytes(data);

        uploadTask
                .addOnFailureListener(e -> onStorageUploadFailed(fileName, cb, e))
                .addOnSuccessListener(snapshot -> onStorageUploadDone(cb, snapshot))
                .addOnProgressListener(snapshot -> reportStorageProgress(cb, snapshot));

    }

    private static void onImageUploadFailed(String fileName, UploadCallback callback, Exception exception) {
        System.out.println("Upload failed:" + fileName + " -- error:" + exception);
        if (callback != null)
            callback.onFailure(exception);
    }

    private static void reportImageProgress(UploadCallback callback, UploadTask.TaskSnapshot snapshot) {
        // Progress is a whole percent truncated toward zero: 512 of 2048 bytes gives 25.0,
        // reported as 25.
        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
        if (callback != null)
            callback.onProgress(((int) progress));
    }

    private static void onImageUploadDone(UploadCallback callback, UploadTask.TaskSnapshot snapshot) {
        if (callback != null)
            callback.onSuccess();
    }


    private static void onAudioUploadFailed(String audioFile, UploadCallback callback, Exception exception) {
        System.out.println("Upload failed:" + audioFile + " -- error:" + exception);
        if (callback != null)
            callback.onFailure(exception);
    }

    private static void reportAudioProgress(UploadCallback callback, UploadTask.TaskSnapshot snapshot) {
        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
        if (callback != null)
            callback.onProgress(((int) progress));
    }

    private static void onAudioUploadDone(UploadCallback callback, UploadTask.TaskSnapshot snapshot) {
        if (callback != null)
            callback.onSuccess();
    }

    private static void onStorageUploadFailed(String audioFile, UploadCallback callback, Exception exception) {
        System.out.println("Upload failed:" + audioFile + " -- error:" + exception);
        if (callback != null)
            callback.onFailure(exception);
    }

    private static void reportStorageProgress(UploadCallback callback, UploadTask.TaskSnapshot snapshot) {
        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
        if (callback != null)
            callback.onProgress(((int) progress));
    }

    private static void onStorageUploadDone(UploadCallback callback, UploadTask.TaskSnapshot snapshot) {
        if (callback != null)
            callback.onSuccess();
    }

    /**
     * Calls onStart, builds the Firestore document path from the table name, the fixed app key,
     * the user id and a node name, then writes or queues the contribution. When online, the
     * write's listeners report success or failure. When offline, DataManager stores the
     * contribution as pending and onSuccess is called at once. It must run on a thread with a
     * Looper, because of the Handler created at the end.
     */
    public static void saveContribution(Activity activity, final long timestamp, String tableName, ContributionData contributionData, final SaveCallback callback, boolean isPending) {
        contributionSaved = false;
        System.out.println("Contribute FireStore : saveContributionToFireStore");
        callback.onStart();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The same fixed app key is built in savePendingContribution, so a pending contribution
        // uploaded later lands under the same path as a direct save.
        String appKey = "Russia_" + "220";
        String userId = getUserId();

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        // For timestamp 123, table "food_item" and entity "Soup", the node is "123_food
        // item_Soup"; underscores in the table name become spaces, so the node name keeps its
        // three underscore-separated parts.
        String finalNode = timestamp + "_" + contributionData.getTableName().replace("_", " ") + "_" + contributionData.getEntityName();

        System.out.println("Contribution Upload Check : Final Node : " + finalNode);
        System.out.println("Contribution Upload Check : Table Name : " + contributionData.getTableName());

        // The path reads
        // user_contribution/android/<tableName>/<appKey>/users/<userId>/contributions/<finalNode>;
        // a null user id is concatenated as the text "null".
        DocumentReference dr = db.document("/user_contribution/android/" + tableName + "/" + appKey
                + "/users/" + userId + "/contributions/" + finalNode + "/");

        Map<String, Object> data = contributionData.toMap();

        // Passing FALSE asks only whether the active network is connected, with no toast.
        Boolean isNetworkAvailable = checkNetworkToast(activity, Boolean.FALSE, "");

        if (isNetworkAvailable) {
            // The listeners are registered with the activity, so the Task API removes them when
            // the activity stops; a write that finishes after that calls neither callback.
            dr.set(data)
                    .addOnCompleteListener(activity, new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            // On a failed write, both listeners run: this one only marks the save
                            // as answered, and the failure listener below calls onFailure.
                            contributionSaved = true;
                            if (task.isSuccessful()) {
                                System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete");
                                callback.onSuccess();
                                Log.d("FireStore", "Added contribution");
                            } else {
                                System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete : Fail");


                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            contributionSaved = true;
                            System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Fail");

                            callback.onFailure();
                            Log.w("FireStore", "Error adding contribution", e);
                        }
                    });
        } else {
            // Marking the save as answered keeps the delayed check from calling onSuccess a second
            // time.
            contributionSaved = true;
            System.out.println("Contribute FireStore : offline");

            String filePath = contributionData.getFilePath();
            // The pending entry stores the local file path, row 0, both table names, the
            // description, the media path and the data map. savePendingContribution later receives
            // these back as finalNode and data to retry the write.
            DataManager dm = new DataManager(true);

            dm.savePendingOffline(filePath, 0, tableName, finalNode, contributionData.getTableName(),
                    contributionData.getDescription(), contributionData.getMediaPath(), data);
            callback.onSuccess();
        }

        // Report success if Firestore has not answered within one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires 1000 ms after the save began, on the Looper of the thread that called
                // saveContribution, and does nothing once either listener or the offline branch
                // has set the flag.
                if (!contributionSaved) {
                    callback.onSuccess();
                }
            }
        }, 1000);

    }

    /**
     * Retries a contribution saved while offline. context must be an Activity, because the
     * listeners are registered with (Activity) context. The pending row is cleared only after
     * Firestore confirms the write; a failure only logs, so the row stays for a later attempt.
     */
    public static void savePendingContribution(Context context, String typePendingItem,
                                               String finalNode, Map<String, Object> data,
                                               final int row, String userId) {
        System.out.println("Contribute FireStore : savePendingContributionToFireStore");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String appKey = "Russia_" + "220";
        // A caller may pass a null userId; the current Firebase user is then used, which may
        // itself be null when nobody is signed in.
        if (userId == null) {
            try {
                userId = getUserId();
            } catch (NullPointerException e) {
                System.out.println("Contribute FireStore : savePendingContributionToFireStore : userId exception");
                e.printStackTrace();
            }
        }

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        // An ingredients value stored as one %-separated string is split back into a list before
        // upload: "salt%pepper%oil" becomes ["salt", "pepper", "oil"]. A value without % is left
        // as is.
        if (data.containsKey("ingredients")) {

            Object ingredients = data.get("ingredients");
            String ingredientsString = String.valueOf(ingredients);
            if (ingredientsString.contains("%")) {
                String[] noToAdd = ingredientsString.split("\\%");
                List<String> list = Arrays.asList(noToAdd);

                List<String> ingredientsArray = new ArrayList<String>();

                int i;
                for (i = 0; i < list.size(); i++) {
                    ingredientsArray.add(list.get(i));
                }

                data.put("ingredients", ingredientsArray);
            }
        }

        DocumentReference dr = db.document("/user_contribution/android/" + typePendingItem + "/" + appKey
                + "/users/" + userId + "/contributions/" + finalNode + "/");

        System.out.println("Contribute FireStore : savePendingContributionToFireStore : " + dr + " : " + context);
        // Uses the application context for the check, with no toast; when offline, nothing is
        // written and the pending row stays.
        Boolean isNetworkAvailable = checkNetworkToast(context.getApplicationContext(), Boolean.FALSE, "");

        if (isNetworkAvailable) {
            dr.set(data)
                    .addOnCompleteListener((Activity) context, new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                System.out.println("Contribute FireStore : Split check : Added contribution");

                                Log.d("Split check", "Added contribution");
                                DataManager dm = new DataManager(true);
                                // Clears the pending row only once Firestore reports success.
                                dm.clearPending(row);
                            } else {
                                System.out.println("Contribute FireStore : Split check : Added contribution : unsuccessful " + task.getException());

                            }
                        }
                    })
                    .addOnFailureListener((Activity) context, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            System.out.println("Contribute FireStore : Split check : Error adding contribution");

                            Log.w("Split check", "Error adding contribution", e);
                        }
                    });
        }
    }

    /**
     * Returns TRUE only when the active network exists and is connected. When offline and
     * showNotification is TRUE, it shows either the default "check network" text or customMessage,
     * themed like the other toasts. Any exception, including unboxing a null showNotification
     * while offline, gives FALSE.
     */
    public static Boolean checkNetworkToast(Context context, Boolean showNotification, String customMessage) {
        Boolean status = Boolean.FALSE;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm
                    .getActiveNetworkInfo();
            // Only the active network is checked, unlike isNetworkAvailable, which scans every
            // WIFI and MOBILE network.
            if (activeNetwork != null
                    && activeNetwork.isConnected()) {
                status = Boolean.TRUE;

            } else {
                // With showNotification FALSE, the offline case returns FALSE silently;
                // saveContribution and savePendingContribution rely on this.
                if (showNotification) {
                    final Toast msg;
                    if (customMessage == null || customMessage.trim().equals("")) {

                        msg = Toast.makeText(context,
                                R.string.checknetwork,
                                Toast.LENGTH_LONG);
                        int textColor = context.getResources().getColor(R.color.text_color_black_white);
                        int bgColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
                        try {
                            View view = msg.getView();
                            view.getBackground().setColorFilter(bgColor, Mode.SRC_IN);
                            TextView v = (TextView) view.findViewById(android.R.id.message);
                            v.setTextColor(textColor);
                            msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace(); // sometimes it happens
                        }

                        msg.show();
                        // The toast is requested as LENGTH_LONG but cancelled after 1000 ms, so it
                        // is visible for about a second. The Handler binds to the calling thread's
                        // Looper, so this path must run on such a thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msg.cancel();
                            }
                        }, 1000);
                    } else {

                        msg = Toast.makeText(
                                context, customMessage,
                                Toast.LENGTH_LONG);

                        int textColor = context.getResources().getColor(R.color.text_color_black_white);
                        int bgColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
                        View view = msg.getView();
                        try {
                            view.getBackground().setColorFilter(bgColor, Mode.SRC_IN);
                            TextView v = (TextView) view.findViewById(android.R.id.message);
                            v.setTextColor(textColor);
                            msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace(); // sometimes it happens
                        }
                        msg.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msg.cancel();
                            }
                        }, 1000);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /** Asks for an in-app review; falls back to the store page when the request fails. */
    public static void launchInAppReview(Activity activity) {
        // Requests review info from the Play in-app review API. A successful request launches the
        // review flow; an unsuccessful one opens the store page instead, or shows the network
        // toast when offline.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task task = manager.requestReviewFlow();
        // A failed request reaches both listeners: onReviewFlowRequested sees task.isSuccessful()
        // false, and onReviewFlowFailed also runs.
        task.addOnCompleteListener(result -> onReviewFlowRequested(manager, activity, result));
        task.addOnFailureListener(e -> onReviewFlowFailed(activity, e));
    }

    public static void requestInAppReview(Activity activity) {
        launchInAppReview(activity);
    }

    /**
     * Nothing is done after the flow ends; the review API does not report whether the user
     * actually left a review.
     */
    private static void onReviewFlowDone(Task task) {
    }

    /**
     * On success, the ReviewInfo from the request is handed to launchReviewFlow.
     */
    private static void onReviewFlowRequested(ReviewManager manager, Activity activity, Task task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, (ReviewInfo) task.getResult())
                    .addOnCompleteListener(flow -> onReviewFlowDone(flow));
        } else {
            System.out.println("InAppAPI : Rate App : task not successful");
            if (isNetworkAvailable(activity)) {
                String packageName = activity.getPackageName();
                try {
                    // The market: scheme is tried first. When no installed app handles it,
                    // ActivityNotFoundException falls through to the web address of the same store
                    // page.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            } else {
                // A null custom message selects the default "check network" string in
                // checkNetworkToast.
                checkNetworkToast(activity, Boolean.TRUE, null);
            }
        }
    }

    /**
     * Same store-page fallback as the unsuccessful branch of onReviewFlowRequested, used when the
     * request task itself fails.
     */
    private static void onReviewFlowFailed(Activity activity, Exception exception) {
        if (isNetworkAvailable(activity)) {
            String packageName = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else {
            checkNetworkToast(activity, Boolean.TRUE, null);
        }
    }

    public static void initActivity(Activity activity) {
    }

    /** Loads the reviews list from the server; returns null when the request fails. */
    public static ArrayList fetchServerReviews() {
        // Returns null when the fetch or the top-level JSON parse throws, because the list is
        // created only after the response parses. From that point on, a failure returns the
        // entries collected so far, for example an empty list when "details" is missing.
        ArrayList list = null;
        try {
            HttpHelper httpHelper = new HttpHelper();
            String response = httpHelper.fetch("http://api.reviews-feed.example/foodapi/rest/data/getccdata?appid=220", false);
            JSONObject object = new JSONObject(response);
            list = new ArrayList();
            // optJSONArray gives null for a missing key; array.length() then throws, and the outer
            // catch returns the empty list.
            JSONArray array = object.optJSONArray("details");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // optString returns "" rather than null for a missing key, so the null check
                // always passes. An empty or badly formatted date fails to parse and leaves time
                // at 0.
                String date = jsonObject.optString("date").toString();
                long time = 0L;
                if (date != null) {
                    try {
                        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Each entry becomes a ReviewItem with the app key, email, rating, comments, the
                // raw date and its parsed milliseconds, plus the fixed values 0 and 1 in its last
                // two arguments.
                list.add(new ReviewItem(jsonObject.optInt("appKey"), "", jsonObject.optString("email"), "",
                        jsonObject.optString("userRating").toString(), jsonObject.optString("userComments").toString(),
                        date, time, 0, 1));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the current user's reviews of one collection from Firestore into the
     * local DB, then moves on to the next collection.
     */
    public static void syncCurrentUserReviewsWithFirestore(ReviewSyncCallback callback, ArrayList reviews, int position) {
        // Reads one of nine fixed collections per call, chosen by position, and must be started
        // with position 0. Each step calls onStart, fetches the user's review_collection, queues
        // the parsing on syncExecutor and moves on to the next position; after the last one, the
        // stale-review removal is queued. Without a signed-in user, it ends with onDone at once.
        callback.onStart();
        if (position == 0) {
            // the stale check compares with this sync's reviews only
            userReviews.clear();
            // Cleared together with userReviews at the start, so a failure from an earlier run
            // cannot block deletions in this one.
            reviewFetchFailed = false;
        }
        String userId = getUserId();
        ArrayList collections = new ArrayList();
        collections.add("places");
        collections.add("food");
        collections.add("movie");
        collections.add("animal");
        collections.add("flora");
        collections.add("language");
        collections.add("people");
        collections.add("route");
        collections.add("cc");
        // position must lie between 0 and 8; any other value throws IndexOutOfBoundsException from
        // collections.get.
        String collection = (String) collections.get(position);
        if (userId != null) {
            FirebaseFirestore.getInstance().collection("user_contribution").document(collection).collection("user_collection").document(userId)
                    .collection("review_collection").get()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : task.isSuccessful() ");
                                // Parsing and DB writes run off the main thread. The next
                                // collection's query starts right away, without waiting for this
                                // task, while the single worker keeps the parse tasks and the
                                // final stale removal in submission order.
                                syncExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                                            try {
                                                ReviewItem review = new ReviewItem();
                                                // Firestore returns whole numbers as Long, so
                                                // entity_id is cast to Long. A missing or
                                                // non-numeric field throws, and the catch below
                                                // skips just that document.
                                                review.setEntityId(((Long) document.getData().get("entity_id")).intValue());
                                                // String.valueOf turns a missing rating into the
                                                // text "null" rather than throwing.
                                                review.setRating(String.valueOf(document.getData().get("entity_rating")));
                                                review.setFeedback((String) document.getData().get("entity_feedback"));
                                                review.setTimestamp((String) document.getData().get("entity_rate_timeStamp"));
                                                review.setUserId(userId);
                                                review.setUserName(getUserDisplayName());
                                                review.setSynced(1);
                                                new DataManager(true).saveReview(review);
                                                // Each review is saved locally first and then added
                                                // to userReviews, the list that removeStaleReviews
                                                // treats as the set still on the server.
                                                userReviews.add(review);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else {
                                System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : task.isSuccessful() not ");
                                reviewFetchFailed = true;
                                return;
                            }
                            // Reached only after a successful read; an unsuccessful completion
                            // returns above without advancing.
                            if (position < collections.size() - 1) {
                                syncCurrentUserReviewsWithFirestore(callback, reviews, position + 1);
                            } else if (position >= collections.size() - 1) {
                                removeStaleReviewsAsync(userReviews, userId, callback);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed read advances the chain from here. At the last position, it
                            // reports onDone directly, without queuing the stale-review removal.
                            System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : onFailListener() ");
                            if (position < collections.size() - 1) {
                                syncCurrentUserReviewsWithFirestore(callback, reviews, position + 1);
                            } else {
                                callback.onDone();
                            }
                        }
                    });
        } else {
            // With no signed-in user, no collection is read and nothing is deleted locally.
            callback.onDone();
        }
    }

    /**
     * Queued on syncExecutor behind the last collection's parse task, so the comparison sees every
     * review collected in this run.
     */
    private static void removeStaleReviewsAsync(ArrayList reviews, String userId, ReviewSyncCallback callback) {
        syncExecutor.execute(() -> removeStaleReviews(userId, reviews, callback));
    }

    /** Deletes local reviews of the user that are no longer present in Firestore. */
    private static void removeStaleReviews(String userId, ArrayList reviews, ReviewSyncCallback callback) {
        // A local review is kept when any collected remote review has the same entity id, and
        // deleted otherwise. For local ids {4, 7, 9} and remote ids {4, 9}, only 7 is deleted.
        // Completion is then posted to the main thread after 100 ms.
        try {
            // The label lets a match in the inner loop skip straight to the next local review,
            // without reaching the delete.
            localLoop:
            for (ReviewItem local : (ArrayList<ReviewItem>) new DataManager(true, true).getUserReviewItems(userId)) {
                for (ReviewItem remote : (ArrayList<ReviewItem>) reviews) {
                    if (local.getEntityId() == remote.getEntityId()) {
                        continue localLoop;
                    }
                }
                // Once any collection read has been unsuccessful, a missing remote copy may only
                // mean it was never read, so no local review is deleted.
                if (reviewFetchFailed) {
                    continue;
                }
                try {
                    new DataManager(true).deleteReview(local.getEntityId(), userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The main Looper makes ReviewSyncFinishedTask, and through it the callback, run on
            // the UI thread rather than on the executor.
            new Handler(Looper.getMainLooper()).postDelayed(new ReviewSyncFinishedTask(callback), 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the try block, so it becomes true even when reading or deleting threw.
        AppConstants.firebaseReviewsSynced = true;
        System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : FIREBASE_REVIEWS_SYNCED : "
                + AppConstants.firebaseReviewsSynced);
    }

    /**
     * The EduBank sync of SyncEdubankWithFirebaseService: runs syncFavouriteWithFireStore and
     * reports its progress to the service's SyncCallback.
     */
    public static void syncEdubank(ArrayList items, final SyncCallback callback, String appName,
                                   SharedPreferences prefs) {
        // Adapts SyncCallback to FavouriteSyncCallback: onStart maps to onSyncStarted, onFailed to
        // onSyncFailed and onDone to onSyncComplete.
        syncFavouriteWithFireStore(items, new FavouriteSyncCallback() {
            @Override
            public void onStart() {
                callback.onSyncStarted();
            }

            @Override
            public void onFailed() {
                callback.onSyncFailed();
            }

            @Override
            public void onDone() {
                callback.onSyncComplete();
            }
        }, appName, prefs);
    }

    /**
     * Writes the local favourites to Firestore in one batch, then refreshes the
     * local DB from Firestore.
     */
    public static void syncFavouriteWithFireStore(ArrayList favourites, FavouriteSyncCallback callback, String appName,
                                                  SharedPreferences prefs) {
        // Without a signed-in user, it reports onFailed and writes nothing. Otherwise it writes
        // every local favourite into one batch under the user's favourite_collection of the
        // matching collection. After the commit completes, whether it succeeded or not, it
        // re-reads the collections from position 0 into the local DB.
        System.out.println("Rev check : syncFavouriteWithFireStore");
        callback.onStart();
        String userId = getUserId();
        if (userId != null) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            WriteBatch batch = db.batch();
            // With placesOnly set, every favourite goes to "places". Otherwise collection starts
            // as null and is chosen per item from its view type and, for list_view, its table
            // name.
            String collection = AppConfig.placesOnly.booleanValue() ? "places" : null;
            if (favourites != null && favourites.size() > 0) {
                for (int i = 0; i < favourites.size(); i++) {
                    // An item whose view type or table name matches no case keeps the collection
                    // chosen for the previous item in the list.
                    if (!AppConfig.placesOnly) {
                        switch (((CategoryItem) favourites.get(i)).getViewType()) {
                            case "list_view":
                                String tableName = ((CategoryItem) favourites.get(i)).getTableName();
                                if (tableName.equalsIgnoreCase("movie")) {
                                    collection = "movie";
                                } else if (tableName.equalsIgnoreCase("flora")) {
                                    collection = "flora";
                                } else if (tableName.equalsIgnoreCase("animal")) {
                                    collection = "animal";
                                } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                                    collection = "Celebrity_Cells";
                                } else if (tableName.equalsIgnoreCase("cc")) {
                                    collection = "cc";
                                }
                                break;
                            case "food_view":
                                collection = "food";
                                break;
                            case "language_view":
                                collection = "language";
                                break;
                            case "map_view":
                                collection = "places";
                                break;
                            case "route_view":
                                collection = "route";
                                break;
                            default:
                                break;
                        }
                    }
                    CategoryItem item = (CategoryItem) favourites.get(i);
                    // The document id is the lowercased table name, an underscore and the item id,
                    // so table "Food" with id 12 becomes "food_12". Saving the same favourite
                    // twice overwrites one document.
                    String docId = item.getTableName().toLowerCase() + "_" + item.getId();
                    Map map = new FavouriteItem(item.getId(), item.getName().toLowerCase(),
                            item.getTableName().toLowerCase(), item.getImage(), "220", appName).toFavouriteMap();
                    batch.set(db.collection("user_contribution").document(collection).collection("user_collection").document(userId)
                            .collection("favourite_collection").document(docId), map);
                }
                // Reading starts only after the batch commit has completed, so the reads see this
                // batch's writes when the commit succeeded.
                batch.commit().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            System.out.println("Data saved non sync ids");
                        } else {
                            System.out.println("Data not saved :" + task.getException());
                        }
                        getFavouriteAndUpdateLocalDB(userId, db, callback, 0, prefs);
                    }
                });
            } else {
                // With no local favourites, nothing is written and the refresh starts at once.
                getFavouriteAndUpdateLocalDB(userId, db, callback, 0, prefs);
            }
        } else {
            callback.onFailed();
        }
    }

    /**
     * Its list of nine collections is in a different order from the review sync and includes
     * Celebrity_Cells instead of people. Each step calls onStart and fetches one
     * favourite_collection. With a null userId, nothing is started and no callback follows.
     */
    private static void getFavouriteAndUpdateLocalDB(String userId, FirebaseFirestore db, FavouriteSyncCallback callback,
                                                     int position, SharedPreferences prefs) {
        System.out.println("Syncc checkk : getFavouriteAndUpdateLocalDB : position : " + position);
        callback.onStart();
        ArrayList collections = new ArrayList();
        collections.add("places");
        collections.add("food");
        collections.add("movie");
        collections.add("animal");
        collections.add("flora");
        collections.add("route");
        collections.add("Celebrity_Cells");
        collections.add("language");
        collections.add("cc");
        // position must be 0 to 8, matching the nine entries added above.
        String collection = (String) collections.get(position);
        if (userId != null) {
            FirebaseFirestore.getInstance().collection("user_contribution").document(collection).collection("user_collection").document(userId)
                    .collection("favourite_collection").get()
                    .addOnCompleteListener(task -> onFavouritesFetched(prefs, position, collections, callback, userId, db, task))
                    .addOnFailureListener(e -> onFavouritesFetchFailed(position, collections, userId, db, callback, prefs, e));
        }
    }

    private static void onFavouritesFetched(SharedPreferences prefs, int position, ArrayList collections,
                                            FavouriteSyncCallback callback, String userId, FirebaseFirestore db, Task task) {
        if (task.isSuccessful()) {
            try {
                // FavouriteSyncTask receives the query task, prefs, position, the collection list
                // and the callback, and runs on the same single-thread executor as the review
                // parsing.
                syncExecutor.execute(
                        new FavouriteSyncTask(task, prefs, position, collections, callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        // With placesOnly, the chain stops after position 0, "places"; otherwise it requests the
        // next collection before the executor has parsed this one.
        if (position < collections.size() - 1) {
            if (!AppConfig.placesOnly) {
                getFavouriteAndUpdateLocalDB(userId, db, callback, position + 1, prefs);
            }
        } else if (position >= collections.size() - 1) {
            // Cleared after the last collection's read succeeds, while its parse task may still be
            // queued on the executor.
            GlobalApplication.isFavouriteSyncRunning = false;
        }
    }

    private static void onFavouritesFetchFailed(int position, ArrayList collections, String userId, FirebaseFirestore db,
                                                FavouriteSyncCallback callback, SharedPreferences prefs, Exception e) {
        String message;
        // A failed read moves on to the next collection unless it was the last one or placesOnly
        // is set; those cases clear the running flag and report onFailed.
        if (position < collections.size() - 1 && !AppConfig.placesOnly) {
            getFavouriteAndUpdateLocalDB(userId, db, callback, position + 1, prefs);
            message = "EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : getFavouriteAndUpdateLocalDB";
        } else {
            GlobalApplication.isFavouriteSyncRunning = false;
            callback.onFailed();
            message = "EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : onFavouritesRefreshFailed : Failed";
        }
        System.out.println(message);
        System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
    }

    /**
     * Copies the user's name and photo into every entity the user reviewed,
     * walking the collections one by one.
     */
    public static void updateUserInfoInReviews(String userName, String userId, AccountCallback callback, int position) {
        // A null user id returns at once, with no callback. For each of the nine collections, the
        // user's review_collection is read, and the user's entry under each reviewed entity's
        // user_list is updated with the given name and the current photo URL. The callback hears
        // only from the last position, "cc".
        if (userId == null) {
            return;
        }
        String collection;
        // The position-to-collection mapping here matches migrateFirestoreUserCollectionReviews;
        // any other position maps to an empty collection name.
        switch (position) {
            case 0:
                collection = "places";
                break;
            case 1:
                collection = "movie";
                break;
            case 2:
                collection = "flora";
                break;
            case 3:
                collection = "animal";
                break;
            case 4:
                collection = "people";
                break;
            case 5:
                collection = "food";
                break;
            case 6:
                collection = "language";
                break;
            case 7:
                collection = "route";
                break;
            case 8:
                collection = "cc";
                break;
            default:
                collection = "";
                break;
        }
        try {
            FirebaseFirestore db = GlobalApplication.getFirestore();
            // This query lists which entities the user reviewed; the name and photo are written to
            // the entity side, not to these documents.
            Query reviews = db.collection("user_contribution").document(collection).collection("user_collection").document(userId).collection("review_collection");
            Map userInfo = new HashMap();
            userInfo.put("user_name", userName);
            userInfo.put("user_image_url", getUserPhotoUrl());
            // userInfo holds the name passed in and the photo URL read at call time, for example a
            // null photo when the account has none.
            reviews.get().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        if (((QuerySnapshot) task.getResult()).size() > 0) {
                            Iterator iterator = ((QuerySnapshot) task.getResult()).iterator();
                            while (iterator.hasNext()) {
                                DocumentSnapshot document = (QueryDocumentSnapshot) iterator.next();
                                // The entity document id is the stored table name, an underscore
                                // and the id, for example "movie_15", the same id scheme as the
                                // favourites.
                                String docId = document.get("entity_tableName") + "_" + document.get("entity_id");
                                try {
                                    DocumentReference userDoc = db.collection("user_contribution").document(collection)
                                            .collection("entity_collection").document(docId).collection("user_list").document(userId);
                                    // update changes only these two fields and fails when the
                                    // user_list document does not exist; each failure is only
                                    // logged.
                                    userDoc.update(userInfo).addOnSuccessListener(new OnSuccessListener() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            System.out.println("Doc updated: " + userDoc.getPath());
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            System.out.println("Doc update Failed: " + userDoc.getPath());
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Every position except 8 returns without calling back, so onSuccess
                            // and onFailure reflect only the "cc" collection's read.
                            if (position != 8) {
                                return;
                            }
                        } else {
                            System.out.println("No data to update to new user");
                            if (position != 8) {
                                return;
                            }
                        }
                        callback.onSuccess();
                    } else {
                        System.out.println("Get Data to update new user :: FAILED");
                        // A failed read at any other position is only logged.
                        if (position == 8) {
                            callback.onFailure(task.getException());
                        }
                    }
                }
            });
            // The next position starts right after this query is issued, without waiting for its
            // result, so all nine queries run concurrently.
            if (position < 8) {
                updateUserInfoInReviews(userName, userId, callback, position + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the old user's entries in the entity user lists to the new user,
     * then continues the review migration with the next collection.
     */
    public static void migrateFireStoreEntityCollectionReviews(int position, String collection, String oldUserId,
                                                               String newUserId, String userName, ArrayList items,
                                                               AccountCallback callback) {
        // For each migrated item, the batch writes the new user's entry under the entity's
        // user_list and collects the old user's entry for deletion. After the commit, whatever its
        // outcome, the chain continues with the next collection's review migration, or calls
        // onSuccess once position has reached 8.
        try {
            FirebaseFirestore db = GlobalApplication.getFirestore();
            CollectionReference entities = db.collection("user_contribution").document(collection).collection("entity_collection");
            WriteBatch batch = db.batch();
            ArrayList docsToDelete = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                try {
                    String docId = ((FavouriteItem) items.get(i)).getEntityTableName() + "_"
                            + ((FavouriteItem) items.get(i)).getEntityId();
                    // Deletion waits for the batch result, so the old entry is never removed
                    // before its copy is written.
                    DocumentReference oldDoc = entities.document(docId).collection("user_list").document(oldUserId);
                    // The item's toUserListMap output becomes the whole new document, replacing
                    // any entry the new user already had for that entity.
                    batch.set(entities.document(docId).collection("user_list").document(newUserId), ((FavouriteItem) items.get(i)).toUserListMap());
                    docsToDelete.add(oldDoc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            batch.commit().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        // Old entries are deleted one by one and only after a successful commit; a
                        // failed commit leaves both users' data in place.
                        for (DocumentReference doc : (ArrayList<DocumentReference>) docsToDelete) {
                            doc.delete().addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object result) {
                                }
                            });
                        }
                    }
                    // Position 8 is the last collection, so the chain ends there with onSuccess.
                    if (position >= 8) {
                        callback.onSuccess();
                        return;
                    }
                    migrateFirestoreUserCollectionReviews(position + 1, oldUserId, newUserId, userName, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each favourite into the new user's favourite_collection under the same document id,
     * and deletes the old copies once the batch commits successfully. It then continues with the
     * next position, or calls onSuccess at 8.
     */
    private static void migrateFireStoreUserCollectionFavouritesPart(int position, Context context, String collection,
                                                                     ArrayList items, FirebaseFirestore db,
                                                                     CollectionReference newFavourites,
                                                                     CollectionReference oldFavourites, String oldUserId,
                                                                     String newUserId, String userName,
                                                                     AccountCallback callback) {
        ArrayList docsToDelete = new ArrayList();
        WriteBatch batch = db.batch();
        for (FavouriteItem item : (ArrayList<FavouriteItem>) items) {
            String docId = item.getEntityTableName() + "_" + item.getEntityId();
            Map map = item.toFavouriteMap();
            // Keeping the document id means a favourite the new user already had for the same
            // entity is overwritten by the migrated one.
            batch.set(newFavourites.document(docId), map);
            docsToDelete.add(oldFavourites.document(docId));
        }
        batch.commit().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    for (DocumentReference doc : (ArrayList<DocumentReference>) docsToDelete) {
                        doc.delete().addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
                    }
                }
                // Position 8 is the last collection, so the chain ends there with onSuccess.
                if (position == 8) {
                    callback.onSuccess();
                    return;
                }
                migrateFirestoreUserCollectionFavourites(position + 1, context, oldUserId, newUserId, userName, callback);
            }
        });
    }

    /**
     * Writes the merged reviews to the new user's review_collection with the same document ids,
     * and deletes the old documents after a successful commit.
     */
    private static void migrateFireStoreUserCollectionReviewsPart(int position, String collection, ArrayList items,
                                                                  FirebaseFirestore db, CollectionReference newReviews,
                                                                  CollectionReference oldReviews, String oldUserId,
                                                                  String newUserId, String userName,
                                                                  AccountCallback callback) {
        ArrayList docsToDelete = new ArrayList();
        WriteBatch batch = db.batch();
        for (FavouriteItem item : (ArrayList<FavouriteItem>) items) {
            String docId = item.getEntityTableName() + "_" + item.getEntityId();
            Map map = item.toReviewMap();
            batch.set(newReviews.document(docId), map);
            docsToDelete.add(oldReviews.document(docId));
        }
        batch.commit().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user");
                    for (DocumentReference doc : (ArrayList<DocumentReference>) docsToDelete) {
                        doc.delete().addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
                    }
                } else {
                    System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user :: FAILED");
                }
            }
        });
        // The entity-side migration starts without waiting for the batch above. The position chain
        // advances from that step's commit, not from this one.
        migrateFireStoreEntityCollectionReviews(position, collection, oldUserId, newUserId, userName, items, callback);
    }

    /** Moves the favourites of one collection from the old user to the new user. */
    public static void migrateFirestoreUserCollectionFavourites(int position, Context context, String oldUserId,
                                                                String newUserId, String userName,
                                                                AccountCallback callback) {
        // The collection order differs from the review migration: position 4 is Celebrity_Cells
        // here instead of people. Collections with favourites continue through
        // migrateFireStoreUserCollectionFavouritesPart; an empty or failed read advances directly,
        // and position 8 ends with onSuccess.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
        String collection;
        switch (position) {
            case 0:
                collection = "places";
                break;
            case 1:
                collection = "movie";
                break;
            case 2:
                collection = "flora";
                break;
            case 3:
                collection = "animal";
                break;
            case 4:
                collection = "Celebrity_Cells";
                break;
            case 5:
                collection = "food";
                break;
            case 6:
                collection = "language";
                break;
            case 7:
                collection = "route";
                break;
            case 8:
                collection = "cc";
                break;
            default:
                collection = "";
                break;
        }
        try {
            FirebaseFirestore db = GlobalApplication.getFirestore();
            CollectionReference users = db.collection("user_contribution").document(collection).collection("user_collection");
            CollectionReference oldFavourites = users.document(oldUserId).collection("favourite_collection");
            CollectionReference newFavourites = users.document(newUserId).collection("favourite_collection");
            // Every favourite of the old user in this collection is read before anything is
            // written for the new user.
            oldFavourites.get().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    System.out.println("Migration : Edubank Flow : onComplete");
                    if (task.isSuccessful()) {
                        System.out.println("Migration : Edubank Flow : onComplete : task successful");
                        // An empty result falls through to the code below, which advances to the
                        // next position without writing.
                        if (((QuerySnapshot) task.getResult()).size() > 0) {
                            System.out.println("Migration : Edubank Flow : onComplete : task successful : size not zero");
                            ArrayList items = new ArrayList();
                            Iterator iterator = ((QuerySnapshot) task.getResult()).iterator();
                            while (iterator.hasNext()) {
                                DocumentSnapshot document = (QueryDocumentSnapshot) iterator.next();
                                try {
                                    FavouriteItem item = new FavouriteItem();
                                    int entityId = 0;
                                    if (document.get("entity_id") != null) {
                                        // entity_id is parsed from its string form, so a Long or a
                                        // numeric string both work; anything else throws
                                        // NumberFormatException, and that document is skipped.
                                        entityId = Integer.parseInt(document.get("entity_id").toString());
                                    }
                                    item.setEntityId(entityId);
                                    // Concatenating with "" turns a missing field into the text
                                    // "null" rather than throwing.
                                    item.setAppId("" + document.get("app_id"));
                                    item.setAppName("" + document.get("app_name"));
                                    item.setUserId(newUserId);
                                    item.setUserImageUrl(getUserPhotoUrl());
                                    item.setUserName(userName);
                                    item.setEntityImage("" + document.get("entity_image"));
                                    item.setEntityName("" + document.get("entity_name"));
                                    item.setEntityTableName("" + document.get("entity_tableName"));
                                    // Requires a signed-in Firebase user at this point; anonymous
                                    // accounts mark the item as guest with 1, others with 0.
                                    item.setGuest(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);
                                    items.add(item);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The return stops this listener from advancing itself, because the
                            // Part method continues the chain after its batch.
                            migrateFireStoreUserCollectionFavouritesPart(position, context, collection, items, db,
                                    newFavourites, oldFavourites, oldUserId, newUserId, userName, callback);
                            return;
                        }
                    }
                    // Position 8 is the last collection, so an empty or failed read there ends the
                    // migration with onSuccess.
                    if (position == 8) {
                        callback.onSuccess();
                        return;
                    }
                    migrateFirestoreUserCollectionFavourites(position + 1, context, oldUserId, newUserId, userName, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the reviews of one collection from the old user to the new user,
     * merging them with reviews the new user already has.
     */
    public static void migrateFirestoreUserCollectionReviews(int position, String oldUserId, String newUserId,
                                                             String userName, AccountCallback callback) {
        // For each of the nine collections, it reads the old user's reviews, saves each one
        // locally under the new user, and merges in any review the new user already has for the
        // same entity. It then hands the list to migrateFireStoreUserCollectionReviewsPart, which
        // writes to Firestore and moves on to the entity lists.
        String collection;
        switch (position) {
            case 0:
                collection = "places";
                break;
            case 1:
                collection = "movie";
                break;
            case 2:
                collection = "flora";
                break;
            case 3:
                collection = "animal";
                break;
            case 4:
                collection = "people";
                break;
            case 5:
                collection = "food";
                break;
            case 6:
                collection = "language";
                break;
            case 7:
                collection = "route";
                break;
            case 8:
                collection = "cc";
                break;
            default:
                collection = "";
                break;
        }
        try {
            FirebaseFirestore db = GlobalApplication.getFirestore();
            CollectionReference users = db.collection("user_contribution").document(collection).collection("user_collection");
            CollectionReference oldReviews = users.document(oldUserId).collection("review_collection");
            CollectionReference newReviews = users.document(newUserId).collection("review_collection");
            // items is filled by the completion listener and then read by the nested merge
            // listener, so the merge always works on this collection's complete list.
            ArrayList items = new ArrayList();
            oldReviews.get().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    int next;
                    if (task.isSuccessful()) {
                        if (((QuerySnapshot) task.getResult()).size() > 0) {
                            Iterator iterator = ((QuerySnapshot) task.getResult()).iterator();
                            while (iterator.hasNext()) {
                                DocumentSnapshot document = (QueryDocumentSnapshot) iterator.next();
                                try {
                                    FavouriteItem item = new FavouriteItem();
                                    // A missing entity_id becomes 0, and a non-numeric one throws
                                    // NumberFormatException, which skips the document.
                                    item.setEntityId(document.get("entity_id") == null ? 0
                                            : Integer.parseInt(document.get("entity_id").toString()));
                                    item.setAppId("" + document.get("app_id"));
                                    item.setAppName("" + document.get("app_name"));
                                    // A missing timestamp is stored as the text "0".
                                    item.setRateTimestamp(String.valueOf(document.get("entity_rate_timeStamp") == null
                                            ? Integer.valueOf(0) : document.get("entity_rate_timeStamp")));
                                    item.setUserId(newUserId);
                                    item.setUserImageUrl(getUserPhotoUrl());
                                    item.setUserName(userName);
                                    item.setRating(document.get("entity_rating") == null ? 0.0
                                            : Float.parseFloat(document.get("entity_rating").toString()));
                                    item.setFeedback(document.get("entity_feedback") != null
                                            ? "" + document.get("entity_feedback") : "");
                                    item.setEntityImage("" + document.get("entity_image"));
                                    item.setEntityName("" + document.get("entity_name"));
                                    item.setEntityTableName("" + document.get("entity_tableName"));
                                    item.setGuest(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);
                                    try {
                                        if (document.get("user_image_url") != null) {
                                            try {
                                                // user_image_url is stored as a list and joined
                                                // through ImageUrls.join. A value of any other type
                                                // raises ClassCastException, and the current user's
                                                // photo URL set above is kept.
                                                item.setUserImageUrl(ImageUrls.join((ArrayList) document.get("user_image_url"), true));
                                            } catch (ClassCastException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    items.add(item);
                                    // The same document also becomes a ReviewItem marked as
                                    // synced, so the local DB shows the review under the new user
                                    // before the Firestore writes finish.
                                    ReviewItem review = new ReviewItem();
                                    review.setEntityId(document.get("entity_id") == null ? 0
                                            : Integer.parseInt(document.get("entity_id").toString()));
                                    review.setRating(String.valueOf(document.get("entity_rating") != null
                                            ? Float.parseFloat(document.get("entity_rating").toString()) : 0.0F));
                                    review.setFeedback((String) document.get("entity_feedback") == null ? ""
                                            : "" + document.get("entity_feedback"));
                                    review.setTimestamp(String.valueOf(document.get("entity_rate_timeStamp") == null
                                            ? Integer.valueOf(0) : document.get("entity_rate_timeStamp")));
                                    review.setUserId(newUserId);
                                    review.setUserName(userName);
                                    review.setSynced(1);
                                    new DataManager(true).saveReview(review);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Merge with the reviews the new user already has
                            newReviews.get().addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task newTask) {
                                    // Merging happens only when the new user's read succeeded and
                                    // returned documents; otherwise the old reviews go through
                                    // unchanged.
                                    if (newTask.isSuccessful() && ((QuerySnapshot) newTask.getResult()).size() > 0) {
                                        Iterator newIterator = ((QuerySnapshot) newTask.getResult()).iterator();
                                        while (newIterator.hasNext()) {
                                            DocumentSnapshot newDocument = (QueryDocumentSnapshot) newIterator.next();
                                            try {
                                                int entityId = newDocument.get("entity_id") == null ? 0
                                                        : Integer.parseInt(newDocument.get("entity_id").toString());
                                                int index = 0;
                                                // This is a linear search for the old item with the
                                                // same entity id. Reviews the new user has for
                                                // entities the old user never reviewed are skipped,
                                                // since they already live in the new user's
                                                // collection.
                                                while (index < items.size()
                                                        && entityId != ((FavouriteItem) items.get(index)).getEntityId()) {
                                                    index++;
                                                }
                                                if (index >= items.size()) {
                                                    continue;
                                                }
                                                FavouriteItem newItem = new FavouriteItem();
                                                newItem.setEntityId(entityId);
                                                newItem.setUserName(userName);
                                                newItem.setRating(newDocument.get("entity_rating") != null
                                                        ? Float.parseFloat(newDocument.get("entity_rating").toString())
                                                        : 0.0);
                                                newItem.setFeedback(newDocument.get("entity_feedback") == null ? ""
                                                        : "" + newDocument.get("entity_feedback"));
                                                try {
                                                    if (newDocument.get("user_image_url") != null) {
                                                        String url = ImageUrls.join((ArrayList) newDocument.get("user_image_url"), true);
                                                        if (url != null && !url.trim().equalsIgnoreCase("")) {
                                                            newItem.setUserImageUrl(url);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Merge rules: photo URLs from both sides are
                                                // combined, and the old review's rating and feedback
                                                // are kept unless they are empty.
                                                FavouriteItem oldItem = (FavouriteItem) items.get(index);
                                                String photoUrl = isNonEmpty(newItem.getUserImageUrl())
                                                        ? newItem.getUserImageUrl() : null;
                                                System.out.println("Photo url :>" + photoUrl);
                                                if (isNonEmpty(oldItem.getUserImageUrl())) {
                                                    if (isNonEmpty(photoUrl)) {
                                                        // The new user's URL comes first and the old one
                                                        // follows after the #@@# separator, so "a.jpg" and
                                                        // "b.jpg" give "a.jpg#@@#b.jpg"; with only one side
                                                        // present, that side is used alone.
                                                        photoUrl = photoUrl + "#@@#" + oldItem.getUserImageUrl();
                                                    } else {
                                                        photoUrl = oldItem.getUserImageUrl();
                                                    }
                                                }
                                                System.out.println("Photo url with old :>" + photoUrl);
                                                if (isNonEmpty(photoUrl)) {
                                                    oldItem.setUserImageUrl(photoUrl);
                                                }
                                                // The new rating wins only when the old one is zero
                                                // or below and the new one is positive: old "0.0"
                                                // and new "4.5" give 4.5, while old "3.0" stays 3.0.
                                                if (Float.parseFloat(oldItem.getRating()) <= 0.0 && Float.parseFloat(newItem.getRating()) > 0.0) {
                                                    oldItem.setRating(newItem.getRating());
                                                }
                                                // Feedback is taken from the new user only when the
                                                // old review has none and the new one is non-empty.
                                                if ((oldItem.getFeedback() == null || oldItem.getFeedback().equalsIgnoreCase(""))
                                                        && newItem.getFeedback() != null
                                                        && !newItem.getFeedback().equalsIgnoreCase("")) {
                                                    oldItem.setFeedback(newItem.getFeedback());
                                                }
                                                oldItem.setUserName(userName);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : for Review : DTO size : New Collection : "
                                                + items.size());
                                    }
                                    // Runs whether or not the new user's reviews could be read, so
                                    // migration continues with the old reviews alone when that
                                    // read fails.
                                    migrateFireStoreUserCollectionReviewsPart(position, collection, items, db, newReviews,
                                            oldReviews, oldUserId, newUserId, userName, callback);
                                }
                            });
                            return;
                        }
                        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : No data to update to new user");
                        // An empty collection advances to the next position, and position 8 ends
                        // the migration with onSuccess.
                        if (position == 8) {
                            callback.onSuccess();
                            return;
                        }
                        next = position + 1;
                    } else {
                        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : Get Data to update new user :: FAILED");
                        // A failed read also ends with onSuccess at position 8, so the callback
                        // does not tell the caller whether the last collection was migrated.
                        if (position == 8) {
                            callback.onSuccess();
                            return;
                        }
                        next = position + 1;
                    }
                    migrateFirestoreUserCollectionReviews(next, oldUserId, newUserId, userName, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logUserProperty(String appKey) {
    }

    /**
     * Logs the standard select_content event, with the table name as content_type and the item id
     * as both item_id and item_name.
     */
    public void logSelectItem(String tableName, String itemId) {
        try {
            Bundle params = new Bundle();
            params.putString("content_type", tableName);
            params.putString("item_id", itemId);
            params.putString("item_name", itemId);

            mFirebaseAnalytics.logEvent("select_content", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same event and parameters as logSelectItem; only the source of content_type differs.
     */
    public void logSelectContent(String activity, String itemId) {
        try {
            Bundle params = new Bundle();
            params.putString("item_id", itemId);
            params.putString("item_name", itemId);
            params.putString("content_type", activity);

            mFirebaseAnalytics.logEvent("select_content", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logEvent(String eventName) {
        try {

            Bundle params = new Bundle();
            // Spaces are replaced because Firebase Analytics event names may contain only letters,
            // digits and underscores; "Open Map" is logged as "Open_Map".
            mFirebaseAnalytics.logEvent(eventName.replaceAll(" ", "_"), params);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logScreen(String activityName) {
    }

    public void startAnalyticsSession(Context c) {
    }

    public void endAnalyticsSession(Context c) {
    }

    /**
     * Forwards to startAnalyticsSession, which has no body; activityStop does the same with
     * endAnalyticsSession.
     */
    public void activityStart(Activity activity) {
        startAnalyticsSession(activity);
    }

    public void activityStop(Activity activity) {
        endAnalyticsSession(activity);
    }

    /**
     * Static state is lost when the process is restarted. The launcher fills the storage paths
     * before any screen loads data, so while they are still set the data counts as loaded.
     */
    public static void restoreAppState() {
        // Only the change from 0 to 1 is made; any other dataLoaded value, or a null filesDir, is
        // left as it is.
        if (AppConstants.dataLoaded == 0 && AppConstants.filesDir != null) {
            AppConstants.dataLoaded = 1;
        }
    }

    /** Starts the app again from the launcher, on a new task. */
    public static void restartApp(Activity activity) {
        // CLEAR_TOP together with NEW_TASK brings CheckSDCard up in its own task and clears any
        // activities above an existing instance of it.
        Intent intent = new Intent().setClass(activity, CheckSDCard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the storage check screen only while AppConstants.sdCardState is 0; any other state
     * does nothing.
     */
    public static void openSdCardCheck(Activity activity) {
        if (AppConstants.sdCardState == 0) {

            Intent intent = new Intent().setClass(activity,
                    CheckSDCard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Initializes file storage paths based on internal or external memory paths
     *
     * @param context Context passed from application
     */
    public static void initStoragePaths(Context context) {
        if (context == null)
            context = context.getApplicationContext();

        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files directory is then used instead. Both paths end in "/", so callers can
        // append file names directly, and filesPath below always points to internal storage.
        if (context.getExternalFilesDir(null) != null) {
            AppConstants.externalFilesPath = context.getExternalFilesDir(
                    null).toString()
                    + "/";
        } else {
            AppConstants.externalFilesPath = context.getFilesDir() + "/";
        }

        // initializing files path with default internal memory path
        AppConstants.filesPath = context.getFilesDir().toString() + "/";
    }
}

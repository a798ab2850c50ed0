/*
 * Static helpers for an Android app. They cover SDK-level checks, runtime permission requests and
 * checks, an image decode test, small view animations, notification cancelling, a download-count
 * formatter and the purchase flow. In the purchase flow, fetchPurchasesForUser calls
 * fetchPurchasesFromPlay, which builds a billing client, connects it and calls queryPurchases on
 * setup; each query result goes to onPurchasesQueried and then to the caller's PurchasesCallback.
 * checkPremiumBenefit first asks UserAccountUtils for stored product ids, falls back to that
 * billing path, and maps the ad-free product to benefit id 102, which applyPurchaseBenefit turns
 * into a stored preference and a restart. Shared state lives in the "myPref" SharedPreferences,
 * notably get_purchased_inapp_billing_client, which checkPremiumBenefit sets and
 * onPurchasesQueried reads to decide whether to retry a failed query.
 */
package app.media;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import billing.BillingStateListener;
import billing.PurchasesUpdateListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.russia.R;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import callbacks.AnimationCallback;
import callbacks.BenefitCallback;
import callback.BenefitIdCallback;
import app.callback.InAppDetailsCallback;
import app.callback.PurchasesCallback;

/**
 * Holds only static methods; being abstract, it cannot be instantiated.
 */
public abstract class AppUtils {
    /**
     * API 23 and up; hasCameraPermission, hasAudioPermission and hasStoragePermission treat
     * anything below it as already granted.
     */
    public static boolean isMarshmallowOrLater() {
        return isSdkAtLeast(23);
    }

    public static boolean isROrLater() {
        return isSdkAtLeast(30);
    }

    /**
     * API 31 and up; getPendingIntentFlags switches on it.
     */
    public static boolean isSOrLater() {
        return isSdkAtLeast(31);
    }

    /**
     * API 33 and up; selects the READ_MEDIA_* and POST_NOTIFICATIONS permissions over the older
     * storage ones.
     */
    public static boolean isTiramisuOrLater() {
        return isSdkAtLeast(33);
    }

    // The permission-denied paths count refusals from Android R on, as isROrLater does.
    public static boolean isRuntimePermissionSdk() {
        return isROrLater();
    }

    /**
     * Returns the same API-30 test as isRuntimePermissionSdk; the has*Permission checks use the
     * API-23 test instead.
     */
    public static boolean isRuntimePermissionSupported() {
        return isROrLater();
    }

    // A picked file that cannot be decoded as an image is an unsupported media type.
    public static boolean isUnsupportedMediaType(Context context, Uri fileUri) {
        return isImageCorrupted(context, fileUri);
    }

    /**
     * Same decode test as isUnsupportedMediaType; true means the Uri could not be decoded to a
     * bitmap.
     */
    public static boolean isUnsupportedMediaFormat(Context context, Uri fileUri) {
        return isImageCorrupted(context, fileUri);
    }

    /**
     * Returns true when the Uri's content cannot be opened or decoded into a Bitmap, and false
     * when it decodes and then compresses. BitmapFactory returns a null bitmap for content that is
     * not a recognised image, and an IOException while opening also leaves the bitmap null; both
     * cases end in true.
     */
    public static boolean isImageCorrupted(Context context, Uri fileUri) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        Bitmap originalBitmap = null;
        try {

            System.out.println("AddChannelPostOutput : isImageCorrupted : fileUri : " + fileUri);
            // openFileDescriptor signals a missing or unreadable Uri with FileNotFoundException,
            // an IOException, which the catch below turns into a null bitmap and so a true result.
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(fileUri, "r");
            try {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            } finally {
                parcelFileDescriptor.close();
            }
        } catch (IOException e) {
            System.out.println("AddChannelPostOutput : isImageCorrupted : error : " + e);
            e.printStackTrace();
        }
        bytearrayoutputstream = new ByteArrayOutputStream();
        if (originalBitmap != null) {
            try {
                // The JPEG bytes at quality 50 are discarded; only whether compression runs
                // without a NullPointerException decides between false and true.
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytearrayoutputstream);
                bytearrayoutputstream.toByteArray();
                return false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                System.out.println("AddChannelPostOutput : isImageCorrupted : null error : " + e);
                return true;
            }
        }
        return true;
    }

    /**
     * Empty, so update events from the client built in fetchPurchasesFromPlay are ignored;
     * purchases reach callers through queryPurchases instead.
     */
    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    /**
     * Positive-button action of showPermissionSettingsDialog: opens this app's system details
     * screen, where the user can grant the permission by hand. FLAG_ACTIVITY_NEW_TASK lets it
     * start from a non-Activity context; which is ignored.
     */
    private static void openAppSettings(Context context, DialogInterface dialog, int which) {
        final Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);
        dialog.dismiss();
    }

    /**
     * Negative-button action; only closes the dialog and leaves the stored prompt count as it is.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Result handler for queryPurchases. Response code 0 hands the purchase list to the callback.
     * Any other code retries the query while get_purchased_inapp_billing_client in myPref is
     * false, returning before b is called on the client. Once that flag is true, a failed result
     * is only logged and no callback method runs.
     */
    private static void onPurchasesQueried(PurchasesCallback callback, BillingClient billingClient, SharedPreferences preferences, Context context, BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            if (callback != null) callback.onSuccess(purchases);
        } else {
            System.out.println(
                    "Inapp listOfPurchased at home Activity is response code not get ");
            if (!preferences.getBoolean("get_purchased_inapp_billing_client", false)) {
                queryPurchases(context, billingClient, callback);
                return;
            }
        }
        // Reached on success, or on failure once the flag is set; the retry path returns before
        // this.
        billingClient.b();
    }

    /**
     * Counts each call under the given key in myPref and shows the settings dialog from the second
     * call on. Example: the first call stores 1 and returns false with no dialog; the second
     * stores 2, shows the dialog and returns true; later calls keep showing it. The count is
     * written before the check and not reset here, so each key tracks one permission's refusals.
     * msg is a string resource id.
     */
    public static boolean showPermissionSettingsDialog(Context context, String pref_prompt_count, int msg) {
        boolean isPermissionSettingOpen = false;
        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        int pref_prompt_count_val = sp.getInt(pref_prompt_count, 0);
        pref_prompt_count_val++;
        sp.edit().putInt(pref_prompt_count, pref_prompt_count_val).apply();
        if (pref_prompt_count_val >= 2) {
            // Not cancelable, so the user must pick Open Settings or cancel.
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setMessage(msg)
                    .setPositiveButton("Open Settings", (dialog, which) -> openAppSettings(context, dialog, which))
                    .setNegativeButton(R.string.cancel_camel_case, (dialog, which) -> dismissDialog(dialog, which))
                    .show();
            isPermissionSettingOpen = true;
        }
        return isPermissionSettingOpen;
    }

    /**
     * Passes "inapp" and a result handler to f on the client. The handler forwards each result,
     * together with the myPref preferences, to onPurchasesQueried with the same callback. It is
     * called from fetchPurchasesFromPlay's setup handler and from the retry in onPurchasesQueried.
     */
    private static void queryPurchases(Context context, BillingClient billingClient, PurchasesCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        billingClient.f(
                "inapp",
                (billingResult1, purchases) -> onPurchasesQueried(callback, billingClient, sp, context, billingResult1, purchases));
    }

    /**
     * Acts on a benefit id from checkPremiumBenefit. For 102 it logs an analytics event, sets
     * is_premium_ad, finishes the current Activity and starts CheckSDCard, dismissing
     * loadingDialog if it is showing. Any other id only reports onNotApplied to a non-null
     * callback. context must be an Activity, since it is cast for finish().
     */
    public static void applyPurchaseBenefit(Context context, int packageId, Dialog loadingDialog, BenefitCallback callback) {
        SharedPreferences myPrefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        PrintStream out = System.out;
        out.println("InApp: setPreferenceAfterBenefit package:" + packageId);
        // 102 is the ad-free benefit id
        if (packageId == 102) {
            System.out.println("InApp: setPreferenceAfterBenefit benefit: ads");
            AnalyticsTracker.getInstance(context).logEvent("Premium ad purchase success");
            // apply updates the in-memory preferences at once, so the restarted screen can read
            // is_premium_ad before the disk write finishes.
            prefsEditor.putBoolean("is_premium_ad", true).apply();
            ((Activity) context).finish();

            System.out.println("Splash Called : staticmethods.setPrefVenefits");
            Intent intent = (new Intent()).setClass(context, CheckSDCard.class);
            intent.addFlags(335544320);
            // The null and isShowing checks let callers pass no dialog or one that is already
            // closed.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            context.startActivity(intent);
        } else {
            if (callback != null) callback.onNotApplied();
        }
    }

    /**
     * Start and end callbacks only, with no pause between repeats.
     */
    private static void addAnimationCallback(ObjectAnimator animator, AnimationCallback callback) {
        addAnimationCallbackWithDelay(animator, callback, 0L);
    }

    /**
     * Forwards start and end to callback, which may be null. With a positive delay, each repeat
     * pauses the animator and resumes it delayInMills later, leaving a gap between cycles; with 0,
     * as addAnimationCallback passes, repeats run back to back. Cancel has no handler of its own,
     * but Android still calls onAnimationEnd after a cancel, so onEnd fires then too.
     */
    private static void addAnimationCallbackWithDelay(ObjectAnimator animator, AnimationCallback callback, long delayInMills) {
        animator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (callback != null) callback.onEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (delayInMills > 0) {
                            animation.pause();
                            new Handler().postDelayed(() -> {
                                animation.resume();
                            }, delayInMills);
                        }
                    }
                });
    }

    /**
     * Scales the view to 95% and back on both axes each cycle, repeating animationRepeatCount
     * times after the first run; zero or negative means forever. Returns the running animator so
     * the caller can cancel it. Example: count 2 with duration 600 runs three 600 ms cycles.
     */
    public static ObjectAnimator startPulseAnimation(View view, int animationRepeatCount, int duration) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.95f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.95f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(animationRepeatCount <= 0 ? ValueAnimator.INFINITE : animationRepeatCount);
        objectAnimator.start();
        return objectAnimator;
    }

    /**
     * A single 450 ms press effect that shrinks the view to 92% and back at constant speed, with
     * the callback's onStart and onEnd around it. There are no repeats, so the repeat delay never
     * applies.
     */
    public static void startTapAnimation(View view, AnimationCallback callback) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.92f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.92f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        objectAnimator.setDuration(450).setInterpolator(new LinearInterpolator());
        addAnimationCallback(objectAnimator, callback);
        objectAnimator.start();
    }

    /**
     * Only requests; the result arrives in the Activity's onRequestPermissionsResult with
     * requestCode.
     */
    public static void requestCameraPermission(Activity from, int requestCode) {
        String permission = Manifest.permission.CAMERA;
        ActivityCompat.requestPermissions(from, new String[]{permission}, requestCode);
    }

    /**
     * POST_NOTIFICATIONS exists from API 33; hasNotificationPermission treats earlier levels as
     * granted.
     */
    public static void requestNotificationPermission(Activity from, int requestCode) {
        String permission = Manifest.permission.POST_NOTIFICATIONS;
        ActivityCompat.requestPermissions(from, new String[]{permission}, requestCode);
    }

    public static void requestAudioPermission(Activity from, int requestCode) {
        String permission = Manifest.permission.RECORD_AUDIO;
        ActivityCompat.requestPermissions(from, new String[]{permission}, requestCode);
    }

    /**
     * Asks for the image and video media permissions on API 33 and up, otherwise for read and
     * write external storage, matching the pair hasStoragePermission checks.
     */
    public static void requestStoragePermission(Activity from, int requestCode) {
        String permission1, permission2;
        if (AppUtils.isTiramisuOrLater()) {
            permission1 = Manifest.permission.READ_MEDIA_IMAGES;
            permission2 = Manifest.permission.READ_MEDIA_VIDEO;
        } else {
            permission1 = Manifest.permission.READ_EXTERNAL_STORAGE;
            permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        ActivityCompat.requestPermissions(from, new String[]{permission1, permission2}, requestCode);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notificationId of 0 is ignored; the null check covers getSystemService returning no
        // manager.
        if (notificationManager != null && notificationId != 0) notificationManager.cancel(notificationId);
    }

    /**
     * Anonymous (guest) users get onFailure at once. Full accounts and signed-out users alike go
     * to fetchPurchasesFromPlay, since isAnonymousUser is false with no user. Play results are
     * forwarded only when purchasesCallback is not null.
     */
    public static void fetchPurchasesForUser(Context context, final PurchasesCallback purchasesCallback) {
        if (!UserAccountUtils.isAnonymousUser()) {
            System.out.println(
                    "Inapp current user login with main id. inapp data get from billing client.");
            fetchPurchasesFromPlay(
                    context,
                    new PurchasesCallback() {
                        @Override
                        public void onFailure() {
                            if (purchasesCallback != null) purchasesCallback.onFailure();
                        }

                        @Override
                        public void onSuccess(List<Purchase> purchases) {
                            if (purchasesCallback != null) purchasesCallback.onSuccess(purchases);
                        }
                    });
        } else {
            // No null check on this path, so callers must pass a callback for guest users.
            purchasesCallback.onFailure();
            System.out.println(
                    "Inapp current user login with guest id. no inapp data get from billing client.");
        }
    }

    /**
     * Resolves the user's premium state to one benefit id via onBenefit, or reports onNoBenefit.
     * It first loads the stored product document ids filed under this app's name and matches them
     * against "travel_" + app name + "_" + the ad-free product id. If that load fails or finds
     * nothing, it falls back to fetchPurchasesForUser, matches the raw product ids and writes the
     * purchases back with storeInAppDetails under that same id scheme. Both paths set
     * get_purchased_inapp_billing_client in myPref.
     */
    public static void checkPremiumBenefit(Context context, BenefitIdCallback callback) {
        String appName = context.getResources().getString(R.string.app_name);
        System.out.println("App Name : " + appName);
        UserAccountUtils.loadInAppDetails(
                appName,
                new InAppDetailsCallback() {
                    @Override
                    public void onFailure() {
                        System.out.println(
                                "Inapp: after login, getInAppDetailsFromFirebase fail, checking checkInappPurchaseStatus");
                        fetchPurchasesForUser(
                                context,
                                new PurchasesCallback() {
                                    @Override
                                    public void onFailure() {
                                        callback.onNoBenefit();
                                    }

                                    @Override
                                    public void onSuccess(List<Purchase> purchases) {
                                        System.out.println(
                                                "Inapp: after login, getInAppDetailsFromFirebase fail, checkInappPurchaseStatus success");
                                        try {
                                            ArrayList<String> sProductIdUserPurchasedSet = new ArrayList<>();

                                            for (int i = 0; i < purchases.size(); i++) {
                                                System.out.println(
                                                        "Inapp listOfPurchased at home Activity "
                                                                + purchases.get(i).g().get(0)
                                                                + ","
                                                                + purchases.get(i).a());
                                                // The first element of g() on each purchase is
                                                // collected and compared with the ad-free product id
                                                // below.
                                                sProductIdUserPurchasedSet.add(purchases.get(i).g().get(0));
                                            }
                                            // Stored before matching, so purchases are copied to
                                            // Firestore even when none grants a benefit.
                                            UserAccountUtils.storeInAppDetails(
                                                    context.getResources().getString(R.string.app_name),
                                                    purchases);
                                            SharedPreferences sp =
                                                    context.getSharedPreferences(
                                                            "myPref", Context.MODE_PRIVATE);
                                            // Once set, onPurchasesQueried stops retrying failed
                                            // queries.
                                            sp.edit()
                                                    .putBoolean("get_purchased_inapp_billing_client", true)
                                                    .apply();
                                            ArrayList<Integer> listOfBenefits = new ArrayList<>();

                                            for (String productId : sProductIdUserPurchasedSet) {
                                                // Case-insensitive match; only the ad-free product
                                                // maps to a benefit, id 102 as applyPurchaseBenefit
                                                // expects.
                                                if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(productId)) {
                                                    listOfBenefits.add(102);
                                                }
                                            }
                                            // 0 means no benefit. With several matches the list is
                                            // sorted and the loop takes the first, the smallest
                                            // id. Only 102 can be added, so two ad-free purchases
                                            // still yield 102.
                                            int benefitToProvide = 0;

                                            if (listOfBenefits.size() > 0) {
                                                Collections.sort(listOfBenefits);
                                                for (int benefit : listOfBenefits) {
                                                    benefitToProvide = benefit;
                                                    System.out.println(
                                                            "Inapp: after login, setting Benefit of app (using play store) for id:"
                                                                    + benefit);
                                                    break;
                                                }
                                            }

                                            if (benefitToProvide > 0) callback.onBenefit(benefitToProvide);
                                            else callback.onNoBenefit();

                                        } catch (Exception e) {
                                            // Any exception while collecting or storing, such as
                                            // an empty g() list, is reported as no benefit.
                                            e.printStackTrace();
                                            callback.onNoBenefit();
                                        }
                                    }
                                });
                    }

                    // Ids here are Firestore document ids built by storeInAppDetails, so the match
                    // uses the same "travel_" + app name + "_" prefix, ignoring case.
                    @Override
                    public void onSuccess(ArrayList<String> productIdList) {
                        System.out.println(
                                "Inapp: after login, getInAppDetailsFromFirebase success, checking benefit");
                        try {
                            SharedPreferences sp =
                                    context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                            sp.edit().putBoolean("get_purchased_inapp_billing_client", true).apply();
                            // appName comes from the same string resource that the fallback passes
                            // to storeInAppDetails, so the stored and matched prefixes agree.
                            String prefix = "travel_" + appName + "_";

                            ArrayList<Integer> listOfBenefits = new ArrayList<>();

                            for (String productIdOfUser : productIdList) {
                                if ((prefix + "com.seltavik.cg.premium.adfree")
                                        .equalsIgnoreCase(productIdOfUser)) {
                                    listOfBenefits.add(102);
                                }
                            }
                            int benefitToProvide = 0;

                            if (listOfBenefits.size() > 0) {
                                Collections.sort(listOfBenefits);
                                for (int benefit : listOfBenefits) {
                                    benefitToProvide = benefit;
                                    System.out.println(
                                            "Inapp: after login, setting Benefit of app (using firestore) for id:"
                                                    + benefit);
                                    break;
                                }
                            }

                            if (benefitToProvide > 0) callback.onBenefit(benefitToProvide);
                            else callback.onNoBenefit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onNoBenefit();
                        }
                    }
                });
    }

    /**
     * FLAG_IMMUTABLE from API 31, where a PendingIntent must declare its mutability; older levels
     * get FLAG_UPDATE_CURRENT. The two are alternatives and are not combined.
     */
    public static int getPendingIntentFlags() {
        return isSOrLater() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Builds a new BillingClient for each call, with the empty update listener, and connects it.
     * On setup, response 0 goes straight to queryPurchases. Any other code calls
     * callback.onFailure; code 7 still continues to queryPurchases, and every other code stops
     * there. A disconnect also reports onFailure. callback must not be null.
     */
    public static void fetchPurchasesFromPlay(Context context, PurchasesCallback callback) {
        PurchasesUpdateListener listener =
                ((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases));
        BillingClient billingClient = BillingClient.newBuilder(context).setListener(listener).b().build();
        billingClient.startConnection(
                new BillingStateListener() {
                    @Override
                    public void onSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            System.out.println(
                                    "Inapp: getPurchasedInAppsFromPlay at Home Activity onBillingSetupFinished()"
                                            + " response: "
                                            + billingResult.getResponseCode());
                        } else {

                            System.out.println(
                                    "Inapp: getPurchasedInAppsFromPlay at Home Activity "
                                            + " onBillingSetupFinished() error code: "
                                            + billingResult.getResponseCode());
                            callback.onFailure();

                            if (billingResult.getResponseCode() != 7) {
                                callback.onFailure();
                                return;
                            }
                        }
                        queryPurchases(context, billingClient, callback);
                    }

                    @Override
                    public void onDisconnected() {
                        callback.onFailure();
                        System.out.println(
                                "Inapp: getPurchasedInAppsFromPlay at Home Activity onBillingServiceDisconnected()");
                    }
                });
    }

    /**
     * Turns a count into a short label. Up to 100 it is the exact number. From 101 to 1000 it
     * rounds down to the hundred with a plus: 250 gives "200+" and 1000 gives "1000+". Above 1000
     * it picks the power of 1000 from logarithms, floors the scaled value and appends a letter:
     * 2500 has pow 1, 2.5 floors to 2, giving "2k+"; 1500000 gives "1M+". Zero and negatives print
     * as is.
     */
    public static String formatDownloadCount(int count) {
        if (count > 100) {
            if (count <= 1000) {
                try {
                    if (count % 100 == 0) return count + "+";
                    else {
                        int val = 100;
                        // Always true in this branch, so val is the lower hundred; e.g. 999 gives
                        // 900.
                        if (count % 100 != 0) val = (count / 100) * 100;
                        return val + "+";
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                    return count + "";
                }
            } else {
                double value = count;
                try {
                    // Truncating the ratio of logarithms gives the thousands exponent: thousands
                    // yield 1, millions 2, billions 3. An int stays within k, M and B of "kMBTPE",
                    // since charAt uses pow - 1.
                    int pow = (int) (Math.log(value) / Math.log(1000.0d));
                    return String.format(
                            Locale.ENGLISH,
                            "%s%c",
                            new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH))
                                    .format(Math.floor(value / Math.pow(1000.0d, pow))),
                            "kMBTPE".charAt(pow - 1))
                            + "+";
                } catch (Exception e6) {
                    e6.printStackTrace();
                    return count + "";
                }
            }
        } else {
            return count + "";
        }
    }

    /**
     * Multiplies dp by the display density and truncates toward zero; e.g. 10 dp at density 2.75
     * is 27.5, returned as 27.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Below API 23 this returns true without a check.
     */
    public static boolean hasCameraPermission(Context context) {
        return !AppUtils.isMarshmallowOrLater() || hasPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Below API 33 there is no runtime notification permission, so this returns true.
     */
    public static boolean hasNotificationPermission(Context context) {
        return !AppUtils.isTiramisuOrLater() || hasPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(Context context) {
        return !AppUtils.isMarshmallowOrLater() || hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Returns true below API 23. From API 33 both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO must be
     * granted; before that, both external-storage permissions. The nested if has no braces, so the
     * final return runs only on old levels.
     */
    public static boolean hasStoragePermission(Context context) {
        if (AppUtils.isMarshmallowOrLater())
            if (AppUtils.isTiramisuOrLater()) {
                return hasPermission(context, Manifest.permission.READ_MEDIA_IMAGES) &&
                        hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        return true;
    }

    /**
     * Compares against the API level of the running device, not the app's target level.
     */
    private static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }
}

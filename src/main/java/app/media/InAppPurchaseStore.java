package app.media;

import com.android.billingclient.api.Purchase;

import app.callback.InAppDetailsCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's in-app purchase records in Firestore (user_detail/{uid}/inapp_details), read and
 * written through {@link UserAccountUtils}. It grants nothing itself: callers map the product ids
 * it returns to benefits.
 */
public final class InAppPurchaseStore {

    private static final List<String> savedProductIds = new ArrayList<>();

    private InAppPurchaseStore() {
    }

    /**
     * Hands the callback the ids of the purchase documents stored for this app, e.g.
     * "travel_Russia_com.seltavik.cg.premium.adfree", or calls onFailure when there are none or
     * nobody is signed in.
     */
    public static void getInAppDetailsFromFirebase(String appName, InAppDetailsCallback callback) {
        UserAccountUtils.loadInAppDetails(appName, callback);
    }

    /**
     * Stores Play Billing purchases as purchase records of this app and remembers their product
     * ids for {@link #getPurchaseInfo()}.
     */
    public static void savePurchases(String appName, List purchases) {
        synchronized (savedProductIds) {
            savedProductIds.clear();
            for (Object purchase : purchases) {
                savedProductIds.add((String) ((Purchase) purchase).g().get(0));
            }
        }
        UserAccountUtils.storeInAppDetails(appName, purchases);
    }

    /**
     * Product ids of the purchases saved in this run, comma separated; empty when none.
     */
    public static String getPurchaseInfo() {
        synchronized (savedProductIds) {
            return String.join(",", savedProductIds);
        }
    }
}

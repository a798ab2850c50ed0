package media;

import android.app.Activity;

import app.billing.BillingSetupListener;
import app.billing.PurchasesUpdatedListener;
import callback.BenefitIdCallback;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Restores the user's in-app purchases from Google Play at start-up.
 */
public class BillingHelper {

    /**
     * Connects to Play billing and counts the in-app purchases in the PURCHASED state (pending
     * ones are not counted). The count goes to onPurchasesLoaded; a failed setup or query, or a
     * lost connection, goes to onError. The connection is closed once the purchases are read.
     */
    public static void checkPurchases(Activity activity, BenefitIdCallback callback) {
        PurchasesUpdatedListener listener = (result, purchases) -> {
        };
        BillingClient billingClient = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    System.out.println("Inapp: checkPurchases setup error code: " + result.getResponseCode());
                    callback.onError();
                    return;
                }
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (queryResult, purchases) -> {
                    billingClient.endConnection();
                    if (queryResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        System.out.println("Inapp: checkPurchases query error code: " + queryResult.getResponseCode());
                        callback.onError();
                        return;
                    }
                    callback.onPurchasesLoaded(countPurchased(purchases));
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("Inapp: checkPurchases billing service disconnected");
                callback.onError();
            }
        });
    }

    private static int countPurchased(List<Purchase> purchases) {
        int count = 0;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                count++;
            }
        }
        System.out.println("Inapp: checkPurchases purchased count: " + count);
        return count;
    }
}

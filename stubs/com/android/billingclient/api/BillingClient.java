// Stand-in for com.android.billingclient.api.BillingClient (Play Billing library, not served here).
// b() and f(...) are the names the app's shrunk build calls for endConnection() and
// queryPurchasesAsync(...) (see MISSING.md §7); Builder.b() is its enablePendingPurchases().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.billing.AcknowledgePurchaseParams;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingSetupListener;
import app.billing.PurchasesUpdatedListener;
import app.billing.SkuDetailsResponseListener;
import billing.BillingStateListener;

/**
 * A Play store where the user has bought nothing. The connection always sets up; a purchase
 * query answers with the purchases in {@link #testPurchases}, which is empty; a product query
 * answers with every product asked for, each at the same price; a purchase flow ends with
 * USER_CANCELED, so nothing is ever bought through it unless a test put the purchase in
 * {@link #testPurchases}. All answers come on the main thread.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /**
     * The purchases this store holds for the user. It starts empty and the app never adds to it:
     * only tests set it, to play a user who has paid.
     */
    public static final List<Purchase> testPurchases = new CopyOnWriteArrayList<>();

    private static final String PRICE = "$2.99";
    private static final long PRICE_MICROS = 2990000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingSetupListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void startConnection(BillingStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** endConnection() */
    public void b() {
        endConnection();
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(testPurchases);
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /** queryPurchasesAsync(String, PurchasesResponseListener) */
    public void f(String skuType, PurchasesResponseListener listener) {
        queryPurchasesAsync(skuType, listener);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("price", PRICE);
                json.put("price_amount_micros", PRICE_MICROS);
                json.put("price_currency_code", "USD");
                json.put("title", sku);
                json.put("description", sku);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, e.getMessage()), null));
            return;
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * No purchase sheet can open here: the flow ends as if the user backed out of it. Only a
     * purchase of this product that a test put in {@link #testPurchases} changes that: one not yet
     * acknowledged is the purchase just made (OK, with it), an acknowledged one was made before
     * (ITEM_ALREADY_OWNED).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        boolean owned = false;
        for (Purchase purchase : testPurchases) {
            if (params.getSkuDetails() != null && purchase.getSkus().contains(params.getSkuDetails().getSku())) {
                if (purchase.isAcknowledged()) {
                    owned = true;
                } else {
                    bought.add(purchase);
                }
            }
        }
        BillingResult result = !bought.isEmpty() ? new BillingResult(BillingResponseCode.OK, "")
                : owned ? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "The stand-in store sells nothing");
        List<Purchase> purchases = bought.isEmpty() ? null : bought;
        if (purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        }
        return result;
    }

    /** OK for a purchase this store holds; ITEM_NOT_OWNED otherwise. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code, "");
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** Takes an app.billing.PurchasesUpdatedListener or a billing.PurchasesUpdateListener. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /** enablePendingPurchases() */
        public Builder b() {
            return enablePendingPurchases();
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

// Stand-in for com.android.billingclient.api.Purchase (Play Billing library, not served here).
// a(), d(), e(), g() and i() are the names the app's shrunk build calls (see MISSING.md §7).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A purchase as Google Play describes it in its JSON (orderId, packageName, productId(s), purchaseToken, ...). */
public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** Play's purchaseState 4 is a pending purchase; anything else is purchased. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = json.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    /** getOrderId() */
    public String a() {
        return json.optString("orderId");
    }

    /** getPurchaseToken() */
    public String d() {
        return getPurchaseToken();
    }

    /** getPurchaseTime(), in milliseconds since the epoch */
    public long e() {
        return json.optLong("purchaseTime");
    }

    /** getSkus() */
    public ArrayList<String> g() {
        return getSkus();
    }

    /** getPurchaseState() */
    public int i() {
        return getPurchaseState();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}

// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing library, not served here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as Google Play describes it in its JSON (productId, type, price, ...). */
public final class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    /** The price before any discount; the price itself when there is none. */
    public String getOriginalPrice() {
        return json.has("original_price") ? json.optString("original_price") : getPrice();
    }

    public String getIntroductoryPrice() {
        return json.optString("introductoryPrice");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}

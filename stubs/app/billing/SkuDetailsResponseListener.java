// Stand-in for Play Billing's SkuDetailsResponseListener (com.android.billingclient look-alike, not served here).
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}

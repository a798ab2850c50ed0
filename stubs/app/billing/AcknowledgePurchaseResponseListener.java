// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient look-alike, not served here).
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}

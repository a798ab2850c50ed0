// Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient look-alike, not served here).
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}

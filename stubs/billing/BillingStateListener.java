// Stand-in for Play Billing's BillingClientStateListener under other method names (com.android.billingclient look-alike, not served here).
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingStateListener {
    void onSetupFinished(BillingResult result);

    void onDisconnected();
}

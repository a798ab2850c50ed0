// Stand-in for Play Billing's PurchasesUpdatedListener (com.android.billingclient look-alike, not served here).
// The same listener as app.billing.PurchasesUpdatedListener, so BillingClient.Builder.setListener takes either.
package billing;

public interface PurchasesUpdateListener extends app.billing.PurchasesUpdatedListener {
}

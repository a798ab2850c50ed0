package com.seltavik.cg.activity;

import callbacks.AnimationCallback;

/**
 * Runs with the buy button's click animation: once it ends, starts the purchase of the ad-free
 * package with the SKU details loaded from Play Billing.
 */
class BuyClickAction implements AnimationCallback {

    final PremiumActivity activity;

    BuyClickAction(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
        activity.startPurchase(activity.adFreeSkuDetails, "com.seltavik.cg.premium.adfree", false);
    }
}

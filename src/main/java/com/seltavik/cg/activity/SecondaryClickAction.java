package com.seltavik.cg.activity;

import android.view.View;

import callbacks.AnimationCallback;

/**
 * Runs with the secondary (restore) button's click animation: the button is disabled while it
 * plays; at the end Play Billing is asked for the user's purchases, and PurchaseRestoreListener
 * unlocks the benefits when the ad-free package is owned.
 */
class SecondaryClickAction implements AnimationCallback {

    final PremiumActivity activity;
    final View view;

    SecondaryClickAction(PremiumActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onStart() {
        view.setEnabled(false);
    }

    @Override
    public void onEnd() {
        view.setEnabled(true);
        PremiumActivity.queryPurchasesFromPlay(activity, new PurchaseRestoreListener(activity));
    }
}

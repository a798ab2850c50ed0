/*
 * Handles the result of the restore dialog's purchase query for PremiumActivity. It records any
 * returned purchases, then on the UI thread either unlocks premium when a purchased ad-free SKU is
 * present or shows the nothing-to-restore toast.
 */
package com.seltavik.cg.activity;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;

import java.util.List;

import app.callback.PurchasesCallback;

import com.android.billingclient.api.Purchase;

class PurchaseRestoreListener implements PurchasesCallback {
    final PremiumActivity activity;
    private void showRestoredAndUnlockOnUi() {
        String message = activity.getString(R.string.setting_restored_);
        AppUtils.showToastWithDuration(activity, message, 1);
        activity.unlockPremiumBenefits();
    }

    @Override
    public void onFailure() {
        PurchaseRestoreListener listener = this;
        activity.runOnUiThread(() -> listener.showNoPurchaseToast());
    }

    private void showNoPurchaseToast() {
        String message = activity.getString(R.string.inapp_no_purchase_to_restore_msg);
        AppUtils.showToastWithDuration(activity, message, 1);
    }

    /**
     * Skips entries that are not PURCHASED and checks every SKU of the rest, ignoring case. For
     * example, a pending ad-free entry plus a purchased unrelated SKU gives false.
     */
    private static boolean ownsAdFree(List purchasesList) {
        for (Object object : purchasesList) {
            Purchase purchase = (Purchase) object;
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String sku : purchase.getSkus()) {
                if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null list records nothing and takes the toast branch. Both branches are posted with
     * runOnUiThread, because they show toasts and unlockPremiumBenefits starts an activity and
     * finishes this one.
     */
    @Override
    public void onSuccess(List purchasesList) {
        if (purchasesList != null) {
            activity.recordPurchases(purchasesList);
        }
        PurchaseRestoreListener listener = this;
        if (purchasesList != null && ownsAdFree(purchasesList)) {
            activity.runOnUiThread(() -> listener.showRestoredAndUnlockOnUi());
        } else {
            activity.runOnUiThread(() -> listener.showNoPurchaseToast());
        }
    }

    PurchaseRestoreListener(PremiumActivity activity) {
        this.activity = activity;
    }

    private void showRestoredAndUnlock() {
        String message = activity.getString(R.string.setting_restored_);
        AppUtils.showToastWithDuration(activity, message, 1);
        activity.unlockPremiumBenefits();
    }
}

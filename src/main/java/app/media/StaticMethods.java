package app.media;

import android.app.Dialog;
import android.content.Context;

import app.callback.PurchasesCallback;
import callbacks.BenefitCallback;

/**
 * Purchase and size helpers of the navigation-drawer screens, kept under the names those screens
 * call. The work is done by {@link AppUtils}.
 */
public final class StaticMethods {

    private StaticMethods() {
    }

    public static int dpToPx(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    /**
     * Reads the signed-in user's purchases from Play Billing. Guests get onFailure.
     */
    public static void checkInappPurchaseStatus(Context context, PurchasesCallback callback) {
        AppUtils.fetchPurchasesForUser(context, callback);
    }

    /**
     * Applies a verified benefit: 102 (ad-free) sets is_premium_ad and restarts the app through
     * CheckSDCard; any other id reaches callback.onNotApplied().
     */
    public static void setPrefBenefits(Context context, int benefitId, Dialog loadingDialog, BenefitCallback callback) {
        AppUtils.applyPurchaseBenefit(context, benefitId, loadingDialog, callback);
    }
}

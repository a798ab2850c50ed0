/*
 * Runs the premium screen for one in-app product and drives the Play Billing flow for it. onCreate
 * loads preferences, binds the layout and calls setupUi, which connects a BillingClient; once
 * setup reports OK, the product details are queried and the price replaces the spinner.
 * startPurchase first checks account-stored in-app details through UserAccountUtils and falls back
 * to a restore or the Play purchase flow. onPurchasesUpdated acknowledges and records finished
 * purchases, and unlockPremiumBenefits then writes the premium flags and relaunches CheckSDCard.
 * Restores use the static queryPurchasesFromPlay, which opens its own short-lived BillingClient
 * separate from the activity's client.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.billing.AcknowledgePurchaseParams;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingSetupListener;
import app.billing.PurchasesUpdatedListener;
import app.billing.SkuDetailsResponseListener;
import app.binding.ActivityPremiumBinding;
import app.callback.InAppDetailsCallback;
import app.callback.PurchasesCallback;
import config.AppConfig;
import app.data.AppConstants;
import app.data.AppUtils;
import app.media.AnalyticsTracker;
import app.media.AnimationHelper;
import app.media.UserAccountUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the purchases listener of the activity's own BillingClient in connectBilling, so
 * every billing-flow result arrives in onPurchasesUpdated.
 */
public class PremiumActivity extends NavDrawerActivity implements PurchasesUpdatedListener {
    /**
     * Null until handleSkuDetails receives the ad-free SKU from the details query.
     */
    SkuDetails adFreeSkuDetails;
    SkuDetails secondSkuDetails;

    private boolean isActivityDestroyed;
    /**
     * Both package fields are cleared on each accepted buy click and set again to the requested
     * package in startPurchase.
     */
    private String selectedPackage = "";
    private String pendingPackage = "";
    /**
     * Acknowledgement callback used by handlePurchases; it is assigned in setupUi just after
     * connectBilling and only shows the success toast.
     */
    private AcknowledgePurchaseResponseListener purchaseListener;
    /**
     * Assigned in initBillingAndQuerySkus before the query is sent, because onSkuDetailsResponse
     * calls straight through it.
     */
    private SkuDetailsResponseListener skuDetailsListener;
    /**
     * Kept so showAlreadyPurchasedDialog can tell whether a restore dialog is already on screen
     * and avoid stacking a second one.
     */
    private Dialog restoreDialog;
    private ObjectAnimator buttonAnimator;
    private SharedPreferences prefs;
    /**
     * Shared editor created once in initPreferences; unlockPremiumBenefits queues its writes here
     * and commits them with a single apply().
     */
    private SharedPreferences.Editor prefsEditor;
    private BillingClient billingClient;
    /**
     * Maps a BillingClient SKU type to the list of product ids to query; the raw type is why
     * skusForType needs a cast.
     */
    private static final HashMap skusByType = new HashMap<>();
    ActivityPremiumBinding binding;

    static {
        // Only the INAPP type has an entry, so skusForType returns null for any other type.
        skusByType.put(BillingClient.SkuType.INAPP,
                Collections.singletonList("com.seltavik.cg.premium.adfree"));
    }

    /**
     * Runs only after billing setup succeeds; any exception is printed and swallowed, which leaves
     * the price spinner showing.
     */
    private void initBillingAndQuerySkus() {
        try {
            PremiumActivity activity = this;
            skuDetailsListener = (result, list1) -> activity.forwardSkuDetails(result, list1);
            List list = skusForType(BillingClient.SkuType.INAPP);
            System.out.println("InApp: handleManagerAndUIReady : skus : " + list);
            querySkuDetails(BillingClient.SkuType.INAPP, list);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Plain map lookup; returns null for an unknown SKU type.
     */
    private List skusForType(String skuType) {
        return (List) skusByType.get(skuType);
    }

    /**
     * Opens a separate client only to read owned INAPP purchases, so its purchases listener
     * discards updates. On OK setup it queries purchases; on a failed setup or a disconnect it
     * only logs, and the callback is not called in those cases.
     */
    public static void queryPurchasesFromPlay(Context context, final PurchasesCallback callback) {
        PurchasesUpdatedListener listener = (result, list) -> ignoreBillingResult(result, list);
        final BillingClient billingClient = BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Response code 0 is BillingResponseCode.OK.
                if (result.getResponseCode() == 0) {
                    System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity onBillingSetupFinished() response: " + result.getResponseCode());
                    queryInAppPurchases(context, billingClient, callback);
                } else {
                    System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity " + " onBillingSetupFinished() error code: " + result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity " + "onBillingServiceDisconnected()");
            }
        });
    }

    private static void ignoreBillingResult(BillingResult result, List list) {

    }

    /**
     * Hands the result and the same client on to onPurchasesQueried so that method can end that
     * connection.
     */
    private static void queryInAppPurchases(final Context context, final BillingClient client, final PurchasesCallback callback) {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) ->
                onPurchasesQueried(callback, client, context, result, list));
    }

    /**
     * On OK, passes the list to the callback when one is given and then ends the connection. On
     * any other code, it ends the connection and issues the query again through
     * queryInAppPurchases with the same client and callback.
     */
    private static void onPurchasesQueried(PurchasesCallback callback, BillingClient client, final Context context, BillingResult billingResult, List purchasesList) {
        if (billingResult.getResponseCode() == 0) {
            if (callback != null) {
                callback.onSuccess(purchasesList);
            }
            client.endConnection();
        } else {
            System.out.println("Inapp listOfPurchased at home Activity is response code not get ");
            client.endConnection();
            queryInAppPurchases(context, client, callback);
        }
    }

    /**
     * Builds a fresh client on each call and replaces billingClient. A disconnect calls this
     * method again, so the activity keeps reconnecting until isActivityDestroyed is set.
     */
    private void connectBilling() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Setup can finish after the screen is gone, so the SKU query is only started
                // while the activity is still live.
                if (!isActivityDestroyed) {
                    if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        System.out.println("InApp: Billing V3 : User initialized with google billing without error");
                        initBillingAndQuerySkus();
                    } else {
                        System.out.println("InApp: Billing V3 : User initialized with google billing with error");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("InApp: Billing V3 : User not initialized with google billing");
                if (!isActivityDestroyed) {
                    connectBilling();
                }
            }
        });
    }

    /**
     * Called on the UI thread through runOnUiThread in handleSkuDetails; it shows the localized
     * price string and hides the spinner.
     */
    private void showSkuPrice(SkuDetails skuDetails) {
        binding.priceText.setText(skuDetails.getPrice());
        binding.priceProgress.setVisibility(View.GONE);
    }

    /**
     * Dismisses the dialog before the asynchronous query. PurchaseRestoreListener then records the
     * purchases and either unlocks premium or shows the nothing-to-restore toast.
     */
    private void onRestoreConfirmClicked(View v1) {
        restoreDialog.dismiss();
        AnalyticsTracker.getInstance(this).track("Premium restore purchase called");
        queryPurchasesFromPlay(this, new PurchaseRestoreListener(this));
    }

    private void onRestoreDismissClicked(View v) {
        restoreDialog.dismiss();
    }

    private static void onCancelDialogClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Closes the guest prompt first, then calls showLinkAccountDialog.
     */
    private void onLoginDialogClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        showLinkAccountDialog();
    }

    /**
     * Posted by onBuyClicked 2000 ms after a tap, ending the lock against repeated taps.
     */
    private void enableBuyButton() {
        binding.buyButton.setEnabled(true);
    }

    private void forwardSkuDetails(BillingResult billingResult, List list) {
        handleSkuDetails(billingResult, list);
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    private void triggerBuyClick(View v) {
        binding.buyButton.performClick();
    }

    /**
     * Anonymous users only get the login prompt. Otherwise, a tap is accepted only while the
     * button is enabled. The button is then disabled for 2000 ms, so a second tap in that window
     * is ignored; the pulse animation is stopped, and BuyClickAction runs once the click animation
     * finishes.
     */
    private void onBuyClicked(View v) {
        if (UserAccountUtils.isAnonymousUser()) {
            showGuestLoginDialog();
        } else {
            pendingPackage = "";
            selectedPackage = "";
            if (binding.buyButton.isEnabled()) {
                binding.buyButton.setEnabled(false);
                PremiumActivity activity = this;
                new Handler().postDelayed(() -> activity.enableBuyButton(), 2000);
                stopButtonAnimation();
                AnimationHelper.animateClick(v, new BuyClickAction(this));
            }
        }
    }

    /**
     * The secondary text and the secondary layout both forward to secondaryButton, so the whole
     * area acts as that one button.
     */
    private void onSecondaryButtonClicked(View v) {
        binding.secondaryButton.performClick();
    }

    private void onTertiaryButtonClicked(View v) {
        binding.secondaryButton.performClick();
    }

    /**
     * Runs SecondaryClickAction after the click animation, passing the clicked view along.
     */
    private void onAnimatedButtonClicked(View v) {
        AnimationHelper.animateClick(v, new SecondaryClickAction(this, v));
    }

    /**
     * Posted 600 ms after stopButtonAnimation; until then buttonAnimator still holds the stopped
     * animator.
     */
    private void clearButtonAnimator() {
        buttonAnimator = null;
    }

    /**
     * Must run before setupUi, because setupUi and the billing callbacks read binding. The spinner
     * stays visible until a price arrives or the query fails.
     */
    public void initBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_premium_new);
        binding.contentLayout.setVisibility(View.VISIBLE);
        binding.priceProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off the drawer toggle, flyer, nav menu and default flags for this screen, starts the
     * buy-button pulse and begins the billing connection.
     */
    public void setupUi() {
        setupToolbar(true, binding.toolbar);
        PremiumActivity activity = this;
        binding.toolbar.setNavigationOnClickListener(view -> activity.onNavigationClicked(view));
        drawerToggleEnabled = false;
        flyerEnabled = false;
        showNavMenu = false;
        defaultEnabled = false;
        setToolbarTitle("BePro");
        startButtonAnimation();
        connectBilling();
        purchaseListener = result -> activity.showPurchaseSuccessToast(result);
        // Anonymous users cannot use the secondary action, so its button is hidden for them.
        binding.secondaryButton.setVisibility(UserAccountUtils.isAnonymousUser() ? View.GONE : View.VISIBLE);
        bindClickListeners();
    }

    private void bindClickListeners() {
        PremiumActivity activity = this;
        binding.buyLayout.setOnClickListener(view -> activity.triggerBuyClick(view));
        binding.buyButton.setOnClickListener(view -> activity.onBuyClicked(view));
        binding.secondaryText.setOnClickListener(view -> activity.onSecondaryButtonClicked(view));
        binding.secondaryLayout.setOnClickListener(view -> activity.onTertiaryButtonClicked(view));
        binding.secondaryButton.setOnClickListener(view -> activity.onAnimatedButtonClicked(view));
    }

    /**
     * Called first in onCreate so that prefs and prefsEditor exist before any dialog or unlock
     * reads them; apply() on the fresh editor commits no changes.
     */
    public void initPreferences() {
        AppUtils.getInstance(this).logEvent("Premium page");
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
    }

    /**
     * Shared by the details-query callback. On OK with a non-null list, it looks for the ad-free
     * SKU, keeps its details and posts the price to the UI thread. Each entry has its own
     * try/catch, so one bad entry does not stop the loop. A failed response or any outer exception
     * only hides the spinner.
     */
    public void handleSkuDetails(BillingResult result, List list) {
        System.out.println("InApp: SkuDetailListener : BillingResult Response Code: " +
                result.getResponseCode() + " Debug Message: " + result.getDebugMessage());
        try {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                System.out.println("InApp: Billing : InApp response successful");
                for (SkuDetails skuDetails : (List<SkuDetails>) list) {
                    try {
                        String sku = skuDetails.getSku();
                        System.out.println("Inapp: sku detail: " + skuDetails.getSku() + " price:" + skuDetails.getPrice()
                                + " getOriginalPrice:" + skuDetails.getOriginalPrice() + " getIntroductoryPrice:" + skuDetails.getIntroductoryPrice());
                        // Compared without regard to case, so a SKU id that differs only in letter
                        // case still matches.
                        if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(sku)) {
                            adFreeSkuDetails = skuDetails;
                            PremiumActivity activity = this;
                            runOnUiThread(() -> activity.showSkuPrice(skuDetails));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                System.out.println("InApp: Billing : InApp response failed");
                // Runs on whatever thread delivered the callback, not through runOnUiThread.
                binding.priceProgress.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            System.out.println("InApp: SkuDetailListener : Exception : " + e1);
            binding.priceProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the returned animator so stopButtonAnimation can end it later.
     */
    private void startButtonAnimation() {
        buttonAnimator = AnimationHelper.createAnimator(binding.buyButton, 2, 2200);
    }

    /**
     * Maps each billing response code to a message; the flag passed to handlePurchaseError decides
     * whether the user sees a toast. For example, SERVICE_TIMEOUT shows "Error(-3) : Service
     * timeout", while BILLING_UNAVAILABLE is only logged. USER_CANCELED is only logged, OK with a
     * null list does nothing, and codes not listed fall through silently.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List list) {
        System.out.println("InApp: onPurchasesUpdated : Response Code : " + result.getResponseCode());
        String errorMsg = "";
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (list != null) {
                    handlePurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                System.out.println("InApp: Error(1) : User Cancelled");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // Reconnects before reporting, so the next purchase attempt has a client again.
                connectBilling();
                errorMsg = "Error(-1) : Service disconnected";
                handlePurchaseError(errorMsg, true);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorMsg = "Error(-2) : Feature not supported on the device";
                handlePurchaseError(errorMsg, false);
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                errorMsg = "Error(-3) : Service timeout";
                handlePurchaseError(errorMsg, true);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errorMsg = "Error(2) : Network connection is down";
                handlePurchaseError(errorMsg, true);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMsg = "Error(3) : Billing Unavailable";
                handlePurchaseError(errorMsg, false);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errorMsg = "Error(4) : Item unavailable on play store";
                handlePurchaseError(errorMsg, false);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorMsg = "Error(5) : Developer Error";
                handlePurchaseError(errorMsg, false);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                errorMsg = "Error(6) : Fatal error during the API action";
                handlePurchaseError(errorMsg, true);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // An already-owned item is handled as a restore rather than an error.
                showAlreadyPurchasedDialog(list);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorMsg = "Error(8) : Item not owned";
                handlePurchaseError(errorMsg, false);
                break;
        }
    }

    /**
     * Shows at most one non-cancelable restore dialog and skips it when the activity is finishing
     * or the dialog is already visible. Its colors follow the stored SYSTEMDEFAULT choice,
     * "DARKMODE" or "LIGHTMODE" (case ignored). Any other value follows the system night-mode bit.
     * Only a missing resource is caught.
     */
    private void showAlreadyPurchasedDialog(List list) {
        System.out.println("InApp: Already purchased the item, appPurchaseRestore dialog");
        try {
            String message = "";
            if (!isFinishing()) {
                if (restoreDialog == null || !restoreDialog.isShowing()) {
                    restoreDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                    restoreDialog.setContentView(R.layout.dialog_inapp_restore);
                    restoreDialog.setCancelable(false);
                    CardView mainlayout = (CardView) restoreDialog.findViewById(R.id.main_parent_layout);
                    TextView restoreMsg = (TextView) restoreDialog.findViewById(R.id.restore_msg);
                    TextView negative = (TextView) restoreDialog.findViewById(R.id.cancel_button);
                    TextView positive = (TextView) restoreDialog.findViewById(R.id.ok_button);
                    if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                        mainlayout.setBackgroundColor(ContextCompat.getColor(PremiumActivity.this, R.color.darkGrey));
                        restoreMsg.setTextColor(ContextCompat.getColor(PremiumActivity.this, R.color.white));
                    } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                        mainlayout.setBackgroundColor(ContextCompat.getColor(PremiumActivity.this, R.color.white));
                        restoreMsg.setTextColor(ContextCompat.getColor(PremiumActivity.this, R.color.black));
                    } else if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                        mainlayout.setBackgroundColor(ContextCompat.getColor(PremiumActivity.this, R.color.darkGrey));
                        restoreMsg.setTextColor(ContextCompat.getColor(PremiumActivity.this, R.color.white));
                    } else {
                        mainlayout.setBackgroundColor(ContextCompat.getColor(PremiumActivity.this, R.color.white));
                        restoreMsg.setTextColor(ContextCompat.getColor(PremiumActivity.this, R.color.black));
                    }
                    PremiumActivity activity = this;
                    // Confirm starts the restore query; cancel only dismisses the dialog.
                    positive.setOnClickListener(view -> activity.onRestoreConfirmClicked(view));
                    negative.setOnClickListener(view -> activity.onRestoreDismissClicked(view));
                    restoreDialog.show();
                } else {
                    message = "InApp: appPurchaseRestore: restore dialog already showing";
                    System.out.println(message);
                }
            } else {
                message = "InApp: appPurchaseRestore: activity finished";
                System.out.println(message);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges each PURCHASED purchase not yet acknowledged and collects every PURCHASED one;
     * any other state shows "Purchase not successful". For example, a list of one unacknowledged
     * PURCHASED and one PENDING entry gives one acknowledge call, one error toast, and then record
     * plus unlock with the single purchased entry.
     */
    private void handlePurchases(List list) {
        List unOwnedPurchases = new ArrayList();
        for (Purchase purchase : (List<Purchase>) list) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(params, purchaseListener);
                }
                unOwnedPurchases.add(purchase);
            } else {
                String errorMsg = "Purchase not successful";
                handlePurchaseError(errorMsg, true);
            }
        }
        // The unlock runs once for the whole batch; it finishes this activity, so an
        // acknowledgement reply may arrive after the screen is gone.
        if (unOwnedPurchases.size() > 0) {
            recordPurchases(unOwnedPurchases);
            unlockPremiumBenefits();
        }
    }

    /**
     * Builds the toast on NavDrawerActivity.currentActivity rather than on this activity.
     */
    private void showPurchaseSuccessToast(BillingResult result) {
        // Custom Toast
        Toast toast = Toast.makeText(NavDrawerActivity.currentActivity, "Purchase Successful!",
                Toast.LENGTH_LONG);
        // The color read into bgColor tints the message text and the one read into textColor tints
        // the background.
        int bgColor = getResources().getColor(R.color.text_color_black_white);
        int textColor = getResources().getColor(R.color.bg_color_white_darkGrey);
        View view = toast.getView();

        //This gets the View from the Toast so it can be manipulated
        try {
            // The NullPointerException catch covers a toast with no view, background or message
            // TextView; the toast then shows unstyled.
            view.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(bgColor);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toast.show();

    }

    /**
     * Listeners are removed before end() and cancel() so none of them react to the stop. The
     * reference is cleared 600 ms later, so a second call inside that window stops the same
     * animator again.
     */
    private void stopButtonAnimation() {
        if (buttonAnimator != null) {
            try {
                buttonAnimator.removeAllListeners();
                buttonAnimator.end();
                buttonAnimator.cancel();
                PremiumActivity activity = this;
                new Handler().postDelayed(() -> activity.clearButtonAnimator(), 600);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Shown instead of a purchase to anonymous users; the positive button leads to account
     * linking.
     */
    private void showGuestLoginDialog() {
        PremiumActivity activity = this;
        new AlertDialog.Builder(this)
                .setMessage(R.string.premium_purchase_guest_login_msg)
                .setPositiveButton(R.string.login_with_email, (dialog, which) -> activity.onLoginDialogClicked(dialog, which))
                .setNegativeButton(R.string.cancel_camel_case, (dialog, which) -> onCancelDialogClicked(dialog, which))
                .show();
    }

    /**
     * Analytics failures are printed and swallowed so they never block the lifecycle call.
     */
    @Override
    protected void onStart() {
        try {
            AppUtils.getInstance(this).startAnalyticsSession(this);
            AppUtils.getInstance(this).logEvent("InApp Purchase Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Logs the screen and then ends the analytics session opened in onStart.
     */
    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logScreen("InApp Purchase Page");
            AppUtils.getInstance(this).endAnalyticsSession(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * The order matters: preferences before binding, and binding before setupUi, which reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferences();
        initBinding();
        setupUi();
    }

    /**
     * Sets all five premium flags plus the rating flag in one apply() and shows the ad-free toast.
     * It then starts CheckSDCard with NEW_TASK and CLEAR_TOP and the isAppLaunchAfterInapp extra,
     * and finishes this activity. It is reached from purchases, restores and stored account
     * details, and may be called more than once.
     */
    final void unlockPremiumBenefits() {
        prefsEditor.putBoolean("is_premium_ad", true);
        prefsEditor.putBoolean("is_premium_all", true);
        prefsEditor.putBoolean("is_premium_place", true);
        prefsEditor.putBoolean("is_premium_recipe", true);
        prefsEditor.putBoolean("is_premium_language", true);
        int duration = 0;
        String message = "Enjoy Ad Free Version";
        AppUtils.showToastWithDuration(this, message, duration);
        prefsEditor.putBoolean("appirater_show_after_inapp", true);
        prefsEditor.apply();
        Intent i = new Intent(getApplicationContext(), CheckSDCard.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putBoolean("isAppLaunchAfterInapp", true);
        // restartAfterPurchase is only raised when the config does not set skipRestartFlag.
        if (!AppConfig.skipRestartFlag) {
            AppConstants.restartAfterPurchase = true;
        }
        i.putExtras(b);
        startActivity(i);
        finish();
    }


    /**
     * Stores the purchase list through UserAccountUtils under the app name, the same key that
     * startPurchase later loads.
     */
    final void recordPurchases(List purchasesList) {
        UserAccountUtils.storeInAppDetails(getString(R.string.app_name), purchasesList);
    }


    /**
     * Stops at once when checkNetworkToast reports no network. Otherwise it shows a non-cancelable
     * progress dialog and loads stored in-app details for the app name. A matching entry that is
     * not yet unlocked adds 102 and unlocks. With no match it restores when isRestore is set, and
     * otherwise launches the Play flow.
     */
    final void startPurchase(SkuDetails skuDetails, String packageName, boolean isRestore) {
        System.out.println("InApp: startPurchasePackage package: " + packageName);
        pendingPackage = packageName;
        selectedPackage = packageName;
        if (AppUtils.checkNetworkToast(this, true, "")) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.firebase_getting_detail_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();
            final String appName = getString(R.string.app_name);
            InAppDetailsCallback callback = new InAppDetailsCallback() {
                @Override
                public void onSuccess(ArrayList inAppDetails) {
                    progressDialog.dismiss();
                    System.out.println("Inapp: purchage/restore success using firestore");
                    // Stored entries have the form "travel_" + app name + "_" + SKU. With an app
                    // name of Foo, the entry must equal travel_Foo_com.seltavik.cg.premium.adfree,
                    // ignoring case.
                    String inAppPrefix = "travel_" + appName + "_";
                    ArrayList<Integer> availableInApp = new ArrayList<>();
                    for (String details : (ArrayList<String>) inAppDetails) {
                        // A blank or null package checks every entry against the ad-free SKU
                        // instead of returning early.
                        if (packageName == null || packageName.trim().length() <= 0) {
                            if ((inAppPrefix + "com.seltavik.cg.premium.adfree").equalsIgnoreCase(details)) {
                                // A match is ignored once is_premium_ad is set, so an
                                // already-unlocked user falls through to the restore or billing
                                // branch.
                                if (!prefs.getBoolean("is_premium_ad", false)) {
                                    availableInApp.add(102);
                                }
                            }
                            continue;
                        }
                        if (packageName.equalsIgnoreCase("com.seltavik.cg.premium.adfree")) {
                            if ((inAppPrefix + packageName).equalsIgnoreCase(details)) {
                                if (!prefs.getBoolean("is_premium_ad", false)) {
                                    availableInApp.add(102);
                                    break;
                                }
                            }
                        }
                    }
                    if (availableInApp.size() > 0) {
                        Collections.sort(availableInApp);
                        // The loop breaks after its first element, so unlockPremiumBenefits runs
                        // at most once however many ids were collected.
                        for (int id : availableInApp) {
                            System.out.println("Inapp: purchage/restore setting Benefit of app for id:" + id);
                            unlockPremiumBenefits();
                            break;
                        }
                    } else if (isRestore) {
                        restorePurchases();
                    } else {
                        System.out.println("Inapp: purchage/restore item not available on firestore, calling billing client");
                        // When the client is not ready or the details have not loaded, nothing
                        // happens apart from the log line.
                        if (billingClient.isReady()) {
                            if (skuDetails != null) {
                                launchPurchaseFlow(skuDetails);
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    progressDialog.dismiss();
                    if (isRestore) {
                        restorePurchases();
                    } else {
                        System.out.println("Inapp: purchage/restore not available on firestore, calling billing client");
                        if (billingClient.isReady()) {
                            if (skuDetails != null) {
                                launchPurchaseFlow(skuDetails);
                            }
                        }
                    }
                }
            };
            UserAccountUtils.loadInAppDetails(appName, callback);
        }
    }

    /**
     * Sends the SKU query on the activity's client; the answer goes through onSkuDetailsResponse
     * and then skuDetailsListener into handleSkuDetails.
     */
    private void querySkuDetails(final String skuType, final List skuList) {
        try {
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(skuType);
            System.out.println("InApp: Billing : send request for inApp detail from google play store ");
            PremiumActivity activity = this;
            billingClient.querySkuDetailsAsync(params.build(), (result, list1) ->
                    activity.onSkuDetailsResponse(result, list1));
        } catch (Exception e1) {
            System.out.println("InApp: Billing : Error in listener for getting inApp data ");
            e1.printStackTrace();
        }
    }

    /**
     * Logs the raw result before forwarding it.
     */
    private void onSkuDetailsResponse(BillingResult result, List list) {
        System.out.println("InApp: onSkuDetailsResponse : Billing Result " + result);
        skuDetailsListener.onSkuDetailsResponse(result, list);
    }

    /**
     * isReady() is only logged here; the flow is launched whenever the details are present and the
     * activity is not flagged as destroyed. Null details show the generic error toast.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {
        System.out.println("InApp: Call for purchase.");
        if (skuDetails != null) {
            if (billingClient.isReady()) {
                System.out.println("InApp: startPurchaseFlowFromPlay : Service Connected : " + billingClient.isReady());
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            if (!isActivityDestroyed)
                billingClient.launchBillingFlow(this, flowParams);
        } else {
            String errorMsg = "Sku details are null";
            handlePurchaseError(errorMsg, true);
        }
    }

    /**
     * Always logs the message. With showToast set, a null or empty message becomes a generic retry
     * text shown with duration 1, and any other message is shown with duration 0. The failure is
     * tracked only when a toast is shown.
     */
    private void handlePurchaseError(final String errorMsg, boolean showToast) {
        System.out.println("InApp: Purchase Error : " + errorMsg);
        if (showToast) {
            String errorMsg1 = errorMsg;
            int duration = 1;
            if (errorMsg == null || errorMsg.length() <= 0) {
                errorMsg1 = "Problem in purchase. Please try again later!";
            } else {
                duration = 0;
            }
            AppUtils.showToastWithDuration(this, errorMsg1, duration);
            AnalyticsTracker.getInstance(this).track("Premium purchase fail");
        }
    }

    /**
     * Restore path used by startPurchase. Unlike PurchaseRestoreListener, it reads only the first
     * SKU of each purchase and ignores purchase state. It also reports nothing to restore when
     * is_premium_ad is already set.
     */
    private void restorePurchases() {
        PremiumActivity activity = this;
        queryPurchasesFromPlay(this, new PurchasesCallback() {
            @Override
            public void onSuccess(List purchasesList) {
                // The list is recorded before the check, so the store is updated even when nothing
                // new unlocks.
                if(purchasesList != null){
                    recordPurchases(purchasesList);
                }
                ArrayList<Integer> availableInApp = new ArrayList<>();
                for (Object object : purchasesList) {
                    Purchase purchase = (Purchase) object;
                    //getting all purchased item detail
                    String details = purchase.getSkus().get(0);
                    if (details != null && details.trim().length() > 0) {
                        if (details.equalsIgnoreCase("com.seltavik.cg.premium.adfree")) {
                            if (!prefs.getBoolean("is_premium_ad", false)) {
                                availableInApp.add(102);
                            }
                        }
                    }
                }
                if(availableInApp.size() > 0){
                    Collections.sort(availableInApp);
                    for (int id : availableInApp) {
                        System.out.println("Inapp: purchage/restore setting Benefit of app for id:" + id);
                        // The toast and the unlock are posted to the UI thread, because this
                        // callback runs on whatever thread the billing query uses.
                        runOnUiThread(() -> showRestoredAndUnlock());
                        break;
                    }
                }
                else{
                    runOnUiThread(() -> showNoPurchaseToastOnUi());
                }
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> showNoPurchaseToast());
            }

            // Shown when no ad-free purchase is found or the ad-free flag is already set.
            private void showNoPurchaseToastOnUi() {
                int duration = 1;
                String message = getString(R.string.inapp_no_purchase_to_restore_msg);
                AppUtils.showToastWithDuration(activity, message, duration);
            }


            // Confirms the restore and then unlocks, which relaunches CheckSDCard and finishes the
            // activity.
            private void showRestoredAndUnlock() {
                String message = getString(R.string.setting_restored_);
                AppUtils.showToastWithDuration(activity, message, 1);
                activity.unlockPremiumBenefits();
            }

            private void showNoPurchaseToast() {
                String message = getString(R.string.inapp_no_purchase_to_restore_msg);
                AppUtils.showToastWithDuration(activity, message, 1);
            }
        });
    }

}

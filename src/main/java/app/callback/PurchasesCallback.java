package app.callback;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** The purchases that billing reports for the user, or a failure. */
public interface PurchasesCallback {

    void onSuccess(List<Purchase> purchases);

    void onFailure();
}

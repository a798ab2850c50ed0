// Stand-in for the user-consent SDK's consent information (Google UMP com.google.android.ump.ConsentInformation, not served here).
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Consent status: 0 unknown, 1 not required, 2 required, 3 obtained. The stand-in has no consent
 * server: an update always succeeds and finds consent not required. The status stays unknown
 * until the first update of the process succeeds.
 */
public final class ConsentInformation {

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_NOT_REQUIRED = 1;
    static final int STATUS_OBTAINED = 3;

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private int consentStatus = STATUS_UNKNOWN;

    private ConsentInformation() {
    }

    static ConsentInformation getInstance() {
        return INSTANCE;
    }

    /** Answers on the main thread, after the call returns. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (ConsentInformation.this) {
                consentStatus = STATUS_NOT_REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    /** Ads may be requested once consent is known to be not required or obtained. */
    public synchronized boolean canRequestAds() {
        return consentStatus == STATUS_NOT_REQUIRED || consentStatus == STATUS_OBTAINED;
    }
}

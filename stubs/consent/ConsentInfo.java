// Stand-in for the user-consent SDK's consent information (Google UMP ConsentInformation look-alike, not served here).
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Consent status: 0 unknown, 1 not required, 2 required, 3 obtained. The stand-in has no consent
 * server: an update always succeeds and finds consent not required. The status stays unknown
 * until the first update of the process succeeds.
 */
public final class ConsentInfo {

    public interface OnUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentError error);
    }

    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_NOT_REQUIRED = 1;
    static final int STATUS_OBTAINED = 3;

    private static final ConsentInfo INSTANCE = new ConsentInfo();

    private int consentStatus = STATUS_UNKNOWN;

    private ConsentInfo() {
    }

    static ConsentInfo getInstance() {
        return INSTANCE;
    }

    /** Answers on the main thread, after the call returns. */
    public void requestConsentInfoUpdate(Activity activity, ConsentParams params,
                                         OnUpdateSuccessListener onSuccess, OnUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (ConsentInfo.this) {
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

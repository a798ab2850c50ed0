// Stand-in for the user-consent SDK's entry point (Google UMP UserMessagingPlatform look-alike, not served here).
package consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentForms {

    public interface OnFormDismissedListener {
        void onConsentFormDismissed(ConsentError error);
    }

    private ConsentForms() {
    }

    public static ConsentInfo getConsentInfo(Context context) {
        return ConsentInfo.getInstance();
    }

    /** No form is ever required here: the listener hears, on the main thread, that none was shown (no error). */
    public static void showFormIfRequired(Activity activity, OnFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}

package app.util;

import app.data.AppUtils;

/**
 * Intent flags that depend on the Android version.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** FLAG_IMMUTABLE on Android 12 and above, FLAG_UPDATE_CURRENT below. */
    public static int pendingIntentFlags() {
        return AppUtils.getPendingIntentFlags();
    }
}

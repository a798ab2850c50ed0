// Stand-in for androidx.core.app.ActivityCompat under the name the app's shrunk build uses; it
// hands on to the served ActivityCompat.
package androidx.core.app;

import android.app.Activity;

public final class b_2 {

    private b_2() {
    }

    /** finishAffinity(Activity) */
    public static void b(Activity activity) {
        ActivityCompat.finishAffinity(activity);
    }
}

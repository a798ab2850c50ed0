// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory under the name the
// app's shrunk build uses (Play in-app update, not served here).
package d5;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    /** create(Context) */
    public static b_2 a(Context context) {
        return new b_2();
    }
}

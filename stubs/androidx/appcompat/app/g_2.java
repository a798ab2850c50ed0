// Stand-in for androidx.appcompat.app.AppCompatDelegate under the name the app's shrunk build
// uses; it hands on to the served AppCompatDelegate.
package androidx.appcompat.app;

public final class g_2 {

    private g_2() {
    }

    /** setDefaultNightMode(int) */
    public static void N(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}

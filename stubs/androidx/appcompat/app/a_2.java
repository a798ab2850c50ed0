// Stand-in for androidx.appcompat.app.ActionBar under the name the app's shrunk build uses; it
// wraps the served ActionBar.
package androidx.appcompat.app;

public final class a_2 {

    private final ActionBar actionBar;

    public a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled(boolean) */
    public void r(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeButtonEnabled(boolean) */
    public void s(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** setTitle(CharSequence) */
    public void x(String title) {
        actionBar.setTitle(title);
    }
}

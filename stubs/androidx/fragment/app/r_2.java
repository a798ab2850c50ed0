// Stand-in for androidx.fragment.app.FragmentStatePagerAdapter under the name the app's shrunk
// build uses; it is the served adapter.
package androidx.fragment.app;

public abstract class r_2 extends FragmentStatePagerAdapter {

    public r_2(FragmentManager fm) {
        super(fm);
    }
}

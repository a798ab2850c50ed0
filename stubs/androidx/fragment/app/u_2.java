// Stand-in for androidx.fragment.app.FragmentPagerAdapter under the name the app's shrunk build
// uses; it is the served adapter, with getItem/getCount answered by the app's u(int)/e().
package androidx.fragment.app;

public abstract class u_2 extends FragmentPagerAdapter {

    public u_2(FragmentManager fm) {
        super(fm);
    }

    /** getItem(int) */
    public abstract Fragment u(int position);

    /** getCount() */
    public abstract int e();

    @Override
    public Fragment getItem(int position) {
        return u(position);
    }

    @Override
    public int getCount() {
        return e();
    }
}

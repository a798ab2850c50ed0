// Stand-in for androidx.fragment.app.FragmentManager's nested OnBackStackChangedListener (n_2)
// under the names the app's shrunk build uses; n_2 is a served OnBackStackChangedListener whose
// call goes to the app's a().
package androidx.fragment.app;

public final class m_2 {

    private m_2() {
    }

    public interface n_2 extends FragmentManager.OnBackStackChangedListener {

        /** onBackStackChanged() */
        void a();

        @Override
        default void onBackStackChanged() {
            a();
        }
    }
}

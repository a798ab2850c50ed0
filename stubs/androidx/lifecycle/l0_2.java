// Stand-in for the ViewModel provider under the name the app's shrunk build uses; it hands on to
// the served androidx.lifecycle.ViewModelProvider.
package androidx.lifecycle;

public final class l0_2 {

    private final ViewModelProvider provider;

    private l0_2(ViewModelProvider provider) {
        this.provider = provider;
    }

    /** ViewModelProviders.of(owner) */
    public static l0_2 a(ViewModelStoreOwner owner) {
        return new l0_2(new ViewModelProvider(owner));
    }

    /** get(Class) */
    public <T extends ViewModel> T a(Class<T> modelClass) {
        return provider.get(modelClass);
    }
}

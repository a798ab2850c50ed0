// Stand-in for the obfuscated x2.d_2, read as FirebaseUI's com.firebase.ui.auth.AuthUI: k() = getInstance(),
// d() = createSignInIntentBuilder(); on the builder c(List) = setAvailableProviders,
// h(String, String) = setTosAndPrivacyPolicyUrls, f(int) = setLogo, g(int) = setTheme, a() = build().
// Nested c_2 = AuthUI.IdpConfig and c_2.c_3 = its EmailBuilder, b() = build(). The intent is
// auth.AuthUiBuilder's (it opens auth.AuthStandInActivity).
package x2;

import android.content.Intent;

import auth.AuthUiBuilder;

import java.util.List;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    /** = getInstance() */
    public static d_2 k() {
        return INSTANCE;
    }

    /** = createSignInIntentBuilder() */
    public SignInIntentBuilder d() {
        return new SignInIntentBuilder();
    }

    public static class c_2 {
        public static class c_3 {
            /** = build() */
            public c_2 b() {
                return new c_2();
            }
        }
    }

    public static class SignInIntentBuilder {
        private final AuthUiBuilder.SignInIntentBuilder builder = AuthUiBuilder.getInstance().createSignInIntentBuilder();

        /** = setAvailableProviders(providers) */
        public SignInIntentBuilder c(List<?> providers) {
            builder.setAvailableProviders(providers);
            return this;
        }

        /** = setTosAndPrivacyPolicyUrls(termsUrl, privacyUrl) */
        public SignInIntentBuilder h(String termsUrl, String privacyUrl) {
            builder.setTosAndPrivacyPolicyUrls(termsUrl, privacyUrl);
            return this;
        }

        /** = setLogo(logo) */
        public SignInIntentBuilder f(int logo) {
            builder.setLogo(logo);
            return this;
        }

        /** = setTheme(theme) */
        public SignInIntentBuilder g(int theme) {
            builder.setTheme(theme);
            return this;
        }

        /** = build() */
        public Intent a() {
            return builder.build();
        }
    }
}

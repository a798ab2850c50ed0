// Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI under the name the app uses; the sign-in intent
// is auth.AuthUiBuilder's (it opens auth.AuthStandInActivity). IdpConfig.c_3 is an obfuscated IdpConfig
// builder, read as EmailBuilder like its un-obfuscated twin.
package authui;

import auth.AuthUiBuilder;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public AuthUiBuilder.SignInIntentBuilder createSignInIntentBuilder() {
        return AuthUiBuilder.getInstance().createSignInIntentBuilder();
    }

    public static class IdpConfig {
        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class c_3 {
            /** = build() */
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}

// Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI; the sign-in intent is auth.AuthUiBuilder's
// (it opens auth.AuthStandInActivity).
package com.firebase.ui.auth;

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
    }
}

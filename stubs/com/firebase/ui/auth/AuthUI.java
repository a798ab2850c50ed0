// Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI. The sign-in intent opens
// auth.AuthStandInActivity, a plain screen that signs an email in on the FirebaseAuth stand-in and
// returns RESULT_OK with a result that IdpResponse reads. The screen offers email sign-in only, so the
// providers and Smart Lock settings are taken and not used.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import auth.AuthStandInActivity;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs the current user out of the FirebaseAuth stand-in. */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        private String termsUrl;
        private String privacyUrl;
        private int logo;
        private int theme;

        public SignInIntentBuilder setAvailableProviders(List<?> providers) {
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String termsUrl, String privacyUrl) {
            this.termsUrl = termsUrl;
            this.privacyUrl = privacyUrl;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /** The intent for startActivityForResult. */
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), AuthStandInActivity.class)
                    .putExtra(AuthStandInActivity.EXTRA_TERMS_URL, termsUrl)
                    .putExtra(AuthStandInActivity.EXTRA_PRIVACY_URL, privacyUrl)
                    .putExtra(AuthStandInActivity.EXTRA_LOGO, logo)
                    .putExtra(AuthStandInActivity.EXTRA_THEME, theme);
        }
    }
}

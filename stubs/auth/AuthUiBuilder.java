// Stand-in for FirebaseUI sign-in (com.firebase.ui.auth.AuthUI) under the name the app uses. The
// sign-in intent opens auth.AuthStandInActivity, a plain screen that signs an email in on the
// FirebaseAuth stand-in and returns RESULT_OK with a result that AuthResponse reads. Every builder name
// the callers use (createSignInIntentBuilder, builder, signInIntentBuilder, createSignInIntent,
// createIntentBuilder) gives the same builder, which carries every setter name they chain. The screen
// offers email sign-in only, so the providers and Smart Lock settings are taken and not used.
package auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUiBuilder {
    private static final AuthUiBuilder INSTANCE = new AuthUiBuilder();

    private AuthUiBuilder() {
    }

    public static AuthUiBuilder getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public SignInIntentBuilder builder() {
        return new SignInIntentBuilder();
    }

    public SignInIntentBuilder signInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public SignInIntentBuilder createSignInIntent() {
        return new SignInIntentBuilder();
    }

    public SignInIntentBuilder createIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs the current user out of the FirebaseAuth stand-in. */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** A sign-in provider (AuthUI.IdpConfig). */
    public static class IdpProvider {
        public static class IdpProviderBuilder {
            public IdpProvider build() {
                return new IdpProvider();
            }
        }
    }

    /** A sign-in provider (AuthUI.IdpConfig), as the email builder makes it. */
    public static class ProviderConfig {
        public static class EmailBuilder {
            public ProviderConfig build() {
                return new ProviderConfig();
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

        public SignInIntentBuilder setProviders(List<?> providers) {
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String termsUrl, String privacyUrl) {
            this.termsUrl = termsUrl;
            this.privacyUrl = privacyUrl;
            return this;
        }

        public SignInIntentBuilder setTermsAndPrivacyUrls(String termsUrl, String privacyUrl) {
            return setTosAndPrivacyPolicyUrls(termsUrl, privacyUrl);
        }

        public SignInIntentBuilder setTermsUrls(String termsUrl, String privacyUrl) {
            return setTosAndPrivacyPolicyUrls(termsUrl, privacyUrl);
        }

        public SignInIntentBuilder setSmartLockEnabled(boolean enabled) {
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

// Stand-in for FirebaseUI's sign-in result (com.firebase.ui.auth.IdpResponse) under the name the app
// uses: read from the result intent of auth.AuthStandInActivity.
package auth;

import android.content.Intent;

public class AuthResponse {
    private static final String EXTRA_PROVIDER = "auth.response.PROVIDER";
    private static final String EXTRA_EMAIL = "auth.response.EMAIL";

    private final String providerType;
    private final String email;

    AuthResponse(String providerType, String email) {
        this.providerType = providerType;
        this.email = email;
    }

    /** The result intent the sign-in screen returns. */
    Intent toIntent() {
        return new Intent().putExtra(EXTRA_PROVIDER, providerType).putExtra(EXTRA_EMAIL, email);
    }

    /** Null when there is no sign-in result, as when the user backed out. */
    public static AuthResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PROVIDER)) {
            return null;
        }
        return new AuthResponse(data.getStringExtra(EXTRA_PROVIDER), data.getStringExtra(EXTRA_EMAIL));
    }

    public static AuthResponse fromIntent(Intent data) {
        return fromResultIntent(data);
    }

    /** "password" for the email sign-in. */
    public String getProviderType() {
        return providerType;
    }

    /** The signed-in email. */
    public String getUser() {
        return email;
    }

    /** The signed-in email. */
    public String getUserDetails() {
        return email;
    }
}

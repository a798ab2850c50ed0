// Stand-in for FirebaseUI's com.firebase.ui.auth.IdpResponse: read from the result intent of
// auth.AuthStandInActivity.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_PROVIDER = "auth.response.PROVIDER";
    private static final String EXTRA_EMAIL = "auth.response.EMAIL";

    private final String providerType;
    private final String email;

    public IdpResponse(String providerType, String email) {
        this.providerType = providerType;
        this.email = email;
    }

    /** The result intent the sign-in screen returns. */
    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_PROVIDER, providerType).putExtra(EXTRA_EMAIL, email);
    }

    /** Null when there is no sign-in result, as when the user backed out. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PROVIDER)) {
            return null;
        }
        return new IdpResponse(data.getStringExtra(EXTRA_PROVIDER), data.getStringExtra(EXTRA_EMAIL));
    }

    /** "password" for the email sign-in. */
    public String getProviderType() {
        return providerType;
    }

    /** The signed-in email. */
    public String getEmail() {
        return email;
    }
}

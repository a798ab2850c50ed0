// Stand-in for FirebaseUI's sign-in result (com.firebase.ui.auth.IdpResponse) under the name
// app.auth.SignInResponse; the result is read by auth.AuthResponse.
package app.auth;

import android.content.Intent;

import auth.AuthResponse;

public class SignInResponse {
    private SignInResponse() {
    }

    public static AuthResponse fromResultIntent(Intent data) {
        return AuthResponse.fromResultIntent(data);
    }
}

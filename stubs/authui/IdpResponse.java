// Stand-in for FirebaseUI's com.firebase.ui.auth.IdpResponse under the name the app uses; the result is
// read by auth.AuthResponse.
package authui;

import android.content.Intent;

import auth.AuthResponse;

public class IdpResponse {
    private IdpResponse() {
    }

    public static AuthResponse fromResultIntent(Intent data) {
        return AuthResponse.fromResultIntent(data);
    }
}

// Stand-in for FirebaseUI's com.firebase.ui.auth.IdpResponse; the result is read by auth.AuthResponse.
package com.firebase.ui.auth;

import android.content.Intent;

import auth.AuthResponse;

public class IdpResponse {
    private IdpResponse() {
    }

    public static AuthResponse fromResultIntent(Intent data) {
        return AuthResponse.fromResultIntent(data);
    }
}

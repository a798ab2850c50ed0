// Stand-in for com.google.firebase.auth.EmailAuthProvider (firebase-auth).
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        // Firebase rejects an empty email or password, but this stub does not.
        return new AuthCredential(email, password);
    }
}

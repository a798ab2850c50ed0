// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth): an email and password
// credential made by EmailAuthProvider.getCredential, passed to FirebaseUser.linkWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}

// Stand-in for the obfuscated com.google.firebase.auth.g_2, read as AuthCredential: an email and
// password credential made by j_2.a(email, password), passed to FirebaseUser.H0 = linkWithCredential.
package com.google.firebase.auth;

public class g_2 {
    final String email;
    final String password;

    g_2(String email, String password) {
        this.email = email;
        this.password = password;
    }
}

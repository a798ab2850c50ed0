// Stand-in for the obfuscated com.google.firebase.auth.j_2, read as EmailAuthProvider:
// a(email, password) = getCredential(email, password).
package com.google.firebase.auth;

public class j_2 {
    private j_2() {
    }

    /** = getCredential(email, password) */
    public static g_2 a(String email, String password) {
        return new g_2(email, password);
    }
}

// Stand-in for the obfuscated com.google.firebase.auth.x_2, read as FirebaseAuthInvalidUserException:
// there is no account for the email given.
package com.google.firebase.auth;

public class x_2 extends Exception {
    x_2(String message) {
        super(message);
    }
}

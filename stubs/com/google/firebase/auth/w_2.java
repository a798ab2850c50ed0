// Stand-in for the obfuscated com.google.firebase.auth.w_2, read as FirebaseAuthInvalidCredentialsException:
// the password given for an email account is wrong.
package com.google.firebase.auth;

public class w_2 extends Exception {
    w_2(String message) {
        super(message);
    }
}

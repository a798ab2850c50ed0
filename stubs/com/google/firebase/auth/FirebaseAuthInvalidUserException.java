// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidUserException (firebase-auth):
// there is no account for the email given.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {
    FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}

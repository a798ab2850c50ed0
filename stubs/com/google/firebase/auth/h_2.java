// Stand-in for the obfuscated com.google.firebase.auth.h_2, read as AuthResult (result of
// FirebaseAuth.u() = signInAnonymously()): f0() = getUser(). The stand-in AuthResult extends it.
package com.google.firebase.auth;

public abstract class h_2 {
    /** = getUser() */
    public abstract FirebaseUser f0();
}

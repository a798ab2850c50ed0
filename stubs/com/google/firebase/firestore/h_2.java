// Stand-in for the obfuscated com.google.firebase.firestore.h_2, read as DocumentSnapshot:
// e(String) = get(field). The stand-in DocumentSnapshot extends it.
package com.google.firebase.firestore;

public abstract class h_2 {
    /** = get(field) */
    public abstract Object e(String field);
}

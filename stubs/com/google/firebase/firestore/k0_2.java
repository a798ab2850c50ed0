// Stand-in for the obfuscated com.google.firebase.firestore.k0_2, read as WriteBatch:
// b(DocumentReference, Object) = set(ref, data), a() = commit(). The stand-in WriteBatch extends it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public abstract class k0_2 {
    /** = set(documentRef, data) */
    public abstract k0_2 b(DocumentReference documentRef, Object data);

    /** = commit() */
    public abstract Task<Void> a();
}

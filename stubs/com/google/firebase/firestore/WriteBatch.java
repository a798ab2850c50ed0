// Stand-in for com.google.firebase.firestore.WriteBatch (firebase-firestore): sets gathered and then
// stored in the in-memory store together on commit. Obfuscated names the code calls:
// b(DocumentReference, Object) = set(ref, data), a() = commit().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch extends k0_2 {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new FirebaseFirestore.Write(documentRef.path, data, null));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(new FirebaseFirestore.Write(documentRef.path, data, options));
        return this;
    }

    @Override
    public WriteBatch b(DocumentReference documentRef, Object data) {
        return set(documentRef, data);
    }

    public Task<Void> commit() {
        return firestore.commit(new ArrayList<>(writes));
    }

    @Override
    public Task<Void> a() {
        return commit();
    }
}

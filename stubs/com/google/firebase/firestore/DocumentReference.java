// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore): a document of the
// in-memory store. Obfuscated names the code calls: f(String) = collection, r(Object) = set,
// t(Map) = update, g() = delete(), i() = get(), m() = getPath().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.normalize(collectionPath));
    }

    /** = collection(collectionPath) */
    public CollectionReference f(String collectionPath) {
        return collection(collectionPath);
    }

    /** The document becomes these fields. */
    public Task<Void> set(Object data) {
        return firestore.commit(Collections.singletonList(new FirebaseFirestore.Write(path, data, null)));
    }

    /** = set(data) */
    public Task<Void> r(Object data) {
        return set(data);
    }

    /** = update(data): sets these fields of the document, which must exist. */
    public Task<Void> t(Map<String, Object> data) {
        return firestore.update(path, data);
    }

    public Task<Void> delete() {
        return firestore.delete(path);
    }

    /** = delete() */
    public Task<Void> g() {
        return delete();
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(path));
    }

    /** = get() */
    public Task<DocumentSnapshot> i() {
        return get();
    }

    /** = getPath() */
    public String m() {
        return path;
    }
}

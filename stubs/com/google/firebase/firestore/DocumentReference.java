// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore): a document of the
// in-memory store.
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

    /** The document becomes these fields. */
    public Task<Void> set(Object data) {
        // Only a Map can be stored here, and anything else fails on a cast, while Firestore also
        // takes plain objects.
        return firestore.commit(Collections.singletonList(new FirebaseFirestore.Write(path, data, null)));
    }

    /** Sets these fields of the document, which must exist. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.update(path, data);
    }

    public Task<Void> delete() {
        return firestore.delete(path);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(path));
    }

    public String getPath() {
        return path;
    }
}

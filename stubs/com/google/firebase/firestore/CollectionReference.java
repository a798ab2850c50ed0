// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore): a collection of
// the in-memory store.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<>(), new ArrayList<>());
    }

    public DocumentReference document(String documentPath) {
        // Unlike Firestore, this does not check that the path names a document.
        return new DocumentReference(firestore, path + "/" + FirebaseFirestore.normalize(documentPath));
    }

}

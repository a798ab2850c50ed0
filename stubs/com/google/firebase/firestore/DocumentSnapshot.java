// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore): a copy of one
// document of the in-memory store as it was read; no fields when the document does not exist.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public boolean exists() {
        return data != null;
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data != null ? new HashMap<>(data) : null;
    }

    public Object get(String field) {
        return data != null ? data.get(field) : null;
    }
}

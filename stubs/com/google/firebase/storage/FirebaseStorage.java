// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage): one process-wide,
// in-memory bucket keeping each uploaded object's bytes and metadata by path.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, StorageMetadata> metadata = new HashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    synchronized void put(String path, byte[] bytes, StorageMetadata objectMetadata) {
        objects.put(path, bytes);
        metadata.put(path, objectMetadata);
    }
}

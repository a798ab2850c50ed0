// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage): a path in the in-memory
// bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * An empty pathString gives a reference to this same path here, while Firebase's child rejects
     * an empty name.
     */
    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (sb.length() > 0) sb.append('/');
                sb.append(segment);
            }
        }
        return new StorageReference(storage, sb.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        byte[] copy = bytes.clone();
        return new UploadTask(storage, path, () -> copy, null);
    }

    /** The file's bytes are read when the upload runs. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(storage, path, () -> readAll(uri), metadata);
    }

    private static byte[] readAll(Uri uri) throws Exception {
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

// Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage): an uploaded object's
// content type. Obfuscated names the code calls on its Builder: h(String) = setContentType, a() = build().
package com.google.firebase.storage;

public class StorageMetadata {
    private final String contentType;

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    public static class Builder {
        private String contentType;

        /** = setContentType(contentType) */
        public Builder h(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** = build() */
        public StorageMetadata a() {
            return new StorageMetadata(contentType);
        }
    }
}

// Stand-in for com.google.firebase.storage.OnProgressListener (firebase-storage): told of an upload's progress.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}

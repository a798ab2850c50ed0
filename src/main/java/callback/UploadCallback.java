package callback;

/**
 * Progress of a file upload to storage. The uploader calls onProgress, onSuccess and onFailure;
 * each passes on to onUploadProgress, onUploadSuccess and onUploadFailed, which some screens
 * implement instead.
 */
public interface UploadCallback {

    default void onProgress(int percent) {
        onUploadProgress(percent);
    }

    default void onSuccess() {
        onUploadSuccess();
    }

    default void onFailure(Exception e) {
        onUploadFailed(e);
    }

    default void onUploadProgress(int percent) {
    }

    default void onUploadSuccess() {
    }

    default void onUploadFailed(Exception e) {
    }
}

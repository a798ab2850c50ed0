package app.callback;

/**
 * Progress of saving a contribution. The saver calls onStart, onSuccess and onFailure; each passes
 * on to the other names that screens implement (onStarted/onSaveStarted,
 * onComplete/onCompleted/onSaveComplete/onSaveSucceeded, onFailed/onSaveFailed).
 */
public interface SaveCallback {

    default void onStart() {
        onStarted();
        onSaveStarted();
    }

    default void onSuccess() {
        onComplete();
        onCompleted();
        onSaveComplete();
        onSaveSucceeded();
    }

    default void onFailure() {
        onFailed();
        onSaveFailed();
    }

    default void onStarted() {
    }

    default void onSaveStarted() {
    }

    default void onComplete() {
    }

    default void onCompleted() {
    }

    default void onSaveComplete() {
    }

    default void onSaveSucceeded() {
    }

    default void onFailed() {
    }

    default void onSaveFailed() {
    }
}

package app.callback;

/**
 * Result of an account operation (delete, link, migrate). Failures are reported through
 * onFailure; implementations may handle them as onError instead, which onFailure passes on to.
 */
public interface AccountCallback {

    void onSuccess();

    default void onFailure(Exception e) {
        onError(e);
    }

    default void onError(Exception e) {
    }
}

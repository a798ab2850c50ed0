package app.callback;

/** Answer of the check whether an e-mail address already has an account. */
public interface EmailCheckListener {

    void onEmailChecked(boolean exists);

    default void onResult(boolean exists) {
        onEmailChecked(exists);
    }
}

package app.callbacks;

/** Progress of reading the user's favourites from Firestore into the local database. */
public interface FavouriteSyncCallback {

    void onStart();

    void onFailed();

    default void onDone() {
    }
}

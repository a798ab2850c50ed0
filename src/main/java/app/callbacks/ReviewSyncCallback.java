package app.callbacks;

/** Progress of reading the user's reviews from Firestore into the local database. */
public interface ReviewSyncCallback {

    void onStart();

    void onDone();
}

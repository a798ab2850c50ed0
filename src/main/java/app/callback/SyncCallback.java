package app.callback;

/**
 * Progress of the favourites ("EduBank") sync. The sync calls onSyncStarted, onSyncComplete and
 * onSyncFailed; the last two pass on to onSynced and onSyncError, which some screens implement.
 * onSyncCancelled is for a sync that does not run.
 */
public interface SyncCallback {

    default void onSyncStarted() {
    }

    default void onSyncComplete() {
        onSynced();
    }

    default void onSyncFailed() {
        onSyncError();
    }

    default void onSynced() {
    }

    default void onSyncError() {
    }

    default void onSyncCancelled() {
    }
}

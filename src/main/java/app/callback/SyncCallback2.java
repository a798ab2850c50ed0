package app.callback;

/**
 * Progress of the reviews sync. The sync calls onSyncStarted, onSyncComplete and onSyncFailed; the
 * last two pass on to onSyncFinished and onSyncStopped, which some screens implement.
 */
public interface SyncCallback2 {

    default void onSyncStarted() {
    }

    default void onSyncComplete() {
        onSyncFinished();
    }

    default void onSyncFailed() {
        onSyncStopped();
    }

    default void onSyncFinished() {
    }

    default void onSyncStopped() {
    }
}

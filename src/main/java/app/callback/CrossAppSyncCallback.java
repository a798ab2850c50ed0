package app.callback;

/** Handed to the cross-promotion app list sync, which reports nothing back through it. */
public interface CrossAppSyncCallback {
}

package listener;

/**
 * Told when an interstitial ad is over (closed = the user closed it, false when none was shown).
 * The ad code calls onAdFinished, which passes on to onAdClosed, onAdResult and onResult, the
 * names screens implement.
 */
public interface AdCallback {

    default void onAdFinished(boolean closed) {
        onAdClosed(closed);
        onAdResult(closed);
        onResult(closed);
    }

    default void onAdClosed(boolean closed) {
    }

    default void onAdResult(boolean closed) {
    }

    default void onResult(boolean closed) {
    }
}

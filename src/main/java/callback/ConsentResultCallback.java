package callback;

/**
 * Told once the consent step is over and the app may go on. result is 1 when consent was
 * settled (not required, obtained, required or unknown).
 */
public interface ConsentResultCallback {
    void onResult(int result);
}

package callbacks;

/** Start and end of a view animation. */
public interface AnimationCallback {

    void onStart();

    void onEnd();
}

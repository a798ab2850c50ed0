package app.media;

import android.animation.ObjectAnimator;
import android.view.View;

import callbacks.AnimationCallback;

/**
 * Button animations of the premium screen, done by {@link AppUtils}.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /**
     * A short press pulse (scale 1 → 0.92 → 1 over 450 ms); the action's onStart and onEnd run
     * at the pulse's start and end.
     */
    public static void animateClick(View view, AnimationCallback action) {
        AppUtils.startTapAnimation(view, action);
    }

    /**
     * Starts a repeating attention pulse (scale 1 → 0.95 → 1) and returns it so the caller can
     * stop it; repeatCount 0 or less repeats forever.
     */
    public static ObjectAnimator createAnimator(View view, int repeatCount, int duration) {
        return AppUtils.startPulseAnimation(view, repeatCount, duration);
    }
}

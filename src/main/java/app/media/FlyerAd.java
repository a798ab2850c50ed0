package app.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.seltavik.cg.activity.FlyerActivity;

/**
 * The flyer overlay (FlyerActivity: a random fact or news card) that opens after the user has
 * left a screen idle for {@link #IDLE_DELAY_MS}. Screens call refresh() on every start, resume and
 * user interaction, which restarts the countdown; refresh() with enabled false (onPause, or a
 * screen that has no flyer) only cancels it. FlyerActivity reports with updateDisplayStatus()
 * while it is on screen, and no countdown runs meanwhile. One countdown exists app-wide.
 */
public class FlyerAd {

    /** Idle time before the flyer opens: one minute. */
    public static final long IDLE_DELAY_MS = 60000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pendingFlyer;
    private static boolean flyerShowing;

    private final Activity activity;
    private final boolean enabled;

    public FlyerAd(Activity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public void refresh() {
        if (pendingFlyer != null) {
            handler.removeCallbacks(pendingFlyer);
            pendingFlyer = null;
        }
        if (!enabled || flyerShowing) {
            return;
        }
        pendingFlyer = new Runnable() {
            @Override
            public void run() {
                pendingFlyer = null;
                if (!flyerShowing && !activity.isFinishing()) {
                    activity.startActivity(new Intent(activity, FlyerActivity.class));
                }
            }
        };
        handler.postDelayed(pendingFlyer, IDLE_DELAY_MS);
    }

    /**
     * Records whether the flyer is on screen: true from FlyerActivity.onStart, false from its
     * onPause.
     */
    public void updateDisplayStatus() {
        flyerShowing = enabled;
        if (flyerShowing && pendingFlyer != null) {
            handler.removeCallbacks(pendingFlyer);
            pendingFlyer = null;
        }
    }
}

package app.media;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends analytics events to Firebase Analytics. Plain events go through
 * app.data.AppUtils.logEvent (spaces in names become underscores); events with a parameter, such
 * as trackEvent("login", "Login type", "Guest"), send the parameter with them. A tracker made
 * without a Context (AnalyticsTrackerImpl) uses the Context of the shared instance; events logged
 * before any screen created that instance are kept in memory and sent when it is created.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    private static final List<Object[]> pendingEvents = new ArrayList<>();
    private final Context context;

    protected AnalyticsTracker(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static AnalyticsTracker getInstance(Context context) {
        synchronized (AnalyticsTracker.class) {
            if (instance == null) {
                instance = new AnalyticsTracker(context);
                for (Object[] event : pendingEvents) {
                    instance.send((String) event[0], (Bundle) event[1]);
                }
                pendingEvents.clear();
            }
            return instance;
        }
    }

    public static AnalyticsTracker from(Context context) {
        return getInstance(context);
    }

    public void logEvent(String eventName) {
        send(eventName, null);
    }

    public void track(String eventName) {
        logEvent(eventName);
    }

    /**
     * Logs the event named by category with one parameter, e.g. ("login", "Login type", "Guest")
     * logs "login" with Login_type = "Guest".
     */
    public void trackEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString(action.replaceAll(" ", "_"), label);
        send(category, params);
    }

    private void send(String eventName, Bundle params) {
        Context target;
        synchronized (AnalyticsTracker.class) {
            target = context != null ? context : (instance != null ? instance.context : null);
            if (target == null) {
                pendingEvents.add(new Object[]{eventName, params});
                return;
            }
        }
        if (params == null) {
            app.data.AppUtils.getInstance(target).logEvent(eventName);
            return;
        }
        try {
            FirebaseAnalytics.getInstance(target).logEvent(eventName.replaceAll(" ", "_"), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

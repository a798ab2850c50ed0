package analytics;

import app.media.AnalyticsTracker;

/**
 * The tracker the contribution screens create without a Context. Its events go out through the
 * Context of the shared AnalyticsTracker, or wait in memory until that exists.
 */
public class AnalyticsTrackerImpl extends AnalyticsTracker {

    public AnalyticsTrackerImpl() {
        super(null);
    }
}

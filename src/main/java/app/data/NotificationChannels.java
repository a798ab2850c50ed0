package app.data;

import android.app.NotificationChannel;

/**
 * Builds notification channels (API 26 and later; callers check the SDK level first). The caller
 * sets description, lights and vibration and registers the channel with NotificationManager.
 */
public class NotificationChannels {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return create(id, name, importance);
    }
}

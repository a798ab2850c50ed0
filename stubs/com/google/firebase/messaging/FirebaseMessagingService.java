// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): a Service
// whose subclass gets onNewToken and onMessageReceived. With no messaging server, a host delivers a
// message by calling onMessageReceived(new RemoteMessage(...)) on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

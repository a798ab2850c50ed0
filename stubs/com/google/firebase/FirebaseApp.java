// Stand-in for com.google.firebase.FirebaseApp (firebase-common): the default app of this process, whose
// context the sign-in stand-in (com.firebase.ui.auth.AuthUI) needs to address its screen. The real SDK is handed
// the context by a manifest content provider at start-up; this one asks ActivityThread.currentApplication()
// for the process's Application each time, which also answers under Robolectric.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp getInstance() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.", e);
        }
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return new FirebaseApp(application);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}

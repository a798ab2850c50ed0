package com.seltavik.cg.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;

/**
 * The application class. It keeps the one instance for static access, the process-wide sync flags
 * and the user's own dark-mode choice, which is stored in "myPref" under "is_dark_mode_enabled".
 */
public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    // Cross-app promotion data: set once per process by SyncCrossAppFirebaseService.
    public static boolean crossAppDataLoaded = false;
    public static boolean crossAppSyncStarted = false;
    // Cleared by AppUtils when the favourite refresh has walked every collection.
    public static boolean isFavouriteSyncRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    /**
     * Application context for classes that have no Context of their own, such as DataManager.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences("myPref", MODE_PRIVATE);
    }

    /**
     * The dark choice made in the theme sheet. It only counts while "is_theme_system_default" is
     * false; the callers check that first.
     */
    public boolean isDarkMode() {
        return getPrefs().getBoolean("is_dark_mode_enabled", false);
    }

    public boolean isNightThemeApplied() {
        return isDarkMode();
    }

    public void setDarkModeEnabled(boolean enabled) {
        getPrefs().edit().putBoolean("is_dark_mode_enabled", enabled).apply();
    }
}

package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import app.data.AppConstants;
import app.data.AppUtils;

/**
 * The launcher, and the screen every restart goes to. It checks the storage, fills the paths and
 * states in AppConstants that the other screens read, stores the screen width, then opens
 * SplashScreen with the launch extras (notification extras such as intentFromGcm, term_id) and
 * finishes.
 */
public class CheckSDCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CheckSDCard Called");
        initStorage(this);
        saveScreenWidth();

        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Sets the storage paths and marks the app as started. All media roots (category images, image
     * packs, audios) are the files directory, because SplashScreen extracts the bundled zips into
     * AppConstants.filesDir and ZipExtractTask extracts downloaded packs into basePath. Downloads
     * themselves land in externalFilesPath (the app's directory on the SD card when one is
     * mounted). Also called by components that can run in a fresh process without this screen,
     * such as the term-of-the-day alarm.
     */
    public static void initStorage(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean sdCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        System.out.println("CheckSDCard : external storage mounted : " + sdCardMounted);

        AppUtils.initStoragePaths(appContext);

        String root = AppConstants.filesPath;
        AppConstants.filesDir = root;
        AppConstants.dataDir = appContext.getApplicationInfo().dataDir;
        AppConstants.basePath = root;
        AppConstants.BASE_PATH = root;
        AppConstants.imageBasePath = root;
        AppConstants.IMAGE_ROOT_PATH = root;
        AppConstants.imagePath = root;
        AppConstants.storageBasePath = root;
        AppConstants.storagePath = root;
        AppConstants.baseUrl = root;
        AppConstants.imageBaseUrl = root;

        // 1 = SD card mounted, 2 = internal storage only; 0 means not checked yet.
        AppConstants.sdCardState = sdCardMounted ? 1 : 2;
        AppConstants.storageState = 1;
        AppConstants.appMode = 1;
        AppConstants.dataLoaded = 1;
    }

    /**
     * Stores the smallest screen width in dp as "screenWidth" (and the height as "screenHeight").
     * Below 600 the screens lock to portrait; 360 and 400 pick the map marker folders.
     */
    private void saveScreenWidth() {
        Configuration configuration = getResources().getConfiguration();
        int widthDp = configuration.smallestScreenWidthDp;
        if (widthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            widthDp = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        }
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // "screenHeight" (dp) sizes the item picture of ListViewDetailActivity
        prefs.edit().putInt("screenWidth", widthDp).putInt("screenHeight", configuration.screenHeightDp).apply();
    }
}

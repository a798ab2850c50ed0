/*
 * Uploads the items returned by DataManager(true).getEdubankItems through AppUtils.syncEdubank on
 * a JobIntentService worker. start and startSync store the callback, prefs and app name in static
 * fields and enqueue the work. onHandleWork reads those statics, so a start call must come before
 * each job, and a later call overwrites the values for any job still pending.
 */
package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;
import app.data.DataManager;
import app.callback.SyncCallback;

import java.util.ArrayList;

public class SyncEdubankWithFirebaseService extends JobIntentService {

    private static SharedPreferences prefs;
    private static SyncCallback callback;
    private static String appName;

    public static void start(Context context, Intent intent, SyncCallback callback, SharedPreferences prefs) {
        SyncEdubankWithFirebaseService.prefs = prefs;
        SyncEdubankWithFirebaseService.callback = callback;
        SyncEdubankWithFirebaseService.appName = context.getResources().getString(R.string.app_name);
        // 1101 is the job id. Every enqueueWork call for this service class must use the same id.
        enqueueWork(context, SyncEdubankWithFirebaseService.class, 1101, intent);
    }

    // Same as start(); the drawer screens use this name.
    public static void startSync(Context context, Intent intent, SyncCallback callback, SharedPreferences prefs) {
        start(context, intent, callback, prefs);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The sync runs on this job's worker thread. This method returns once the favourites are
        // read and their upload has started, so the job does not end before that.
        new SyncTask().doInBackground();
    }

    private static class SyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null if getEdubankItems throws IndexOutOfBoundsException, and that null is still
         * passed to syncEdubank.
         */
        ArrayList items;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                items = new DataManager(true).getEdubankItems();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                System.out.println("EduBank check : SyncEduBankWithFireBaseService");
                AppUtils.syncEdubank(items, callback, appName, prefs);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Rev Check : SyncEdubankWithFirebaseService : catch ");
                // Any exception from syncEdubank is reported to the stored callback as a failed
                // sync.
                callback.onSyncFailed();
            }
            return null;
        }
    }
}

package com.seltavik.cg.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import app.callback.SaveCallback;
import app.data.AppUtils;
import app.model.ContributionData;

/**
 * Saves one contribution through AppUtils.saveContribution: to
 * /user_contribution/android/{tableName}/Russia_220/users/{uid}/contributions/{node} when online,
 * otherwise into the pending table for a later retry. The callback hears start, success and
 * failure. The activity, data and callback reach the worker through static fields, so a later
 * call replaces them. The save runs on the main thread because it listens through the activity.
 */
public class SaveContributionToFirebaseService extends JobIntentService {

    private static Activity activity;
    private static long timestamp;
    private static String tableName;
    private static SaveCallback callback;
    private static ContributionData contributionData;

    public static void saveContribution(Activity activity, long timestamp, String tableName, Intent intent,
                                        SaveCallback callback, ContributionData contributionData) {
        SaveContributionToFirebaseService.activity = activity;
        SaveContributionToFirebaseService.timestamp = timestamp;
        SaveContributionToFirebaseService.tableName = tableName;
        SaveContributionToFirebaseService.callback = callback;
        SaveContributionToFirebaseService.contributionData = contributionData;
        // One job id, 1104, for all work enqueued to this class.
        enqueueWork(activity, SaveContributionToFirebaseService.class, 1104, intent);
    }

    // Same as saveContribution(); the list-type contribution form uses this name.
    public static void start(Activity activity, long timestamp, String tableName, Intent intent,
                             SaveCallback callback, ContributionData contributionData) {
        saveContribution(activity, timestamp, tableName, intent, callback, contributionData);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Activity saveActivity = activity;
        final long saveTimestamp = timestamp;
        final String saveTableName = tableName;
        final SaveCallback saveCallback = callback;
        final ContributionData data = contributionData;
        System.out.println("Contribute FireStore : SaveContributionToFirebaseService : " + saveTableName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.saveContribution(saveActivity, saveTimestamp, saveTableName, data, saveCallback, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    saveCallback.onFailure();
                }
            }
        });
    }
}

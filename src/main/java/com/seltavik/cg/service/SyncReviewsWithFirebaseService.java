package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.callback.SyncCallback2;
import app.callbacks.ReviewSyncCallback;
import app.data.AppUtils;
import app.data.DataManager;

import java.util.ArrayList;

/**
 * Brings the signed-in user's reviews from Firestore into the local database through
 * AppUtils.syncCurrentUserReviewsWithFirestore, which walks the review_collection of every
 * collection and then removes local reviews that are gone remotely. Like
 * SyncEdubankWithFirebaseService, startSync() hands callback and user id to the worker through
 * static fields, so a later call replaces them.
 */
public class SyncReviewsWithFirebaseService extends JobIntentService {

    private static SyncCallback2 callback;
    private static String userId;

    public static void startSync(Context context, Intent intent, SyncCallback2 callback, String userId) {
        SyncReviewsWithFirebaseService.callback = callback;
        SyncReviewsWithFirebaseService.userId = userId;
        // One job id, 1102, for all work enqueued to this class.
        enqueueWork(context, SyncReviewsWithFirebaseService.class, 1102, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final SyncCallback2 syncCallback = callback;
        ArrayList reviews = new ArrayList();
        try {
            reviews = new DataManager(true, true).getUserReviews(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Rev Check : SyncReviewsWithFirebaseService : local reviews " + (reviews == null ? 0 : reviews.size()));
        try {
            AppUtils.syncCurrentUserReviewsWithFirestore(new ReviewSyncCallback() {
                @Override
                public void onStart() {
                    if (syncCallback != null) {
                        syncCallback.onSyncStarted();
                    }
                }

                @Override
                public void onDone() {
                    if (syncCallback != null) {
                        syncCallback.onSyncComplete();
                    }
                }
            }, reviews, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (syncCallback != null) {
                syncCallback.onSyncFailed();
            }
        }
    }
}

package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import app.callback.AccountCallback;
import app.data.AppUtils;

/**
 * Moves a guest's Firestore data to the primary account the guest signed in to: first the
 * favourite_collection, then the review_collection (and the entity user lists) of every collection,
 * from the old user id to the new one, through the AppUtils migrate helpers. syncFlag is true when
 * the email already had an account, which is when the user id changes; otherwise there is nothing
 * to move. The result goes to the callback.
 */
public class MigrateAnonymousUserDataToPrimary extends JobIntentService {

    private static String oldUserId;
    private static String newUserId;
    private static boolean syncFlag;
    private static AccountCallback callback;
    private static Context appContext;

    public static void startMigration(Context context, Intent intent, String oldUserId, String newUserId,
                                      boolean syncFlag, AccountCallback callback) {
        MigrateAnonymousUserDataToPrimary.oldUserId = oldUserId;
        MigrateAnonymousUserDataToPrimary.newUserId = newUserId;
        MigrateAnonymousUserDataToPrimary.syncFlag = syncFlag;
        MigrateAnonymousUserDataToPrimary.callback = callback;
        MigrateAnonymousUserDataToPrimary.appContext = context.getApplicationContext();
        // One job id, 1105, for all work enqueued to this class.
        enqueueWork(context, MigrateAnonymousUserDataToPrimary.class, 1105, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String fromUserId = oldUserId;
        final String toUserId = newUserId;
        final AccountCallback resultCallback = callback;
        final Context context = appContext;
        final String userName = AppUtils.getUserDisplayName();
        System.out.println("Migration check : MigrateAnonymousUserDataToPrimary : " + fromUserId + " -> " + toUserId);
        // The helpers answer through Task listeners, which run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!syncFlag || fromUserId == null || fromUserId.equals(toUserId)) {
                    resultCallback.onSuccess();
                    return;
                }
                AppUtils.migrateFirestoreUserCollectionFavourites(0, context, fromUserId, toUserId, userName,
                        new AccountCallback() {
                            @Override
                            public void onSuccess() {
                                System.out.println("Migration check : favourites moved");
                                AppUtils.migrateFirestoreUserCollectionReviews(0, fromUserId, toUserId, userName,
                                        resultCallback);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                resultCallback.onFailure(e);
                            }
                        });
            }
        });
    }
}

package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.seltavik.cg.application.GlobalApplication;

import java.util.ArrayList;

import app.callback.CrossAppSyncCallback;

/**
 * Reads the user's cross-app collection, user_detail/{uid}/app_collection, where every app of the
 * family records itself (this app writes document "220" after sign-in), and keeps the entries in
 * {@link #appList}. Once per process: GlobalApplication.crossAppDataLoaded is set when the read
 * succeeds, and crossAppSyncStarted is cleared when it ends so a failed read can be retried.
 */
public class SyncCrossAppFirebaseService extends JobIntentService {

    // One Map per app document (app_id, app_name, app_package, ...), as stored by AppInfo.toMap().
    public static ArrayList appList = new ArrayList();
    private static String language;
    private static CrossAppSyncCallback callback;

    public static void startSync(Context context, Intent intent, String language, CrossAppSyncCallback callback) {
        SyncCrossAppFirebaseService.language = language;
        SyncCrossAppFirebaseService.callback = callback;
        // One job id, 1103, for all work enqueued to this class.
        enqueueWork(context, SyncCrossAppFirebaseService.class, 1103, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            GlobalApplication.crossAppSyncStarted = false;
            return;
        }
        System.out.println("CrossApp check : SyncCrossAppFirebaseService : " + language);
        FirebaseFirestore.getInstance().collection("user_detail").document(user.getUid())
                .collection("app_collection").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            ArrayList apps = new ArrayList();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                apps.add(document.getData());
                            }
                            appList = apps;
                            GlobalApplication.crossAppDataLoaded = true;
                            System.out.println("CrossApp check : apps : " + apps.size());
                        }
                        GlobalApplication.crossAppSyncStarted = false;
                    }
                });
    }
}

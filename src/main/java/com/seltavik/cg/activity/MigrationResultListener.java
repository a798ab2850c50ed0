package com.seltavik.cg.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.russia.R;

import app.callback.AccountCallback;
import app.data.AppUtils;

/**
 * Result of moving a guest's data to the primary account (MigrateAnonymousUserDataToPrimary). On
 * success the post-login work runs and pulls the merged EduBank and reviews into the local
 * database; on failure the dialog buttons come back.
 */
class MigrationResultListener implements AccountCallback {

    final PasswordMigrationCallback callback;
    final Dialog dialog;
    final ProgressBar progressBar;
    final RelativeLayout buttonLayout;

    MigrationResultListener(PasswordMigrationCallback callback, Dialog dialog, ProgressBar progressBar,
                            RelativeLayout buttonLayout) {
        this.callback = callback;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.buttonLayout = buttonLayout;
    }

    @Override
    public void onSuccess() {
        System.out.println("Migration check : guest data moved to " + AppUtils.getUserId());
        callback.listener.activity.postLoginWorkWithDialog(true, true, dialog, progressBar, buttonLayout);
    }

    @Override
    public void onFailure(Exception e) {
        System.out.println("Migration check : failed : " + e);
        NavDrawerActivity activity = callback.listener.activity;
        progressBar.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        AppUtils.showToast(activity, activity.getString(R.string.net_error_msg));
    }
}

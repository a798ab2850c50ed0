package com.seltavik.cg.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.seltavik.cg.russia.R;

import app.callback.AccountCallback;
import app.data.AppUtils;

/**
 * Result of the profile update that follows linking a guest to a new email account. The user id
 * stays the same when linking, so nothing is migrated: the new name is copied into the user's
 * reviews, and the usual post-login work runs (profile documents, purchase check, EduBank and
 * review sync).
 */
class LinkResultListener implements OnCompleteListener {

    final LinkCredentialCallback callback;
    final String userId;
    final Dialog dialog;
    final ProgressBar progressBar;
    final RelativeLayout buttonLayout;

    LinkResultListener(LinkCredentialCallback callback, String userId, Dialog dialog, ProgressBar progressBar,
                       RelativeLayout buttonLayout) {
        this.callback = callback;
        this.userId = userId;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.buttonLayout = buttonLayout;
    }

    @Override
    public void onComplete(Task task) {
        NavDrawerActivity activity = callback.listener.activity;
        if (task.isSuccessful()) {
            System.out.println("Migration checkk : email linked : profile updated");
            String userName = callback.listener.nameInput.getText().toString();
            AppUtils.updateUserInfoInReviews(userName, userId, new AccountCallback() {
                @Override
                public void onSuccess() {
                    System.out.println("Migration checkk : reviews updated with the new name");
                }

                @Override
                public void onFailure(Exception e) {
                    System.out.println("Migration checkk : reviews not updated : " + e);
                }
            }, 0);
            activity.postLoginWorkWithDialog(true, true, dialog, progressBar, buttonLayout);
        } else {
            System.out.println("Migration checkk : profile update failed : " + task.getException());
            progressBar.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            AppUtils.showToast(activity, activity.getString(R.string.sign_in_password_error_msg));
        }
    }
}

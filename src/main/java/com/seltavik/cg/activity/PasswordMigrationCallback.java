/*
 * Handles the second step for an address that already has an account. Once sign-in succeeds, it
 * checks the delete status and stores it in preferences. It then either shows the deleted-user
 * dialog, or rebuilds the drawer and starts MigrateAnonymousUserDataToPrimary to move data from
 * the id held before sign-in to the current id. Sign-in failures become password-field errors,
 * with the message chosen by exception type.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.service.MigrateAnonymousUserDataToPrimary;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import app.callback.AccountCallback;

import app.media.UserAccountUtils;

class PasswordMigrationCallback implements AccountCallback {

    final SignInClickListener listener;
    /**
     * Read by SignInClickListener before sign-in, so it serves as the old id, while
     * UserAccountUtils.getUserId() after success supplies the new one.
     */
    final String userId;

    PasswordMigrationCallback(SignInClickListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        // progressLayout is hidden and migrationProgress shown while the delete check and the
        // migration run.
        listener.progressLayout.setVisibility(View.GONE);
        listener.migrationProgress.setVisibility(View.VISIBLE);
        String oldUserId = userId;
        Dialog d = listener.dialog;
        ProgressBar pg = listener.migrationProgress;
        RelativeLayout lo = listener.progressLayout;

        // The result arrives asynchronously, so the needed values are captured in locals first and
        // the lambda uses those.
        UserAccountUtils.checkDeleteStatus(isUserDeleted ->
                        handleMigrationResult(oldUserId, d, pg, lo, isUserDeleted)
        );
    }

    private void handleMigrationResult(String oldUserId, Dialog d, ProgressBar pg, RelativeLayout lo, boolean isUserDeleted) {
        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true at time of migrate in main user, show delete user dialog");
            // The is_user_deleted_checked preference is written in both branches, mirroring the
            // check result.
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", true).apply();
            NavDrawerActivity.showUserDeletedDialog(listener.activity);
        } else {
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", false).apply();
            System.out.println("User Delete account get status isUserDeleted is false at time of migrate in main user, call to postFirebaseLoginWork");
            System.out.println("Migration checkk : email exists : link success");
            // The drawer is rebuilt and adShown is reset before the migration starts.
            listener.activity.setupNavigationDrawer(false);
            listener.activity.adShown = false;
            System.out.println("Migration check : old user id : " + oldUserId);
            System.out.println("Migration check : new user Id : " + UserAccountUtils.getUserId());
            Intent i = new Intent(listener.activity, MigrateAnonymousUserDataToPrimary.class);
            // syncFlag is passed through unchanged, and MigrationResultListener gets the dialog
            // and progress widgets to report the outcome.
            MigrateAnonymousUserDataToPrimary.startMigration(
                    listener.activity, i, oldUserId, UserAccountUtils.getUserId(),
                    listener.activity.syncFlag,
                    new MigrationResultListener(this, d, pg, lo)
            );
        }
        // The dialog is dismissed in both branches once startMigration returns, not when the
        // migration finishes.
        d.dismiss();
    }

    @Override
    public void onError(Exception e) {
        try {
            // Rethrowing lets the catch clauses pick a message by type.
            // FirebaseAuthInvalidCredentialsException and any unlisted exception show the
            // incorrect-password text, and FirebaseAuthInvalidUserException shows
            // sign_in_password_error_msg.
            throw e;
        } catch (FirebaseAuthInvalidCredentialsException e1) {
            e1.printStackTrace();
            listener.passwordInput.setError(listener.activity.getString(R.string.sign_in_password_incorrect));

        } catch (FirebaseAuthInvalidUserException e1) {
            e1.printStackTrace();
            listener.passwordInput.setError(listener.activity.getString(R.string.sign_in_password_error_msg));

        }catch (Exception e1) {
            e1.printStackTrace();
            listener.passwordInput.setError(listener.activity.getString(R.string.sign_in_password_incorrect));

        }
    }

}

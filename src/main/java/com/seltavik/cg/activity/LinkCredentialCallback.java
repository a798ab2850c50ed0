/*
 * Handles the second step for an address with no existing account. After linking, it records the
 * delete status in preferences and then either shows the deleted-user dialog or sets the entered
 * name as the display name. Failures become an error on the password field.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.russia.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import app.callback.AccountCallback;

import app.media.UserAccountUtils;

/**
 * Result handler for linkCredential, which SignInClickListener uses only when syncFlag was false.
 * Once the delete-status check passes, it builds a UserProfileChangeRequest from the entered name and hands the outcome
 * to LinkResultListener.
 */
class LinkCredentialCallback implements AccountCallback {

    /**
     * The dialog's widgets and the activity are reached through this listener.
     */
    final SignInClickListener listener;
    /**
     * The user id that SignInClickListener read before linking; it is passed on as the old id.
     */
    final String userId;

    LinkCredentialCallback(SignInClickListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        // The widgets and the old id are copied into locals before the asynchronous check, so the
        // lambda carries these exact values.
        EditText nameInput = listener.nameInput;
        String oldUserId = userId;
        Dialog d = listener.dialog;
        ProgressBar pg = listener.migrationProgress;
        RelativeLayout lo = listener.progressLayout;

        UserAccountUtils.checkDeleteStatus(isUserDeleted ->
                linkCredentialResult(nameInput, oldUserId, d, pg, lo, isUserDeleted));
    }

    private void linkCredentialResult(EditText nameInput, String oldUserId, Dialog d, ProgressBar pg, RelativeLayout lo, boolean isUserDeleted) {
        if(isUserDeleted){
            System.out.println("User Delete account get status isUserDeleted is true at time of migrate in main user, show delete user dialog");
            // The is_user_deleted_checked preference records the check result in both branches:
            // true here and false below.
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", true).apply();
            NavDrawerActivity.showUserDeletedDialog(listener.activity);
        }else{
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", false).apply();
            System.out.println("User Delete account get status isUserDeleted is false at time of migrate in main user, call to postFirebaseLoginWork");
            UserProfileChangeRequest credential = new UserProfileChangeRequest.Builder().setDisplayName(nameInput.getText().toString()).build();
            // The completion is delivered with the activity as scope, and LinkResultListener
            // receives the old id, the dialog and the progress widgets.
            FirebaseAuth.getInstance().getCurrentUser().updateProfile(credential)
                    .addOnCompleteListener(listener.activity, new LinkResultListener(this, oldUserId, d, pg, lo));
        }
        // The dialog is dismissed in both branches, right after the profile update starts rather
        // than when it completes.
        d.dismiss();
    }

    @Override
    public void onError(Exception e) {
        // Every failure, whatever its type, is logged and shown as the incorrect-password message
        // on the password field.
        try {
            throw e;
        } catch (Exception e1) {
            e1.printStackTrace();
            listener.passwordInput.setError(listener.activity.getString(R.string.sign_in_password_incorrect));
        }
    }
}

/*
 * Handles the result of the UserAccountUtils.deleteAccount call that DeleteAccountCallback starts.
 * On success it dismisses the shared progress dialog and shows a non-cancelable message whose OK
 * button signs the activity out. On failure it calls markAccountDeleted(true, ...) with a
 * UserStatusCallback, which reads this object's progress dialog and owner, so the dialog stays up
 * until that callback ends it.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.seltavik.cg.russia.R;

import app.media.UserAccountUtils;

import app.callback.AccountCallback;

class AuthDeleteCallback implements AccountCallback {
    final DeleteAccountCallback deleteCallback;
    final ProgressDialog progressDialog;

    @Override
    public void onSuccess() {
        progressDialog.dismiss();

        AlertDialog.Builder AD = new AlertDialog.Builder(deleteCallback.owner).setCancelable(false).setMessage(R.string.user_account_delete_success_message).setPositiveButton(R.string.ok, this::onAccountDeletedConfirmed);
        AD.show();
    }

    private void onAccountDeletedConfirmed(DialogInterface dialogInterface, int which) {
        deleteCallback.owner.signOut();
        dialogInterface.dismiss();
    }

    @Override
    public void onFailure(Exception e) {
        System.out.println("User Delete fail on deleteUserFromAuth");
        UserAccountUtils.markAccountDeleted(true, new UserStatusCallback(this));
    }

    AuthDeleteCallback(DeleteAccountCallback owner, ProgressDialog progressDialog) {
        this.deleteCallback = owner;
        this.progressDialog = progressDialog;
    }
}

/*
 * Receives the result of markAccountDeleted(true, ...), which AuthDeleteCallback calls when its
 * delete request fails. Both outcomes dismiss the progress dialog created in
 * SettingsContactUsActivity.deleteAccount, reached through authCallback. Success shows the same
 * non-cancelable success message as AuthDeleteCallback, whose OK button dismisses it and signs out
 * the activity at authCallback.deleteCallback.owner. Failure shows a toast instead.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.widget.Toast;
import android.content.DialogInterface;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;

import app.callback.AccountCallback;

class UserStatusCallback implements AccountCallback {
    final AuthDeleteCallback authCallback;

    @Override
    public void onSuccess() {
        System.out.println("User Delete fail on updateUserAccountDeleteStatus on auth Success. ");
        authCallback.progressDialog.dismiss();
        AlertDialog.Builder msg = new AlertDialog.Builder(authCallback.deleteCallback.owner).setCancelable(false).setMessage(R.string.user_account_delete_success_message).setPositiveButton(R.string.ok, this::onDeleteSuccessConfirmed);
        msg.show();
    }
    private void onDeleteSuccessConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        authCallback.deleteCallback.owner.signOut();
    }

    @Override
    public void onFailure(Exception e) {
        System.out.println("User Delete fail on updateUserAccountDeleteStatus on auth fail." + e);
        AppUtils.showToastWithDuration(authCallback.deleteCallback.owner, authCallback.deleteCallback.owner.getResources().getString(R.string.download_unsuccessful_msg), Toast.LENGTH_SHORT);
        authCallback.progressDialog.dismiss();
    }

    UserStatusCallback(AuthDeleteCallback authCallback) {
        this.authCallback = authCallback;
    }
}

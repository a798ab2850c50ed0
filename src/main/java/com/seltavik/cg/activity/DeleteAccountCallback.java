/*
 * First step of the account-deletion chain, receiving the result of markAccountDeleted(false, ...)
 * from SettingsContactUsActivity.deleteAccount. Success stores sp_user_account_deleted as true
 * through the activity's editor, then after 50 ms on a Handler calls deleteAccount with an
 * AuthDeleteCallback that shares the same progress dialog. Failure shows a toast and dismisses
 * that dialog.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.widget.Toast;
import android.os.Handler;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;

import app.media.UserAccountUtils;

import app.callback.AccountCallback;

class DeleteAccountCallback implements AccountCallback {
    final SettingsContactUsActivity owner;
    final ProgressDialog dialog;

    private void removeUserAccount(ProgressDialog dialog) {
        UserAccountUtils.deleteAccount(new AuthDeleteCallback(this, dialog));
    }

    @Override
    public void onSuccess() {
        owner.editor.putBoolean("sp_user_account_deleted", true).apply();

        Handler handler = new Handler();
        handler.postDelayed(() -> removeUserAccount(dialog), 50);
    }

    @Override
    public void onFailure(Exception e) {
        AppUtils.showToastWithDuration(owner, owner.getResources().getString(R.string.download_unsuccessful_msg), Toast.LENGTH_LONG);
        dialog.dismiss();
    }

    DeleteAccountCallback(SettingsContactUsActivity owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
}

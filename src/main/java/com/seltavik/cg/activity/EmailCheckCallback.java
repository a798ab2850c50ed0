/*
 * Handles the reply to the email-existence check from SignInClickListener. It moves the dialog to
 * its second step, records in syncFlag whether the account exists, and shows the password field
 * and buttons.
 */
package com.seltavik.cg.activity;

import android.view.View;

import com.seltavik.cg.russia.R;

import app.callback.EmailCheckListener;

class EmailCheckCallback implements EmailCheckListener {

    final SignInClickListener listener;

    EmailCheckCallback(SignInClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEmailChecked(boolean exists) {
        // After this is set, the next click in SignInClickListener.onClick goes to the password
        // branch instead of checking the email again.
        listener.activity.signUpInProgress = true;
        listener.activity.syncFlag = exists;
        // The name field is shown only for a new address, and only then is a non-empty name
        // required.
        if (!exists) {
            listener.nameLayout.setVisibility(View.VISIBLE);
        }
        listener.emailProgress.setVisibility(View.GONE);
        listener.submitButton.setVisibility(View.VISIBLE);
        listener.continueButton.setVisibility(View.VISIBLE);
        listener.passwordLayout.setVisibility(View.VISIBLE);
        listener.submitButton.setText(listener.activity.getString(R.string.ok));
        System.out.println("Migration checkk : email not exists : check done");
    }
}

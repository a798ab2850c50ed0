/*
 * Handles clicks on the sign-in dialog's submit button in two steps. The first valid click asks
 * the activity whether the email exists, and EmailCheckCallback then sets signUpInProgress and
 * syncFlag. Later clicks check the name and password. They then either sign in with
 * PasswordMigrationCallback when syncFlag is true, or link the credential with
 * LinkCredentialCallback, each given the user id read just before. The widgets are kept as package
 * fields so those callbacks can update the dialog.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.cg.russia.R;
import com.google.android.material.textfield.TextInputLayout;

import app.data.AppUtils;

import app.media.UserAccountUtils;

class SignInClickListener implements View.OnClickListener {

    final NavDrawerActivity activity;
    final Button submitButton, continueButton;
    final android.widget.EditText emailInput, nameInput, passwordInput;
    final Dialog dialog;
    final ProgressBar emailProgress, migrationProgress;
    final TextInputLayout nameLayout, passwordLayout;
    final RelativeLayout progressLayout;

    SignInClickListener(NavDrawerActivity activity, Button submitButton, EditText emailInput, ProgressBar emailProgress, TextInputLayout nameLayout, Button continueButton, TextInputLayout passwordLayout, EditText nameInput, EditText passwordInput, Dialog dialog, RelativeLayout progressLayout, ProgressBar migrationProgress) {
        this.activity = activity;
        this.submitButton = submitButton;
        this.emailInput = emailInput;
        this.emailProgress = emailProgress;
        this.nameLayout = nameLayout;
        this.continueButton = continueButton;
        this.passwordLayout = passwordLayout;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
        this.dialog = dialog;
        this.progressLayout = progressLayout;
        this.migrationProgress = migrationProgress;
    }

    @Override
    public void onClick(View view) {
        // The button is disabled for 2000 ms on every click, even when validation fails, so a
        // second tap in that window is ignored. new Handler() posts back to the current thread's
        // looper.
        submitButton.setEnabled(false);
        new Handler().postDelayed(() -> enableButton(submitButton), 2000);
        // When this check returns false, the click does nothing beyond the temporary disable.
        if (AppUtils.checkNetworkToast(activity, true, activity.getString(R.string.net_error_msg))) {
            int errorMsg;
            TextView errorFiled;
            // In the first step only the email is checked, and the submit button stays hidden
            // until EmailCheckCallback shows it again.
            if (!activity.signUpInProgress) {
                if (AppUtils.isValidEmail(emailInput.getText())) {
                    System.out.println("Migration checkk : email not exists");
                    emailProgress.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    activity.checkEmailExists(emailInput.getText().toString(), new EmailCheckCallback(this));
                    // Returning here skips the shared setError at the end, which serves only the
                    // invalid branches.
                    return;
                } else {
                    errorMsg = R.string.sign_in_email_error_msg;
                    errorFiled = emailInput;
                }
            } else if (AppUtils.isValidEmail(emailInput.getText())) {
                // The name is required only while its field is visible, which EmailCheckCallback
                // arranges for a new address.
                if (nameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(nameInput.getText())) {
                    errorFiled = nameInput;
                    errorMsg = R.string.sign_in_name_error_msg;
                } else if (AppUtils.isValidPassword(passwordInput.getText())) {
                    // Read before sign-in or linking changes the current user, so the callbacks
                    // can pass it on as the old id.
                    String userId = UserAccountUtils.getUserId();
                    if (activity.syncFlag) {
                        System.out.println("Migration checkk : email exists");
                        // The keyboard is hidden only when some view in the dialog has focus;
                        // otherwise there is no window token to use.
                        View view1 = dialog.getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                        activity.signInWithEmail(nameInput.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString(),
                                new PasswordMigrationCallback(this, userId));
                    } else {
                        activity.linkWithEmail(nameInput.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString(),
                                new LinkCredentialCallback(this, userId));
                    }
                    return;
                } else {
                    errorFiled = passwordInput;
                    errorMsg = R.string.sign_in_password_error_msg;
                }
            } else {
                errorFiled = emailInput;
                errorMsg = R.string.sign_in_email_error_msg;
            }
            // Each invalid branch sets errorFiled and errorMsg, and one call reports them. For
            // example, in step two with a valid email, a visible name field and an empty name,
            // nameInput gets sign_in_name_error_msg and the password is never checked.
            errorFiled.setError(activity.getString(errorMsg));
        }
    }

    private static void enableButton(Button button) {
        button.setEnabled(true);
    }


}

package com.seltavik.cg.activity;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler of the "link account" dialog (NavDrawerActivity.showLinkAccountDialog). The flow is
 * the two-step one of SignInClickListener: the first click checks whether the email has an
 * account, the next one links (new email) or signs in and migrates the guest data (existing
 * account).
 */
class LinkAccountClickListener extends SignInClickListener {

    LinkAccountClickListener(NavDrawerActivity activity, Button submitButton, EditText emailInput,
                             ProgressBar emailProgress, TextInputLayout nameLayout, Button continueButton,
                             TextInputLayout passwordLayout, EditText nameInput, EditText passwordInput,
                             Dialog dialog, RelativeLayout progressLayout, ProgressBar migrationProgress) {
        super(activity, submitButton, emailInput, emailProgress, nameLayout, continueButton, passwordLayout,
                nameInput, passwordInput, dialog, progressLayout, migrationProgress);
        // A new dialog starts at the email step.
        activity.signUpInProgress = false;
    }
}

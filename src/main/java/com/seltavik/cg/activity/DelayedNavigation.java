package com.seltavik.cg.activity;

import android.content.Intent;

/**
 * Opens home once the post-login sync has had its head start (LoginActivity posts this with a
 * 3000 ms delay) and closes the login screen. A null intent falls back to a home intent carrying the
 * extras the login screen was started with.
 */
class DelayedNavigation implements Runnable {

    final LoginActivity activity;
    final Intent intent;

    DelayedNavigation(LoginActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        Intent homeIntent = intent;
        if (homeIntent == null) {
            homeIntent = new Intent(activity, ActivityHomeNew.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (activity.getIntent().getExtras() != null) {
                homeIntent.putExtras(activity.getIntent().getExtras());
            }
        }
        activity.startActivity(homeIntent);
        activity.finish();
    }
}

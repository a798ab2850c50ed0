/*
 * Settings screen: onCreate loads the "myPref" preferences and their single editor, inflates the
 * data-bound layout, then refreshSettingsState sets switches and visibility from preferences and
 * AppConfig and attaches every listener. The term-of-day switch, the time picker, the permission
 * result and onResume all write the same preference keys and then call
 * TermOfDayScheduler.schedule(). The notificationPermissionPending flag ties a permission request
 * to the later recheck. Account deletion starts in deleteAccount and continues through
 * DeleteAccountCallback, AuthDeleteCallback and UserStatusCallback, which reach back into this
 * activity for editor and signOut. An analytics session is opened in onStart and closed in onStop.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.widget.Toast;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.binding.ContactUsBinding;
import app.media.AppUtils;
import app.media.UserAccountUtils;

import com.seltavik.cg.russia.R;
import com.google.firebase.auth.FirebaseUser;

import config.AppConfig;
import scheduler.TermOfDayScheduler;

import java.util.Calendar;

public class SettingsContactUsActivity extends NavDrawerActivity implements AdapterView.OnItemClickListener {
    private ContactUsBinding binding;
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Written only by saveSelectedTime, always "AM" or "PM" once set.
     */
    private String amPm = null;
    /**
     * Set when onTermOfDayToggled has to request notification permission; cleared only after a
     * later check finds the permission granted.
     */
    private boolean notificationPermissionPending = false;
    /**
     * Package-private so DeleteAccountCallback can write through it; it is null until
     * initPreferences creates it.
     */
    SharedPreferences.Editor editor;
    protected int backStackDepth;

    private void openDisclaimer(View v) {
        Intent externalPage = new Intent(this, ExternalPagesActivity.class);
        String url;
        // Masking uiMode keeps only the night bits; only UI_MODE_NIGHT_YES picks the dark page, so
        // both NIGHT_NO and NIGHT_UNDEFINED get the light one.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            url = "file:///android_asset/disclaimer_dark.html";
        } else {
            url = "file:///android_asset/disclaimer.html";
        }
        externalPage.putExtra("url", url);
        externalPage.putExtra("title", "Disclaimer");
        startActivity(externalPage);
    }

    /**
     * Same night-mode choice as openDisclaimer, between the two FAQ asset pages.
     */
    private void openFaq(View v) {
        Intent externalPage = new Intent(this, ExternalPagesActivity.class);
        String url;
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            url = "file:///android_asset/faq_dark.html";
        } else {
            url = "file:///android_asset/faq.html";
        }
        externalPage.putExtra("url", url);
        externalPage.putExtra("title", "FAQ");
        startActivity(externalPage);
    }

    /**
     * performClick toggles the switch and fires its checked-change listener, so a tap on the row
     * is stored through onFlyerToggled exactly like a tap on the switch.
     */
    private void triggerFlyerToggle(View v) {
        binding.flyerSwitch.performClick();
    }

    private void openPremium(View v) {
        startActivity(new Intent(getApplicationContext(), PremiumActivity.class));
    }

    private void triggerTermOfDayToggle(View v) {
        binding.termOfDaySwitch.performClick();
    }

    /**
     * Stores the raw 24-hour values first, then turns hourOfDay into a 12-hour display value: 0:05
     * gives 12:05 AM, 9:15 gives 09:15 AM, 12:30 gives 12:30 PM, and 18:40 gives 06:40 PM.
     */
    private void saveSelectedTime(TimePicker view, int hourOfDay, int minute) {
        editor.putBoolean("time_seted", true);

        editor.putInt("wod_set_time_in_hours", hourOfDay);
        editor.putInt("wod_set_time_in_min", minute);

        // Convert to a 12-hour clock with AM/PM
        if (hourOfDay <= 12) {
            if (hourOfDay == 0) {
                hourOfDay += 12;
                amPm = "AM";
            } else if (hourOfDay == 12) {
                amPm = "PM";
            } else {
                amPm = "AM";
            }
        } else {
            hourOfDay -= 12;
            amPm = "PM";
        }

        System.out.println(amPm);
        editor.putString("wod_set_am_pm", amPm).apply();
        editor.putString("select_time", String.format("%02d:%02d", hourOfDay, minute)).apply();
        editor.putBoolean("wod_call_for_first_time", true).apply();
        editor.apply();
        // apply() updates the in-memory preferences at once, so this read returns the amPm value
        // just written.
        String timeText = String.format("%02d:%02d", hourOfDay, minute) + " " + sharedPreferences.getString("wod_set_am_pm", "AM");
        binding.timeText.setText(timeText);
        TermOfDayScheduler termOfDayScheduler = new TermOfDayScheduler(this);
        termOfDayScheduler.schedule();
    }

    /**
     * The picker opens at the current time in 12-hour mode (the false argument), and the chosen
     * time goes to saveSelectedTime.
     */
    private void showTimePicker(View v) {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener picker = this::saveSelectedTime;
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                picker,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );
        timePickerDialog.show();
    }

    /**
     * With a network the page opens in a Custom Tab using the title colour for both toolbars;
     * without one only checkNetworkToast runs.
     */
    private void openPrivacyPolicy(View v) {
        if (app.data.AppUtils.isNetworkAvailable(getApplicationContext())) {
            CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
            customTabsBuilder
                    .setToolbarColor(ContextCompat.getColor(this, R.color.title_bg))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_bg))
                    .setShowTitle(true);

            CustomTabsIntent customTabsIntent = customTabsBuilder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.publisher.example/privacy.php"));
        } else {
            app.data.AppUtils.checkNetworkToast(this, true, null);
        }
    }

    /**
     * The switch state is stored as-is; refreshSettingsState reads stop_flyer with a default of
     * true, so the switch starts checked when nothing has been saved.
     */
    private void onFlyerToggled(CompoundButton buttonView, boolean isChecked) {
        editor.putBoolean("stop_flyer", isChecked);
        editor.apply();
    }

    /**
     * Turning off shows a toast, hides the time, stores false and reschedules. Turning on without
     * permission sends request 1029, sets the pending flag and unchecks the switch. That
     * setChecked(false) call fires this listener again with false, so the off branch also runs and
     * stores false until the permission result arrives.
     */
    private void onTermOfDayToggled(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            app.data.AppUtils.showToastWithDuration(this, getResources().getString(R.string.all_your_notification_might_be_turned_off), Toast.LENGTH_SHORT);
            binding.timeText.setVisibility(View.GONE);
            editor.putBoolean("show_term_of_the_day_notification", false).apply();
            TermOfDayScheduler termOfDayScheduler = new TermOfDayScheduler(this);
            termOfDayScheduler.schedule();
        } else {
            if (!AppUtils.hasNotificationPermission(this)) {
                AppUtils.requestNotificationPermission(this, 1029);
                notificationPermissionPending = true;
                binding.timeText.setVisibility(View.GONE);
                binding.termOfDaySwitch.setChecked(false);
                return;
            }

            // With permission already held, the time row is shown and refreshed, both flags are
            // stored, the scheduler runs and any pending request is cleared.
            binding.timeText.setVisibility(View.VISIBLE);
            editor.putBoolean("wod_call_for_first_time", true).apply();
            editor.putBoolean("show_term_of_the_day_notification", true).apply();
            editor.apply();
            updateTimeText();
            TermOfDayScheduler termOfDayScheduler = new TermOfDayScheduler(this);
            termOfDayScheduler.schedule();
            notificationPermissionPending = false;
        }
    }

    private void openTerms(View v) {

        if (app.data.AppUtils.isNetworkAvailable(getApplicationContext())) {
            CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
            customTabsBuilder
                    .setToolbarColor(ContextCompat.getColor(this, R.color.title_bg))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_bg))
                    .setShowTitle(true);

            CustomTabsIntent customTabsIntent = customTabsBuilder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.publisher.example/terms.php"));
        } else {
            app.data.AppUtils.checkNetworkToast(this, true, null);
        }
    }

    private void setupAccountClick() {
        // A null currentUser takes the else branch, so it gets the regular sign-out dialog, not
        // the guest one.
        binding.accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean isConnected = app.data.AppUtils.isNetworkAvailable(SettingsContactUsActivity.this);
                if (isConnected) {
                    // The network is checked first; without it neither sign-out dialog opens.
                    // Which dialog opens depends on currentUser.isAnonymous().
                    if (currentUser != null && currentUser.isAnonymous()) {
                        showGuestSignOutDialog();
                    } else {
                        showSignOutDialog();
                    }
                } else {
                    app.data.AppUtils.showToastWithDuration(SettingsContactUsActivity.this, getResources().getString(R.string.checknetwork), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void setupTermOfDayClick() {
        binding.termOfDayRow.setOnClickListener(v -> triggerTermOfDayToggle(v));
    }

    private void setupTimeClick() {
        binding.timeText.setOnClickListener(v -> showTimePicker(v));
    }

    /**
     * Must run after bindViews, because every branch touches binding.
     */
    private void refreshSettingsState() {
        if (sharedPreferences.getBoolean("is_premium_ad", false)) {
            setupAdBanner();
        }

        setToolbarTitle("Settings");

        if (AppConfig.hideFlyer) {
            binding.flyerSection.setVisibility(View.GONE);
            binding.flyerSwitch.setVisibility(View.GONE);
            binding.flyerDescription.setVisibility(View.GONE);
        }
        if (AppConfig.hideFaq) {
            binding.faqRow.setVisibility(View.GONE);
            // A NullPointerException here is caught and printed, so the remaining setup still
            // runs.
            try {
                binding.faqIcon.setVisibility(View.GONE);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        // On Tiramisu or later the switch is off when either the permission or the
        // show_term_of_the_day_notification flag is missing. Below Tiramisu the switch is always
        // on, even when the flag is false.
        if (AppUtils.isTiramisuOrLater() && (!AppUtils.hasNotificationPermission(this) || !sharedPreferences.getBoolean("show_term_of_the_day_notification", false))) {
            binding.termOfDaySwitch.setChecked(false);
            binding.timeText.setVisibility(View.GONE);
        } else {
            binding.termOfDaySwitch.setChecked(true);
            binding.timeText.setVisibility(View.VISIBLE);
            updateTimeText();
        }

        // The fade animation is applied only when the launching intent sets animatepremium_btn.
        if (getIntent().getBooleanExtra("animatepremium_btn", false)) {
            Animation anim_fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_fade_out);
            binding.premiumButton.setAnimation(anim_fadein);
        }
        boolean ispremium_all = sharedPreferences.getBoolean("is_premium_all", false);
        boolean ispremium_ad = prefs.getBoolean("is_premium_ad", false);
        // Either premium flag hides both the premium button and the banner.
        if (ispremium_all || ispremium_ad) {
            binding.premiumButton.setVisibility(View.GONE);
            binding.premiumBanner.setVisibility(View.GONE);
        }

        if (sharedPreferences.getBoolean("stop_flyer", true)) {
            binding.flyerSwitch.setChecked(true);
        } else {
            binding.flyerSwitch.setChecked(false);
        }

        // Anonymous users get no account section, so deletion can't start from here for them.
        if (UserAccountUtils.isAnonymousUser()) {
            binding.accountSection.setVisibility(View.GONE);
        } else {
            binding.accountSection.setVisibility(View.VISIBLE);
        }
        // Listeners are attached last, so the setChecked calls above don't fire onTermOfDayToggled
        // or onFlyerToggled and write nothing back.
        setupListeners();
    }

    /**
     * Has to run before bindViews and refreshSettingsState, which read sharedPreferences and
     * editor. The null check means the preferences and editor are created once per instance.
     */
    private void initPreferences() {
        drawerToggleEnabled = false;
        context = this;
        defaultEnabled = false;
        flyerEnabled = false;
        if (sharedPreferences == null) {
            sharedPreferences = (getSharedPreferences("myPref", Context.MODE_PRIVATE));
            editor = sharedPreferences.edit();
        }
        showNavMenu = false;
    }

    private void setupPrivacyClick() {
        binding.privacyRow.setOnClickListener(v -> openPrivacyPolicy(v));
    }

    private void setupFlyerSwitch() {
        binding.flyerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFlyerToggled(buttonView, isChecked));
    }

    private void setupTermOfDaySwitch() {
        binding.termOfDaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTermOfDayToggled(buttonView, isChecked));
    }

    private void setupTermsClick() {
        binding.termsRow.setOnClickListener(v -> openTerms(v));
    }

    private void setupDeleteAccountClick() {
        binding.deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAccountDialog();
            }
        });
    }

    /**
     * Each of the three buttons dismisses this dialog before doing anything else, so only one
     * follow-up dialog is ever on screen.
     */
    private void showDeleteAccountDialog() {
        final Dialog dialog = new Dialog(SettingsContactUsActivity.this);
        dialog.setContentView(R.layout.dialog_user_delete_account);
        ((TextView) dialog.findViewById(R.id.btn_logout)).setOnClickListener(v -> onLogoutClicked(dialog, v));
        ((TextView) dialog.findViewById(R.id.btn_delete_account)).setOnClickListener(v -> onDeleteAccountClicked(dialog, v));
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private void setupNavigationClick() {
        binding.toolbarView.setNavigationOnClickListener(v -> onNavigationClicked(v));
    }

    /**
     * When time_seted is true, select_time already holds "hh:mm" from saveSelectedTime, for
     * example "06:40 PM". Otherwise the default "7" is padded with ":00", giving "7:00 AM" when
     * nothing has been stored.
     */
    private void updateTimeText() {
        String timeText = sharedPreferences.getBoolean("time_seted", false)
                ? sharedPreferences.getString("select_time", "7") + " " + sharedPreferences.getString("wod_set_am_pm", "AM")
                : sharedPreferences.getString("select_time", "7") + ":00 " + sharedPreferences.getString("wod_set_am_pm", "AM");
        binding.timeText.setText(timeText);
    }

    /**
     * Called only at the end of refreshSettingsState; every setup method here replaces any
     * listener set on the same view before.
     */
    private void setupListeners() {
        setupNavigationClick();
        setupPremiumClick();
        setupTermOfDaySwitch();
        setupFlyerSwitch();
        setupFlyerClick();
        setupTermOfDayClick();
        setupTimeClick();
        setupFaqClick();
        setupPrivacyClick();
        setupTermsClick();
        setupDisclaimerClick();
        setupDeleteAccountClick();
        setupAccountClick();
    }

    /**
     * Anonymous users get a toast and nothing else. The confirm dialog opens only when
     * checkNetworkToast returns true. Positive signs out, neutral cancels, and negative starts
     * deleteAccount.
     */
    private void confirmAccountDeletion() {
        if (UserAccountUtils.isAnonymousUser()) {
            app.data.AppUtils.showToastWithDuration(this
                    , getResources().getString(R.string.user_account_delete_guest_message)
                    , Toast.LENGTH_SHORT);

            return;
        }

        if (app.data.AppUtils.checkNetworkToast(this, true, "")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(R.string.user_account_delete_title)
                    .setMessage(R.string.user_account_delete_msg)
                    .setPositiveButton(R.string.sign_out, this::onSignOutConfirmed)
                    .setNeutralButton(R.string.cancel_camel_case, SettingsContactUsActivity::onCancelClicked)
                    .setNegativeButton(R.string.user_account_delete_button_text, this::deleteAccount);

            AlertDialog alertDialog = builder.create();
            // AlertDialog.getButton returns null until the dialog is shown, so the delete button
            // is coloured in the show listener.
            alertDialog.setOnShowListener(dialogInterface -> styleNegativeButton(alertDialog, dialogInterface));

            alertDialog.show();
        }
    }

    private void setupDisclaimerClick() {
        binding.disclaimerRow.setOnClickListener(v -> openDisclaimer(v));
    }

    private void setupFaqClick() {
        binding.faqRow.setOnClickListener(v -> openFaq(v));
    }

    private void setupFlyerClick() {
        binding.flyerRow.setOnClickListener(v -> triggerFlyerToggle(v));
    }

    private void setupPremiumClick() {
        binding.premiumButton.setOnClickListener(v -> openPremium(v));
    }

    private void bindViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.contactus_layout);
        setupToolbar(true, binding.toolbarView);
    }

    /**
     * Same network and anonymous checks as the account button, run after the delete-options dialog
     * closes.
     */
    private void onLogoutClicked(Dialog dialog, View view) {
        dialog.dismiss();

        final boolean isConnected = app.data.AppUtils.isNetworkAvailable(SettingsContactUsActivity.this);
        if (isConnected) {
            if (currentUser != null && currentUser.isAnonymous()) {
                showGuestSignOutDialog();
            } else {
                showSignOutDialog();
            }
        } else {
            app.data.AppUtils.showToastWithDuration(SettingsContactUsActivity.this, getResources().getString(R.string.checknetwork), Toast.LENGTH_SHORT);
        }
    }

    private void onDeleteAccountClicked(Dialog dialog, View view) {
        dialog.dismiss();
        confirmAccountDeletion();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    private void onSignOutConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        signOut();
    }

    private static void onCancelClicked(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void styleNegativeButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(ContextCompat.getColor(this, R.color.holo_red_light));
    }

    /**
     * The progress dialog can't be cancelled by the user and is passed down the callback chain. It
     * closes only when a callback dismisses it or when currentUser is null.
     */
    private void deleteAccount(DialogInterface dialogInterface, int which) {
        ProgressDialog localProgress = new ProgressDialog(this);
        localProgress.setMessage(getString(R.string.user_account_delete_progress));
        localProgress.setCancelable(false);
        localProgress.show();

        FirebaseUser currentUser = UserAccountUtils.currentUser();
        if (currentUser != null) {
            String email = currentUser.getEmail();
            if (email == null) {
                UserAccountUtils.getUserDisplayName(this);
            }

            // Starts the chain: DeleteAccountCallback runs next, then AuthDeleteCallback, then
            // UserStatusCallback if the delete call fails.
            UserAccountUtils.markAccountDeleted(false, new DeleteAccountCallback(this, localProgress));

        } else {
            app.data.AppUtils.showToastWithDuration(this, getResources().getString(R.string.download_unsuccessful_msg), Toast.LENGTH_SHORT);
            localProgress.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A stored screenWidth of 600 or more uses the scale-down exit animation; 599, or no
        // stored width (0), keeps the default.
        if (sharedPreferences.getInt("screenWidth", 0) >= 600) {
            overridePendingTransition(0, R.anim.dialog_close_scale);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the entry animation before initPreferences, bindViews and refreshSettingsState run,
        // in that order.
        overridePendingTransition(R.anim.dialog_open_scale, R.anim.disappear);

        initPreferences();
        bindViews();
        refreshSettingsState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Home with a fragment popped returns true while backStackDepth is below 1. Home with
        // nothing to pop and backStackDepth 0 finishes the activity and returns false.
        if (item.getItemId() == android.R.id.home &&
                getSupportFragmentManager().popBackStackImmediate()) {
            if (backStackDepth < 1) {
                return true;
            }

        }

        if (item.getItemId() == android.R.id.home && backStackDepth == 0) {
            finish();
        }
        return false;

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1029 matches the request sent from onTermOfDayToggled. An empty grantResults, as after a
        // cancelled request, takes the denied branch.
        if (requestCode == 1029) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The switch was unchecked when the request was sent, so this setChecked(true)
                // fires onTermOfDayToggled(true), which then sees the permission and stores and
                // schedules.
                binding.termOfDaySwitch.setChecked(true);
                if (AppUtils.hasNotificationPermission(this)) {
                    binding.timeText.setVisibility(View.VISIBLE);
                    editor.putBoolean("wod_call_for_first_time", true).apply();
                    editor.putBoolean("show_term_of_the_day_notification", true).apply();
                    editor.apply();

                    updateTimeText();
                    TermOfDayScheduler termOfDayScheduler = new TermOfDayScheduler(this);
                    termOfDayScheduler.schedule();
                    notificationPermissionPending = false;
                }
            } else {
                if (AppUtils.isROrLater()) {
                    AppUtils.showPermissionSettingsDialog(this, "notification_permission_deny_count", R.string.notification_permission_from_setting_msg);
                }

                // The switch is normally already off here, so no listener fires, and the two
                // writes below are what store the off state.
                binding.termOfDaySwitch.setChecked(false);
                editor.putBoolean("wod_call_for_first_time", true).apply();
                editor.putBoolean("show_term_of_the_day_notification", false).apply();
            }
        }
    }

    // Re-checks the notification permission after a pending permission request
    @Override
    public void onResume() {
        super.onResume();

        // Permission still missing keeps the switch off and leaves the flag set, so the check
        // repeats on every resume until the permission is granted.
        if (notificationPermissionPending) {
            if (AppUtils.hasNotificationPermission(this)) {
                binding.timeText.setVisibility(View.VISIBLE);
                editor.putBoolean("wod_call_for_first_time", true).apply();
                editor.putBoolean("show_term_of_the_day_notification", true).apply();
                editor.apply();
                binding.termOfDaySwitch.setChecked(true);

                updateTimeText();
                TermOfDayScheduler termOfDayScheduler = new TermOfDayScheduler(this);
                termOfDayScheduler.schedule();
                notificationPermissionPending = false;
            } else {
                binding.termOfDaySwitch.setChecked(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics errors are only printed, so a failure here never stops the screen from
        // starting.
        try {
            app.data.AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            app.data.AppUtils.getInstance(this).logEvent("Settings Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // The session is ended before super.onStop, in reverse order to onStart.
        try {
            app.data.AppUtils.getInstance(this).logScreen("Settings Page");
            app.data.AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
}

/*
 * Shows a confirm-exit screen and reports the user's choice back to the caller as the boolean
 * extra is_to_app_exit on a RESULT_OK intent. onCreate inflates the dialog layout, opens the
 * myPref preferences, sets the texts and colours them through applyTheme, then shows a medium
 * rectangle banner unless a premium flag is stored. The Yes button clears a stored sync flag and
 * the two session flags in AppConstants, marks the exit as confirmed and finishes. Not Now
 * finishes with the flag still false. Back presses are ignored until the exit has been confirmed.
 */
package com.seltavik.cg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seltavik.cg.russia.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.data.AppConstants;

public class AppExitActivity extends AppCompatActivity {

    /**
     * Opened in onCreate; applyTheme and loadBannerAd both read it, so they must run after that
     * point.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView exitTitle;
    private TextView exitMessage;
    private Button yesButton, laterButton;
    /**
     * Set only by the Yes button; finish copies it into the result extra, and onBackPressed lets
     * the back press through only when it is true.
     */
    private boolean exitConfirmed;
    private RelativeLayout mainParentLayout;
    /**
     * Reads the theme choice stored under the key SYSTEMDEFAULT and compares it
     * case-insensitively: DARKMODE gives a light_grey background with white text, LIGHTMODE gives
     * app_exit_bg_color with black text, and any other value follows the system night mode. It
     * needs mainParentLayout, exitTitle and exitMessage to be found first.
     */
    private void applyTheme(SharedPreferences prefs) {
        // Themes: DARKMODE, SYSTEMDEFAULT, LIGHTMODE
        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")){
            System.out.println("Theme : dark theme");
            mainParentLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            exitTitle.setTextColor(getResources().getColor(R.color.white));
            exitMessage.setTextColor(getResources().getColor(R.color.white));
        } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
            System.out.println("Theme : light theme");
            mainParentLayout.setBackgroundColor(getResources().getColor(R.color.app_exit_bg_color));
            exitTitle.setTextColor(getResources().getColor(R.color.black));
            exitMessage.setTextColor(getResources().getColor(R.color.black));
        } else {
            System.out.println("Theme : system default");
            // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits; if they are
            // neither YES nor NO, no colours are set and the layout's own colours stay.
            if ((getApplicationContext().getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                System.out.println("Theme : system default : dark theme");
                mainParentLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
                exitTitle.setTextColor(getResources().getColor(R.color.white));
                exitMessage.setTextColor(getResources().getColor(R.color.white));
            } else  if ((getApplicationContext().getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                System.out.println("Theme : system default : light theme");
                mainParentLayout.setBackgroundColor(getResources().getColor(R.color.app_exit_bg_color));
                exitTitle.setTextColor(getResources().getColor(R.color.black));
                exitMessage.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    private AdView adView;
    private LinearLayout adContainer;
    /**
     * Everything runs inside a catch-all, so a missing container or a failing ad call only prints
     * a stack trace. When prefs is null, nothing is done at all.
     */
    public void loadBannerAd() {
        try {
            adContainer = findViewById(R.id.adViewLayout);
            if (prefs != null) {
                // A stored premium flag collapses the container to zero height instead of loading
                // an ad.
                boolean is_premium_ad = prefs.getBoolean("is_premium_ad", false);
                if (!is_premium_ad) {
                    adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Clearing the container first keeps a repeated call from stacking a second
                    // AdView.
                    adContainer.removeAllViews();
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    adView.setAdUnitId(getString(R.string.adMobBannerId));
                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    adContainer.addView(adView);
                    try {
                        // When the non-personalised flag is stored, the request carries the npa=1
                        // extra in the AdMob adapter's network extras bundle.
                        boolean isAdNonPersonalised = prefs.getBoolean("is_ad_non_personalized", false);
                        if (isAdNonPersonalised) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }
                        AdRequest adRequest = adRequestBuilder.build();
                        adView.loadAd(adRequest);
                        // The listener is attached after loadAd is called. On a failure it
                        // collapses the container to height 0; on success it restores WRAP_CONTENT
                        // and asks for a new layout.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                adContainer.getLayoutParams().height = 0;
                                adContainer.requestLayout();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                adContainer.requestLayout();
                                adView.requestLayout();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                    } catch (Exception e) {
                        // An error while building or sending the request also collapses the
                        // container.
                        if (adContainer != null) {
                            adContainer.getLayoutParams().height = 0;
                        }
                        e.printStackTrace();
                    }
                } else {
                    adContainer.getLayoutParams().height = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Preparing intent to know whether user confirmed to exit or not
        Intent resultIntent = new Intent();
        resultIntent.putExtra("is_to_app_exit", exitConfirmed);
        // The result code is RESULT_OK for both buttons, so callers must read is_to_app_exit, not
        // the result code, to tell Yes from Not Now.
        setResult(RESULT_OK, resultIntent);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Don't allow user to exit app from back-button until exit is confirmed
        if (exitConfirmed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before any content is set, which is why
        // this comes ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_app_exit);
        // This preference file backs both prefs and prefsEditor for the theme, ad and sync-flag
        // reads and writes below.
        prefs = this.getApplicationContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        exitTitle = findViewById(R.id.exitTitle);
        exitTitle.setText("Exit");

        exitMessage = findViewById(R.id.exitMsg);
        exitMessage.setText(getResources().getString(R.string.exit_app_msg));

        yesButton = findViewById(R.id.exitYes);
        yesButton.setText("Yes");

        laterButton = findViewById(R.id.exitLater);
        laterButton.setText("Not Now");

        mainParentLayout = findViewById(R.id.main_parent_layout);

        // Called only after all three themed views have been looked up, since applyTheme writes to
        // each of them.
        applyTheme(prefs);

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // apply writes the cleared sync flag asynchronously; the static session flags are
                // reset before finish, so the caller receives is_to_app_exit as true.
                prefsEditor.putBoolean("firebase_edubank_synced", false).apply();
                AppConstants.sessionStarted = false;
                AppConstants.sessionSynced = false;
                exitConfirmed = true;
                finish();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs last, after prefs is set, because loadBannerAd does nothing while prefs is null.
        loadBannerAd();
    }
}

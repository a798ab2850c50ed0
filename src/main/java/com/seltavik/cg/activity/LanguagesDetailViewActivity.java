/*
 * Shows the Russian words of one category, or the user's favorites, in a single-column list with
 * localized column headers and a banner offering a rewarded video to unlock words. onCreate reads
 * the intent extras and the "myPref" preferences, picks a font for some base languages on API 22
 * and below, and resolves localized UI strings with fallbacks. It then wires the header and
 * download-button clicks and calls loadContent last. loadContent decides the unlock state from a
 * stored unlock time, loads the words, builds the adapter and may show an audio-pack prompt. The
 * other lifecycle methods stop adapter audio on pause and open and close an analytics session.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.widget.Toast;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LanguageAdapter;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;

import app.data.DataManager;

import model.LanguageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Warnings are suppressed because items, messageKeys and messages are raw collections whose
 * elements are cast at each use.
 */
@SuppressWarnings({ "unchecked", "unused" })
public class LanguagesDetailViewActivity extends NavDrawerActivity {

    // Set only for Punjabi, Gujarati, Telugu, Malayalam or Tamil on API 22 and below; otherwise it
    // stays null and that null is what the header labels receive in setTypeface.
    private Typeface typeface;
    // categoryName comes from the "catName" extra and drives the word query and the fallback
    // title; tableName comes from "table_name" and keys both the unlock time and the row ids.
    private String categoryName, tableName;
    private Bundle extras;
    private SharedPreferences prefs7;
    private Toolbar toolbar8;
    // Raw list returned by either the favorites query or the category query, and handed unchanged
    // to the adapter.
    private List items;

    private RecyclerView detailList;
    private RecyclerView.LayoutManager layoutManager;
    private LanguageAdapter adapter;
    private ImageView downloadAudioButton;
    private String baseLanguage2;
    private boolean fromFavorites, isLoaded = false;
    private TextView imageLabel, wordLabel, renderingLabel, phoneticLabel, audioLabel;
    private RelativeLayout factLayout;
    private ImageView factImage;
    private int retryCount = 0;
    private boolean isPremiumAd = false;
    // Keys asked of getMessages in onCreate; each one is read back from messages by the same key.
    private ArrayList messageKeys = new ArrayList();
    private HashMap messages = new HashMap();
    private ProgressDialog progressDialog3;
    private RelativeLayout rewardedLayout;
    private Button rewardedButton;
    private TextView rewardedText;
    // Starts false and only loadContent sets it to true; the adapter receives the value once, when
    // it is constructed.
    private boolean  isUnlocked;
    private Bundle activityExtras;
    private boolean useFullList;
    // Each of these holds a stored localized string, or a resource or English fallback when the
    // stored one is missing.
    private String translatedCategory, laterText, noText, downloadText, audioDownloadMessage, imageText, wordText, renderingText, phoneticText, audioText;
    private String audioDownloadAgainMessage, audioPackMessage, videoPendingText, videoNotLoadedText, watchVideoText;


    // Grows the rewarded button from its current size by 15 px in width and 5 px in height over
    // 1600 ms. A repeat count of 3 plays the animation four times. It reads the laid-out size, so
    // it only makes sense once the button has been measured, as when it runs from
    // onActivityResult.
    private void startButtonPulse() {
        Animation anim = new ResizeAnimation(rewardedButton, rewardedButton.getWidth(), rewardedButton.getHeight(), rewardedButton.getWidth() + 15, rewardedButton.getHeight() +5);
        anim.setDuration((long) 1600);
        anim.setRepeatCount(3);
        rewardedButton.startAnimation(anim);
    }

    private void loadContent() {
        long timeCurrent = System.currentTimeMillis();
        // The unlock time is kept as a string of epoch milliseconds; a non-numeric value would
        // make Long.parseLong below throw NumberFormatException.
        String ms = new DataManager(true).getUnlockTime(tableName);
        System.out.println("Current time video: " + timeCurrent + ":" + ms);
        // Words stay unlocked for one hour after the rewarded video
        if (ms != null && timeCurrent <= Long.parseLong(ms) + (60 * 60 * 1000)) {
            isUnlocked = true;
        }
        // The banner appears only when none of these hold: opened from favorites, unlocked by
        // video, "is_premium_all" or "is_premium_language".
        if (!fromFavorites && !isUnlocked && !prefs7.getBoolean("is_premium_all", false) && !prefs7.getBoolean("is_premium_language", false)) {
            rewardedLayout.setVisibility(View.VISIBLE);
            rewardedButton.setVisibility(View.VISIBLE);
            rewardedText.setVisibility(View.VISIBLE);
        } else {
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        }

        // Tapping the banner text runs whatever click listener the rewarded button has, so both
        // share one action.
        rewardedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardedButton.performClick();
            }
        });

        // Collects the id of every row in tableName. For example, ids 3, 7 and 9 give "[3, 7, 9]",
        // and replacing both brackets with spaces leaves " 3, 7, 9 ", the form the favorites query
        // takes.
        ArrayList itemList = new DataManager(true).getTableItems(tableName);
        ArrayList ls = new ArrayList();
        for (int i = 0; i < itemList.size(); i++) {
            ls.add(((LanguageItem)itemList.get(i)).getId());
        }
        String convertedString = ls.toString();
        convertedString = convertedString.replace('[', ' ');
        convertedString = convertedString.replace(']', ' ');

        // The favorites path filters by the id string, while the category path passes the id list
        // itself.
        if (fromFavorites) {
            useFullList = false;
            items = DataManager.getInstance().getFavoriteWords(baseLanguage2, convertedString);
        } else {
            useFullList = true;
            items = DataManager.getInstance().getCategoryWords(categoryName, baseLanguage2,ls);
        }

        // A grid with a span count of 1 lays the words out as a single column.
        layoutManager = new GridLayoutManager(this, 1);
        detailList.setLayoutManager(layoutManager);
        adapter = new LanguageAdapter(LanguagesDetailViewActivity.this, items, categoryName, baseLanguage2, isUnlocked);
        detailList.setAdapter(adapter);

        // The prompt fires only while the pack is not downloaded and the counter is below 1.
        // Because the counter rises at once, not when the dialog is answered, it appears at most
        // once until the counter is reset.
        int pack_download_count = prefs7.getInt("audio_pack_download_count", 0);
        if (!prefs7.getBoolean("audio_pack_downloaded",false) && pack_download_count < 1) {
            // The 200 ms delay lets the activity finish showing before the dialog opens over it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showDownloadDialog(LanguagesDetailViewActivity.this, "RUSSIAN", audioPackMessage, downloadText, laterText);
                }
            }, 200);
            prefsEditor.putInt("audio_pack_download_count", pack_download_count + 1).apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);

        // Request 990 finishes the login flow on RESULT_OK and otherwise clears reviewAwaitsLogin.
        // Request 750 pulses the rewarded button whatever the result code.
        switch (requestCode) {
            // Any request code other than 990 or 750 is ignored.
            case 990:
                if (resultCode == RESULT_OK) {
                    postFireBaseLoginWorkEduReview(true, true);
                } else {
                    reviewAwaitsLogin = false;
                }
                break;
            case 750:
                startButtonPulse();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_detail_activity);
        this.drawerToggleEnabled = false;
        this.toolbar8 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, this.toolbar8);
        this.toolbar8.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguagesDetailViewActivity.this.onBackPressed();
            }
        });
        setupAdBanner();
        // Mode 0 is Context.MODE_PRIVATE. prefsEditor is created here and is reused by the fact
        // counter and by loadContent.
        this.prefs7 = getSharedPreferences("myPref", 0);
        this.prefsEditor = this.prefs7.edit();
        isPremiumAd = prefs7.getBoolean("is_premium_ad", false);
        // The caller must supply extras; getString on a null Bundle here would throw
        // NullPointerException.
        this.extras = getIntent().getExtras();
        this.useFullList = true;
        this.flyerEnabled = false;
        this.categoryName = this.extras.getString("catName");
        this.tableName = this.extras.getString("table_name");
        // The default "none" matches none of the language branches, so the typeface stays null and
        // the title is title-cased.
        this.baseLanguage2 = this.prefs7.getString("base_lang_selected", "none");
        if (this.baseLanguage2.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= 22) {
            this.typeface = Typeface.createFromAsset(getAssets(), "fonts/bulara_5.ttf");
        } else if ((this.baseLanguage2.equalsIgnoreCase("gujarati") || this.baseLanguage2.equalsIgnoreCase("telugu") || this.baseLanguage2.equalsIgnoreCase("malayalam") || this.baseLanguage2.equalsIgnoreCase("tamil")) && Build.VERSION.SDK_INT <= 22) {
            this.typeface = Typeface.createFromAsset(getAssets(), "fonts/shruti.ttf");
        }
        this.translatedCategory = DataManager.getInstance().getTranslatedCategory(this.baseLanguage2, this.categoryName);
        String label;

        this.activityExtras = this.extras;
        this.fromFavorites = this.activityExtras.getBoolean("fromfavorites", false);
        // Favorites get a fixed title. For the listed scripts the translated category is shown as
        // is, without title-casing. Other languages get it title-cased, and the raw category name
        // is used when no translation exists.
        if (this.fromFavorites) {
            label = "Edubank";
        } else if (this.translatedCategory != null) {
            if (this.baseLanguage2.equalsIgnoreCase("punjabi") || this.baseLanguage2.equalsIgnoreCase("gujarati") || this.baseLanguage2.equalsIgnoreCase("telugu") || this.baseLanguage2.equalsIgnoreCase("malayalam") || this.baseLanguage2.equalsIgnoreCase("tamil") || this.baseLanguage2.equalsIgnoreCase("arabic")) {
                label = this.translatedCategory;
            } else {
                label = AppUtils.toTitleCase(this.translatedCategory);
            }
        } else {
            label = AppUtils.toTitleCase(this.categoryName);
        }

        setToolbarTitleWithFont(label);
        this.detailList = (RecyclerView) findViewById(R.id.lstView_Detail);
        this.detailList.setHasFixedSize(true);
        this.imageLabel = (TextView) findViewById(R.id.txtImage);
        this.wordLabel = (TextView) findViewById(R.id.txtWord);
        this.renderingLabel = (TextView) findViewById(R.id.txtRendering);
        this.phoneticLabel = (TextView) findViewById(R.id.txtPhonetic);
        this.audioLabel = (TextView) findViewById(R.id.txtAudio);
        this.downloadAudioButton = (ImageView) findViewById(R.id.download_audio);
        this.factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        this.factLayout.setVisibility(View.GONE);
        this.factImage = (ImageView) findViewById(R.id.fact_image);
        this.rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        this.rewardedButton = (Button) findViewById(R.id.rewardedButton);
        this.progressDialog3 = new ProgressDialog(this, 3);
        this.rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);
        this.messageKeys.add("msg_download_lang");
        this.messageKeys.add("msg_later_lang");
        this.messageKeys.add("msg_no_lang");
        this.messageKeys.add("msg_audiodownload_lang");
        this.messageKeys.add("msg_audiodownloadagain_lang");
        this.messageKeys.add("msg_audiopack_lang");
        this.messageKeys.add("msg_videoonitsway_lang");
        this.messageKeys.add("msg_videonotloaded_lang");
        this.messageKeys.add("msg_image_lang");
        this.messageKeys.add("msg_word_lang");
        this.messageKeys.add("msg_rendering_lang");
        this.messageKeys.add("msg_phonetic_lang");
        this.messageKeys.add("msg_audio_lang");
        this.messageKeys.add("msg_watchvideounlock_lang");
        // A new DataManager(true) instance is used here, as in loadContent, instead of the shared
        // instance used for the word queries.
        this.messages = new DataManager(true).getMessages(this.messageKeys);
        // containsValue(get(key)) is true whenever get returns a non-null value, so in effect the
        // stored text is used exactly when the map has a non-null entry for the key; otherwise the
        // resource string is used.
        this.laterText = this.messages.containsValue(this.messages.get("msg_later_lang")) && this.messages.get("msg_later_lang") != null ? (String) this.messages.get("msg_later_lang") : getResources().getString(R.string.later);
        this.downloadText = this.messages.containsValue(this.messages.get("msg_download_lang")) && this.messages.get("msg_download_lang") != null ? (String) this.messages.get("msg_download_lang") : getResources().getString(R.string.download);
        this.noText = this.messages.containsValue(this.messages.get("msg_no_lang")) && this.messages.get("msg_no_lang") != null ? (String) this.messages.get("msg_no_lang") : getResources().getString(R.string.no);
        this.audioDownloadMessage = this.messages.containsValue(this.messages.get("msg_audiodownload_lang")) && this.messages.get("msg_audiodownload_lang") != null ? (String) this.messages.get("msg_audiodownload_lang") : "Download the audio pack for a refined experience!";
        if (this.messages.containsValue(this.messages.get("msg_audiodownloadagain_lang")) && this.messages.get("msg_audiodownloadagain_lang") != null) {
            this.audioDownloadAgainMessage = (String) this.messages.get("msg_audiodownloadagain_lang");
        } else {
            this.audioDownloadAgainMessage = "You have already downloaded the audio! Would you like to download again?";
        }
        if (this.messages.containsValue(this.messages.get("msg_audiopack_lang")) && this.messages.get("msg_audiopack_lang") != null) {
            this.audioPackMessage = (String) this.messages.get("msg_audiopack_lang");
        } else {
            // With no stored pack message, the automatic prompt reuses the audio-download text
            // rather than its own literal.
            this.audioPackMessage = this.audioDownloadMessage;
        }
        this.videoPendingText = this.messages.containsValue(this.messages.get("msg_videoonitsway_lang")) && this.messages.get("msg_videoonitsway_lang") != null ? (String) this.messages.get("msg_videoonitsway_lang") : "Video on it's way.";
        this.videoNotLoadedText = this.messages.containsValue(this.messages.get("msg_videonotloaded_lang")) && this.messages.get("msg_videonotloaded_lang") != null ? (String) this.messages.get("msg_videonotloaded_lang") : "Ow! Video not loaded. Try again later.";
        this.imageText = this.messages.containsValue(this.messages.get("msg_image_lang")) && this.messages.get("msg_image_lang") != null ? (String) this.messages.get("msg_image_lang") : "Image";
        this.wordText = this.messages.containsValue(this.messages.get("msg_word_lang")) && this.messages.get("msg_word_lang") != null ? (String) this.messages.get("msg_word_lang") : "Word";
        this.renderingText = this.messages.containsValue(this.messages.get("msg_rendering_lang")) && this.messages.get("msg_rendering_lang") != null ? (String) this.messages.get("msg_rendering_lang") : "Rendering";
        this.phoneticText = this.messages.containsValue(this.messages.get("msg_phonetic_lang")) && this.messages.get("msg_phonetic_lang") != null ? (String) this.messages.get("msg_phonetic_lang") : "Phonetic";
        this.audioText = this.messages.containsValue(this.messages.get("msg_audio_lang")) && this.messages.get("msg_audio_lang") != null ? (String) this.messages.get("msg_audio_lang") : "Audio";
        this.watchVideoText = this.messages.containsValue(this.messages.get("msg_watchvideounlock_lang")) && this.messages.get("msg_watchvideounlock_lang") != null ? (String) this.messages.get("msg_watchvideounlock_lang") : "Watch video to unlock all words for an hour!";
        // Applied before setText so the localized header text renders in the chosen font on older
        // devices.
        this.imageLabel.setTypeface(this.typeface);
        this.wordLabel.setTypeface(this.typeface);
        this.renderingLabel.setTypeface(this.typeface);
        this.phoneticLabel.setTypeface(this.typeface);
        this.audioLabel.setTypeface(this.typeface);
        this.rewardedText.setTypeface(this.typeface);
        this.imageLabel.setText(this.imageText);
        this.wordLabel.setText(this.wordText);
        this.renderingLabel.setText(this.renderingText);
        this.phoneticLabel.setText(this.phoneticText);
        this.audioLabel.setText(this.audioText);
        this.rewardedText.setText(this.watchVideoText);
        // Applies to the same five languages and API range as the font choice, shrinking the
        // banner text to 11 sp so the localized sentence fits.
        if ((this.baseLanguage2.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= 22) || ((this.baseLanguage2.equalsIgnoreCase("gujarati") && Build.VERSION.SDK_INT <= 22) || ((this.baseLanguage2.equalsIgnoreCase("telugu") && Build.VERSION.SDK_INT <= 22) || ((this.baseLanguage2.equalsIgnoreCase("malayalam") && Build.VERSION.SDK_INT <= 22) || (this.baseLanguage2.equalsIgnoreCase("tamil") && Build.VERSION.SDK_INT <= 22))))) {
            this.rewardedText.setTextSize(11.0f);
        }
        // For users without "is_premium_ad", each opening of this screen adds one to the fact
        // counter until it reaches NavDrawerActivity.lastPositionX. For example, with a threshold
        // of 5 it stops at 5.
        if (!isPremiumAd && this.prefs7.getInt("sp_app_fact_counter", 0) < NavDrawerActivity.lastPositionX) {
            System.out.println("Fact interval below");
            this.prefsEditor.putInt("sp_app_fact_counter", this.prefs7.getInt("sp_app_fact_counter", 0) + 1).apply();
        }
        // Before the pack is downloaded the dialog offers download or later; afterwards it asks
        // about downloading again and offers download or no.
        this.downloadAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!LanguagesDetailViewActivity.this.prefs7.getBoolean("audio_pack_downloaded", false)) {
                    AppUtils.showDownloadDialog(LanguagesDetailViewActivity.this, "RUSSIAN", LanguagesDetailViewActivity.this.audioDownloadMessage, LanguagesDetailViewActivity.this.downloadText, LanguagesDetailViewActivity.this.laterText);
                    return;
                }
                AppUtils.showDownloadDialog(LanguagesDetailViewActivity.this, "RUSSIAN", LanguagesDetailViewActivity.this.audioDownloadAgainMessage, LanguagesDetailViewActivity.this.downloadText, LanguagesDetailViewActivity.this.noText);
            }
        });
        // Shows a short toast naming the direction, for example a base language "hindi" gives
        // "Hindi --> Russian".
        this.wordLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String languages = AppUtils.toTitleCase(baseLanguage2) + " --> " + AppUtils.toTitleCase("RUSSIAN");
                AppUtils.showToastWithDuration(LanguagesDetailViewActivity.this, languages, Toast.LENGTH_SHORT);
            }
        });
        // The rendering, phonetic and audio headers forward to the word header, so all four show
        // the same toast.
        this.renderingLabel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                wordLabel.performClick();
            }
        });
        this.phoneticLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordLabel.performClick();
            }
        });
        this.audioLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordLabel.performClick();
            }
        });
        // Runs last because it needs tableName, the banner views, prefsEditor and the pack strings
        // set above.
        loadContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter only exists once loadContent has run from onCreate; this stops any word
        // audio when the screen loses focus.
        this.adapter.setAudioPlaying(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Analytics failures are caught and printed so they cannot interrupt starting the screen.
        try {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            AppUtils.getInstance(this).logSelectItem("Language Detail Page", this.categoryName);
       } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // The user property is logged before the session ends, and super.onStop runs only
            // after both calls.
            AppUtils.getInstance(this).logUserProperty("Language Detail Page");
            AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}

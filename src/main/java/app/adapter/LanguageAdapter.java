/*
 * Binds a list of vocabulary words to RecyclerView rows, showing each word's text, phonetic form,
 * rendering and image, and wiring each row's audio and favourite buttons. The constructor reads
 * premium flags from shared preferences and loads localized dialog texts, falling back to built-in
 * texts. bindItem then uses the premium flag and each word's unlocked state to choose between a
 * locked row, whose buttons open the premium dialog, and a full row. All rows share one
 * MediaPlayer and the audioPlaying flag, so a tap while a clip is flagged as playing shows a
 * message instead of starting another. Favourites are saved to a local store and, when a user is
 * signed in, mirrored to a Firestore document; without a user, a login dialog offering email or
 * guest sign-in appears the first time a favourite is added.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.model.LanguageWord;
import model.UserProfile;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses a raw List and a raw HashMap, so every read casts items to LanguageWord and message values
 * to String.
 */
public class LanguageAdapter extends RecyclerView.Adapter {

    /**
     * Set only after a clip has actually started, and cleared on completion, error or any failure
     * while starting; while it is set, every row's audio button shows a message instead of
     * playing.
     */
    private boolean audioPlaying;
    /**
     * One player shared by all rows; starting a new clip releases the previous player first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * LanguageWord objects indexed by adapter position; the favourite listener changes their
     * favourite flag in place, so a rebind shows the new state.
     */
    private List items;
    /**
     * Stays null unless the language has a bundled font; setTypeface(null) then gives the default
     * face. Set in bindItem and reused by the premium dialog.
     */
    private Typeface typeface = null;
    /**
     * When true, every row is bound unlocked whatever the word's own flag says; nothing in this
     * adapter sets it back to false.
     */
    private boolean premiumUnlocked;
    private SharedPreferences prefs;
    /**
     * Created once in the constructor and reused; each write is committed with apply().
     */
    private final SharedPreferences.Editor prefsEditor;
    private Activity activity;
    private String languageName;
    LayoutInflater inflater;
    /**
     * Label stored with every local favourite this adapter inserts.
     */
    private String ldWordLabel = "";
    /**
     * Keys looked up together in the constructor; each result is read back by key.
     */
    private ArrayList langMessageKeys = new ArrayList();
    /**
     * Replaced in the constructor by the result of getMessages; maps each key to its localized
     * text.
     */
    private HashMap langMessages = new HashMap();
    /**
     * The following texts are resolved once in the constructor. Each falls back to a string
     * resource or an English literal when its key has no value.
     */
    private String cancelText;
    private String okText;
    private String lockedText;
    private String unlockMessage;
    private String beProText;
    private String watchAdText;
    private String missingAudioMessage;
    private String downloadInProgressMessage;
    private String audioPlayingMessage;
    private String signInText;
    private String loginRequiredMessage;
    private String laterText;
    private String alertTitle;
    /**
     * Overwritten on every bind, so it only holds the image name of the row bound last.
     */
    private String currentImageName;

    /**
     * Resolves everything that rows and dialogs need before any binding: the inflater, the
     * preferences, the premium state and all localized texts.
     */
    public LanguageAdapter(Activity activity, List items, String languageCode, String languageName, boolean isPremiumPurchased) {
        this.activity = activity;
        this.items = items;
        // Fetched once, so every favourite inserted by this adapter carries the same label.
        ldWordLabel = DataManager.getInstance().getLabel("ld_word");
        this.languageName = languageName;
        try {
            // Wrapped in try so that a failure here still lets the rest of the constructor run.
            inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same private preferences file holds the premium flags, the login-dialog flag and the
        // review counters read elsewhere in this adapter.
        prefs = this.activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Any one of the three sources is enough. Example: no purchase and is_premium_all false,
        // but is_premium_language true, still unlocks every row.
        if (isPremiumPurchased || prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_language", false)) {
            premiumUnlocked = true;
        }
        // Thirteen keys, one for each text field resolved below.
        langMessageKeys.add("msg_cancel_lang");
        langMessageKeys.add("msg_ok_lang");
        langMessageKeys.add("msg_locked_lang");
        langMessageKeys.add("msg_watchvideounlockbepro_lang");
        langMessageKeys.add("msg_bepro_lang");
        langMessageKeys.add("msg_watchvideoad_lang");
        langMessageKeys.add("msg_missingaudio_lang");
        langMessageKeys.add("msg_downloadprogress_lang");
        langMessageKeys.add("msg_audioplaying_lang");
        langMessageKeys.add("msg_signin_lang");
        langMessageKeys.add("msg_loginrequired_lang");
        langMessageKeys.add("msg_later_lang");
        langMessageKeys.add("msg_alert_lang");
        // The lookup goes through a new DataManager instance instead of the shared getInstance()
        // used for the label.
        langMessages = new DataManager(true).getMessages(langMessageKeys);

        // A value from the map is used only when it is non-null; since containsValue holds for any
        // value that get returned, the null check decides. Example: if msg_cancel_lang has no
        // entry, get returns null and the cancel string resource is used.
        cancelText = (langMessages.containsValue(langMessages.get("msg_cancel_lang")) && langMessages.get("msg_cancel_lang") != null)
                ? (String) langMessages.get("msg_cancel_lang") : activity.getResources().getString(R.string.cancel_title_caps);
        okText = (langMessages.containsValue(langMessages.get("msg_ok_lang")) && langMessages.get("msg_ok_lang") != null)
                ? (String) langMessages.get("msg_ok_lang") : activity.getResources().getString(R.string.ok);
        // Texts with no string resource fall back to an English literal.
        lockedText = langMessages.containsValue(langMessages.get("msg_locked_lang")) && langMessages.get("msg_locked_lang") != null
                ? (String) langMessages.get("msg_locked_lang") : "Locked";
        unlockMessage = langMessages.containsValue(langMessages.get("msg_watchvideounlockbepro_lang")) && langMessages.get("msg_watchvideounlockbepro_lang") != null
                ? (String) langMessages.get("msg_watchvideounlockbepro_lang") : "Either Watch Video to unlock all words for an hour or go BePro!";
        beProText = langMessages.containsValue(langMessages.get("msg_bepro_lang")) && langMessages.get("msg_bepro_lang") != null
                ? (String) langMessages.get("msg_bepro_lang") : "BePro";
        watchAdText = langMessages.containsValue(langMessages.get("msg_watchvideoad_lang")) && langMessages.get("msg_watchvideoad_lang") != null
                ? (String) langMessages.get("msg_watchvideoad_lang") : "Watch video Ad";
        missingAudioMessage = langMessages.containsValue(langMessages.get("msg_missingaudio_lang")) && langMessages.get("msg_missingaudio_lang") != null
                ? (String) langMessages.get("msg_missingaudio_lang") : "Audio file missing. Please download.";
        downloadInProgressMessage = langMessages.containsValue(langMessages.get("msg_downloadprogress_lang")) && langMessages.get("msg_downloadprogress_lang") != null
                ? (String) langMessages.get("msg_downloadprogress_lang") : "Another download/extraction is in progress, kindly wait for it to be completed and try again.";
        audioPlayingMessage = langMessages.containsValue(langMessages.get("msg_audioplaying_lang")) && langMessages.get("msg_audioplaying_lang") != null
                ? (String) langMessages.get("msg_audioplaying_lang") : "Audio is playing, please stop that first.";
        signInText = langMessages.containsValue(langMessages.get("msg_signin_lang")) && langMessages.get("msg_signin_lang") != null
                ? (String) langMessages.get("msg_signin_lang") : activity.getResources().getString(R.string.login);
        loginRequiredMessage = langMessages.containsValue(langMessages.get("msg_loginrequired_lang")) && langMessages.get("msg_loginrequired_lang") != null
                ? (String) langMessages.get("msg_loginrequired_lang") : "Login is required so that you don't lose your Reviews & Edubank even after switching to another device!";
        laterText = langMessages.containsValue(langMessages.get("msg_later_lang")) && langMessages.get("msg_later_lang") != null
                ? (String) langMessages.get("msg_later_lang") : activity.getResources().getString(R.string.later);
        alertTitle = langMessages.containsValue(langMessages.get("msg_alert_lang")) && langMessages.get("msg_alert_lang") != null
                ? (String) langMessages.get("msg_alert_lang") : activity.getResources().getString(R.string.alert);
    }

    @Override
    public int getItemCount() {
        // One row per word, with no header or footer rows.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so every holder passed in is a LanguageViewHolder.
        bindItem(((LanguageViewHolder) holder), position);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.language_row_layout, parent, false);
        return new LanguageViewHolder(itemView);
    }

    /**
     * Lets code outside the adapter set or clear the shared playback flag; audio buttons read it
     * on every tap.
     */
    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }

    /**
     * Caches the six views of one row so that binding does not search the layout each time.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView word;
        TextView phonetic;
        TextView rendering;
        ImageView audioButton;
        ImageView wordImage;
        ImageView favButton;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.tv_Word);
            phonetic = itemView.findViewById(R.id.tv_Phonetic);
            rendering = itemView.findViewById(R.id.tv_Rendering);
            audioButton = itemView.findViewById(R.id.audio);
            wordImage = itemView.findViewById(R.id.wordImage);
            favButton = itemView.findViewById(R.id.iv_fav_btn);
        }
    }

    /**
     * Binds one row in three steps: choose a font from the language name, fill in either locked or
     * unlocked content, then load the word image. Rows are recycled, so both branches set both
     * buttons' icon and click listener, leaving nothing behind from a previous word.
     */
    public void bindItem(final LanguageViewHolder holder, final int position) {
        // The font is recreated from assets on every bind. Languages other than these five keep
        // whatever typeface was set before, which is null unless one of them was bound earlier.
        if (languageName.equalsIgnoreCase("punjabi")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf");
        } else if (languageName.equalsIgnoreCase("gujarati") || languageName.equalsIgnoreCase("telugu") || languageName.equalsIgnoreCase("malayalam") || languageName.equalsIgnoreCase("tamil")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf");
        }
        holder.word.setTypeface(typeface);
        holder.word.setText(((LanguageWord) items.get(position)).getWord());

        // A row is locked only when premium is off and the word itself is not unlocked. Example:
        // premiumUnlocked false and isUnlocked false gives placeholders and a lock icon; either
        // one true gives the full row.
        if (!premiumUnlocked && !((LanguageWord) items.get(position)).isUnlocked()) {
            // Placeholders hide the phonetic and rendering of locked words; they are centred,
            // while unlocked text is aligned vertically only.
            holder.phonetic.setText("...");
            holder.phonetic.setGravity(Gravity.CENTER);
            holder.rendering.setText("...");
            holder.rendering.setGravity(Gravity.CENTER);

            holder.audioButton.setImageResource(R.drawable.entity_locked);
            // On a locked row, both buttons lead to the premium dialog instead of playing audio or
            // saving a favourite.
            holder.audioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showPremiumDialog();
                }
            });
            holder.favButton.setImageResource(R.drawable.edubank_grsy);
            holder.favButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showPremiumDialog();
                }
            });
        } else {
            holder.phonetic.setTypeface(typeface);
            holder.phonetic.setText(((LanguageWord) items.get(position)).getPhonetic());
            holder.phonetic.setGravity(Gravity.CENTER_VERTICAL);

            holder.audioButton.setImageResource(R.drawable.ic_audio);
            // Each row gets its own listener, which holds that row's icon and audio file name; the
            // player itself is shared.
            holder.audioButton.setOnClickListener(new AudioClickListener(holder.audioButton, position, ((LanguageWord) items.get(position)).getAudioFileName()));

            holder.rendering.setTypeface(typeface);
            holder.rendering.setText(((LanguageWord) items.get(position)).getRendering());
            holder.rendering.setGravity(Gravity.CENTER_VERTICAL);

            // The listener captures the position at bind time and reads items at that index when
            // tapped.
            holder.favButton.setOnClickListener(new FavouriteClickListener(holder.favButton, position));
            try {
                // The favourite icon is set in a Runnable; called on the UI thread, runOnUiThread
                // runs it at once. Red marks a saved favourite and grey an unsaved one.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (((LanguageWord) items.get(position)).isFavourite()) {
                            holder.favButton.setImageResource(R.drawable.edubank_red);
                        } else {
                            holder.favButton.setImageResource(R.drawable.edubank_grsy);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        currentImageName = "";
        currentImageName = ((LanguageWord) items.get(position)).getImageName();
        // If the first attempt throws, the same call is made once more outside any try, so a
        // second exception propagates to the caller.
        try {
            saveWordImage(holder.wordImage, currentImageName);
        } catch (Exception e) {
            e.printStackTrace();
            saveWordImage(holder.wordImage, currentImageName);
        }
    }

    /**
     * Builds the image path as storage root plus the image folder string plus the file name, and
     * hands loading to the host activity, which must be a NavDrawerActivity for the cast to
     * succeed.
     */
    private void saveWordImage(ImageView imageView, String imageName) {
        String completeImagePath = AppConstants.storagePath + activity.getString(R.string.imageSaveLocationPart) + imageName;
        ((NavDrawerActivity) activity).loadCategoryImage(activity, imageView, imageName, completeImagePath, true);
    }

    /**
     * Plays a word's audio file from local storage or, when the file is absent, offers the audio
     * download. Taps while audioPlaying is set only show a message.
     */
    private class AudioClickListener implements View.OnClickListener {
        private ImageView icon;
        private String audioFileName;

        private AudioClickListener(ImageView icon, int position, String audioFileName) {
            this.icon = icon;
            this.audioFileName = audioFileName;
        }

        @Override
        public void onClick(View view) {

            // A new clip starts only when no clip is flagged as playing.
            if (!audioPlaying) {
                try {
                    // Audio files are expected in an audios folder under the shared storage path.
                    File file = new File(AppConstants.storagePath + "audios/" + audioFileName);
                    if (file.exists()) {
                        Uri myUri = Uri.fromFile(file);
                        // Releasing the previous player before creating the next keeps only one
                        // native player alive at a time.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // MediaPlayer.create returns a prepared player, or null if it cannot; a
                        // null here throws on the next call, and the generic catch below then
                        // resets the flag and icon.
                        mediaPlayer = MediaPlayer.create(activity, myUri);
                        // On completion the flag and icon return to idle, so the next tap can play
                        // again.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                audioPlaying = false;
                                icon.setImageResource(R.drawable.ic_audio);
                                mediaPlayer.release();
                            }
                        });
                        // Returning false makes the player also call the completion listener after
                        // an error; both listeners reset the same flag and icon.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                audioPlaying = false;
                                icon.setImageResource(R.drawable.ic_audio);
                                mp.release();
                                System.out.println("MediaPlayer -error: " + file.toString());
                                return false;
                            }
                        });
                        mediaPlayer.start();
                        // The flag is set only if start left the player actually playing, while
                        // the icon switches to the playing image either way.
                        if (mediaPlayer.isPlaying()) {
                            audioPlaying = true;
                        }
                        icon.setImageResource(R.drawable.ic_audio_playing);
                    } else {

                        // Only one download or extraction runs at a time: while either is in
                        // progress the user is told to wait and nothing new starts.
                        if (!AppUtils.isDownloadInProgress(activity) && !AppUtils.isExtracting(activity)) {
                            // A stored value of RUSSIAN, compared ignoring case, gives a long "not
                            // available" toast and no download prompt; any other value, including
                            // the default when the key is unset, opens the download confirmation.
                            if (prefs.getString("downloaded_audio_name", "").equalsIgnoreCase("RUSSIAN")) {
                                AppUtils.showToastWithDuration(activity, activity.getString(R.string.msg_audio_not_available), Toast.LENGTH_LONG);
                                return;
                            }
                            // Passes the localized missing-audio, cancel and OK texts to the
                            // shared download prompt.
                            AppUtils.showDownloadConfirm(activity, "RUSSIAN", missingAudioMessage, cancelText, okText);
                            audioPlaying = false;
                            icon.setImageResource(R.drawable.ic_audio);
                        } else {
                            AppUtils.showToastWithDuration(activity, downloadInProgressMessage, Toast.LENGTH_SHORT);
                        }

                    }
                } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                    // Any failure while preparing or starting playback resets the flag and icon,
                    // so the button stays usable.
                    audioPlaying = false;
                    icon.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                } catch (Exception e) {
                    audioPlaying = false;
                    icon.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                }
            } else {
                // If the player has in fact stopped, the stale flag is cleared so that the next
                // tap can play, but this tap still only shows the message.
                try {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            audioPlaying = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.showToast(activity, audioPlayingMessage);
            }
        }
    }

    /**
     * Toggles a word's favourite state. The local store is always updated, the Firestore copy only
     * when a user is signed in, and then the icon and a snackbar reflect the change. Adding also
     * counts toward the in-app review prompt.
     */
    private class FavouriteClickListener implements View.OnClickListener {

        private ImageView favIcon;
        private int position;
        private String category;
        FirebaseAuth auth;
        FirebaseUser user;
        FirebaseFirestore db;

        private FavouriteClickListener(ImageView favIcon, int position) {
            // The user is read when the listener is created at bind time; getUserId falls back to
            // the current user if it was null then.
            auth = FirebaseAuth.getInstance();
            user = auth.getCurrentUser();
            this.favIcon = favIcon;
            this.position = position;
            if (user == null) user = auth.getCurrentUser();
            // Second segment of the Firestore path for every favourite written or deleted here.
            category = "language";
        }

        @Override
        public void onClick(View view) {
            // The in-memory flag on the word decides whether this tap removes or adds.
            if (((LanguageWord) items.get(position)).isFavourite()) {
                // The local row is always deleted; the remote delete runs only while a user is
                // signed in.
                new DataManager(true).deleteFavourite(((LanguageWord) items.get(position)).getEntityName(), "ld_word");
                ((LanguageWord) items.get(position)).setFavourite(false);
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    removeFavourite();
                }
                favIcon.setImageResource(R.drawable.edubank_grsy);
                Snackbar.make(view, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).show();
            } else {
                // With a user, addFavourite writes both the local row and the remote document.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    addFavourite();
                } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {

                    // Without a user, the login dialog is offered only the first time, tracked by
                    // a preference flag, and the favourite is still saved locally.
                    boolean isShown = prefs.getBoolean("edubank_firebase_login_dialog_shown", false);
                    if (!isShown) {
                        // No intent to launch, the custom dialog rather than the sign-in screen,
                        // and the default message and Later text.
                        showLoginDialog(null, true, null, null, true, true);
                        prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    }

                    // Same local insert as addFavourite, without the remote copy.
                    new DataManager(true).insertFavourite(((LanguageWord) items.get(position)).getEntityName(),
                            ((LanguageWord) items.get(position)).getRendering(), "NoImage", "ld_word", ldWordLabel, "language_view", 0);
                }

                ((LanguageWord) items.get(position)).setFavourite(true);
                favIcon.setImageResource(R.drawable.edubank_red);
                Snackbar.make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).show();

                //Appirater
                int appiraterCount = prefs.getInt("appirater_fav_count", 0);
                appiraterCount++;
                prefsEditor.putInt("appirater_fav_count", appiraterCount);
                long appiraterDate = prefs.getLong("appirater_launch_date", 0);
                // 24*60*60*1000 is 86,400,000, which fits in an int before widening to long.
                long oneDayInMs = 24 * 60 * 60 * 1000;
                if (appiraterCount >= 6 && (System.currentTimeMillis() >= (appiraterDate + oneDayInMs))) {
                    prefsEditor.putInt("appirater_fav_count", 0);
                    AppUtils.launchInAppReview(activity);
                }
                // A single apply commits the new count and any reset together.
                prefsEditor.apply();

            }
        }

        /**
         * Saves locally first, then writes a UserProfile map to
         * user_contribution/language/user_collection/{uid}/favourite_collection/{documentId}. With
         * no user id only the local row is written.
         */
        private void addFavourite() {
            new DataManager(true).insertFavourite(((LanguageWord) items.get(position)).getEntityName(),
                    ((LanguageWord) items.get(position)).getRendering(), "NoImage", "ld_word", ldWordLabel, "language_view", 0);
            String uid = getUserId(auth, user);
            if (uid != null) {
                if (db == null) db = FirebaseFirestore.getInstance();
                // The key prefixes the document id. Example: entity name apple gives document
                // ld_word_apple, so adding the same word again overwrites that one document.
                String key = "ld_word".toLowerCase();
                String documentId = key + "_" + ((LanguageWord) items.get(position)).getEntityName();
                String uidText = uid;
                // The rendering is stored in lower case; the remaining fields are fixed values for
                // this adapter.
                UserProfile userProfileEntity = new UserProfile(
                        ((LanguageWord) items.get(position)).getEntityName(),
                        ((LanguageWord) items.get(position)).getRendering().toLowerCase(),
                        key,
                        "NoImage",
                        "220",
                        "Russia");
                Map userProfileMap = userProfileEntity.toMap();
                // Passing the activity ties each listener to it, so the listener is removed when
                // the activity stops.
                db.collection("user_contribution").document(category)
                        .collection("user_collection").document(uidText)
                        .collection("favourite_collection").document(documentId)
                        .set(userProfileMap)
                        .addOnCompleteListener(activity, new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                // The local row is marked synced only after the remote write
                                // succeeds; on failure it stays unsynced and a warning is logged.
                                if (task.isSuccessful()) {
                                    favIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_red));
                                    new DataManager(true).markFavouriteSynced(((LanguageWord) items.get(position)).getEntityName(), "ld_word");
                                    Log.d("Firestore", "Added in edubank");
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.w("FireStore", "Error adding in eduBank", e);
                            }
                        });
            }
        }

        /**
         * Deletes the document at the same path that addFavourite writes; with no user id nothing
         * is sent.
         */
        private void removeFavourite() {
            String uid = getUserId(auth, user);
            if (uid != null) {
                if (db == null) db = FirebaseFirestore.getInstance();
                String key = "ld_word".toLowerCase();
                String documentId = key + "_" + ((LanguageWord) items.get(position)).getEntityName();
                db.collection("user_contribution").document(category)
                        .collection("user_collection").document(uid)
                        .collection("favourite_collection").document(documentId)
                        .delete()
                        .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Sets the grey icon again once the delete is confirmed.
                                favIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_grsy));
                                Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.w("Firestore", "Error deleting document", e);
                            }
                        });
            }
        }
    }

    /**
     * Prefers the user captured by the listener, then the currently signed-in user, and returns
     * null when nobody is signed in.
     */
    private String getUserId(FirebaseAuth auth, FirebaseUser user) {
        if (user == null) {
            if (auth.getCurrentUser() != null) {
                return auth.getCurrentUser().getUid();
            } else return null;
        } else {
            return user.getUid();
        }
    }

    /**
     * Shows the locked-word dialog with the localized title, message and button texts in the
     * language font. The positive button opens PremiumActivity for a result under request code
     * 750, which comes back to the host activity.
     */
    private void showPremiumDialog() {
        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(lockedText);
        title.setTextSize(20);
        title.setTypeface(typeface, Typeface.BOLD);

        // The buttons are looked up after show(), because the dialog creates its views then;
        // setTransformationMethod(null) keeps the localized button texts from being shown in all
        // capitals.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setMessage(unlockMessage)
                .setPositiveButton(beProText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, PremiumActivity.class);
                        activity.startActivityForResult(intent, 750);
                    }
                })
                .setNegativeButton(watchAdText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        ((Button) alertDialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button) alertDialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
        // Calling show again on a dialog that is already showing has no further effect; the button
        // and message views, which exist by now, then get the language font.
        alertDialog.show();

        ((TextView) alertDialog.getWindow().findViewById(android.R.id.button1)).setTypeface(typeface);
        ((TextView) alertDialog.getWindow().findViewById(android.R.id.button2)).setTypeface(typeface);
        ((TextView) alertDialog.getWindow().findViewById(android.R.id.message)).setTypeface(typeface);
    }

    // starts the anonymous login and closes the login dialog
    private void dismissAfterLogin(Intent launchActivityIntent, boolean isSignInActionLoader, boolean isFavBehaviour, Dialog dialog, View button) {
        // Sign-in starts before the dialog closes; its result arrives later through the completion
        // listener.
        loginAnonymously(launchActivityIntent, isSignInActionLoader, isFavBehaviour);
        dialog.dismiss();
    }

    /**
     * Used by the Later button: closes the dialog without signing in.
     */
    private static void dismissDialog(Dialog dialog, View button) {
        dialog.dismiss();
    }

    /**
     * Signs in anonymously only when the network check passes; on success the host activity runs
     * its post-login work.
     */
    private void loginAnonymously(Intent launchActivityIntent, boolean isSignInActionLoader, boolean isFavBehaviour) {
        Boolean isInternetConnected = AppUtils.checkNetworkToast(activity, Boolean.TRUE, null);
        if (isInternetConnected) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(activity, new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                System.out.println("AnonymousLogin succeded-- Uid: " + ((AuthResult) task.getResult()).getUser().getUid());
                                ((NavDrawerActivity) activity).postFireBaseLoginWorkRecipe2(true, true);
                            }
                        }
                    });
        }
    }

    // opens the sign-in screen and closes the login dialog
    private void consentAndDismiss(Intent launchActivityIntent, boolean isSignInActionLoader, boolean isFavBehaviour, Dialog dialog, View button) {
        // Opens the sign-in screen before the dialog closes.
        showConsentActivity(launchActivityIntent, isSignInActionLoader, isFavBehaviour);
        dialog.dismiss();
    }

    // starts the sign-in screen
    private void showConsentActivity(Intent launchActivityIntent, boolean isSignInActionLoader, boolean isFavBehaviour) {
        // When the network check fails, no sign-in screen opens.
        Boolean isInternetConnected = AppUtils.checkNetworkToast(activity, Boolean.TRUE, null);
        if (isInternetConnected) {
            // Email is the only sign-in provider offered.
            List<AuthUI.IdpConfig> selectedProviders = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build());
            try {
                Intent signInIntent = AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(selectedProviders)
                        .setTosAndPrivacyPolicyUrls("http://www.app-vendor.example/terms.php", "http://www.app-vendor.example/privacy.php")
                        .setLogo(R.drawable.logo)
                        .setTheme(R.style.AppTheme)
                        .build();
                // The result comes back to the host activity's onActivityResult under request code
                // 990.
                activity.startActivityForResult(signInIntent, 990);
            } catch (Exception e) {
                // A failure while building or starting the intent is only printed, and no sign-in
                // screen appears.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when a user is already signed in. With isIntentActionLoader, the custom
     * three-button dialog is shown; otherwise the sign-in screen opens directly. A null alertMsg
     * or laterBtnText falls back to a string resource.
     */
    private void showLoginDialog(Intent launchActivityIntent, boolean isIntentActionLoader, String alertMsg, String laterBtnText, boolean isSignInActionLoader, boolean isFavBehaviour) {

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (isIntentActionLoader) {
                // The theme wrapper gives the dialog the parent-width style.
                final Dialog dialog = new Dialog(new ContextThemeWrapper(activity, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);
                TextView loginTitle = dialog.findViewById(R.id.login_title);
                loginTitle.setText(R.string.user_login_text);
                TextView loginMsg = dialog.findViewById(R.id.login_msg);
                String msgToShow = alertMsg != null ? alertMsg : activity.getResources().getString(R.string.edubank_login_advantage_alert);
                loginMsg.setText(msgToShow);
                LinearLayout loginEmailButton = dialog.findViewById(R.id.ll_login_email);
                TextView loginEmailTxtView = dialog.findViewById(R.id.login_email);
                loginEmailTxtView.setText(R.string.sign_in);
                LinearLayout loginGuestButton = dialog.findViewById(R.id.ll_login_guest);
                TextView loginGuestTxtView = dialog.findViewById(R.id.login_guest);
                loginGuestTxtView.setText(R.string.sign_in_guest_login_text);
                LinearLayout laterButton = dialog.findViewById(R.id.ll_later);
                TextView laterTxtView = dialog.findViewById(R.id.login_later);
                String laterBtnTxtToShow = laterBtnText != null ? laterBtnText : activity.getResources().getString(R.string.later);
                laterTxtView.setText(laterBtnTxtToShow);

                // Each of the three buttons closes the dialog; email and guest also start their
                // own sign-in path.
                loginEmailButton.setOnClickListener(view -> {
                    consentAndDismiss(launchActivityIntent, isSignInActionLoader, isFavBehaviour, dialog, view);
                });
                loginGuestButton.setOnClickListener(view -> {
                    dismissAfterLogin(launchActivityIntent, isSignInActionLoader, isFavBehaviour, dialog, view);
                });
                laterButton.setOnClickListener(view -> {
                    dismissDialog(dialog, view);
                });

                // Not cancelable, so Back and taps outside cannot close it; the user must choose
                // one of the three buttons.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                showConsentActivity(null, isSignInActionLoader, isFavBehaviour);
            }
        }
    }

}

/*
 * Collects one word contribution and sends it on: a word, an optional category picked from a
 * drop-down, a phonetic spelling, an optional photo from the camera or gallery, and an optional
 * microphone recording. onActivityCreated loads localized labels, wires every view and fills a
 * ContributionData record, and a non-blank word enables the contribute button. Pressing the button
 * stops any running recording, then submits at once if a Firebase user is signed in, or else
 * offers a login dialog whose email or anonymous sign-in path ends in submitContribution.
 * submitContribution copies the form into the record and hands it to
 * SaveContributionToFirebaseService, while uploadPhoto and uploadAudioFile push the media to
 * storage under names built from the user id, fileCounter and the timestamp taken when the screen
 * opened. Recording state is kept in static fields of ContributionActivity, which the host
 * activity can also read.
 */
package app.contribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.russia.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.media.AnalyticsTracker;
import analytics.AnalyticsTrackerImpl;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import config.AppConfig;
import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.AppCollectionInfo;
import app.model.ContributionData;
import model.UserProfile;

import app.callback.ImageBytesCallback;
import callback.UploadCallback;

import app.media.BitmapUtils;
import app.media.FilePathUtils;

/*
 * Language contribution screen
 */
public class ContributeLanguageFragment extends Fragment {

    //Global variables
    private SharedPreferences prefs;
    /**
     * Editor on the "myPref" preferences; it stores the signed-in user's email and uid, the login
     * flag and the permission-denial counters, each committed with apply().
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Taken once in onActivityCreated and reused for the local audio file name, fileKey,
     * buildFileName and the service hand-off, so every name produced by one visit to the screen
     * shares this value.
     */
    private long timestamp;
    private EditText recipeNameInput;
    private ProgressBar progressBar;
    /**
     * Remote audio key in the form userId_fileCounter_timestamp, for example "abc_0_12345";
     * uploadAudioFile rebuilds it just before uploading.
     */
    private String fileKey;
    /**
     * Local folder for recordings, AppConstants.BASE_PATH followed by "contribute/";
     * onActivityCreated creates it before any recording can be written there.
     */
    private String contributeDir;
    /**
     * Uid of the Firebase user, or null when nobody is signed in; string concatenation then puts
     * the text "null" into file names, which is why the upload methods read it again just before
     * building names.
     */
    private String userId;
    /**
     * Middle part of every generated file name; nothing in this class changes it, so the names
     * carry 0 in that position.
     */
    private int fileCounter = 0;
    /**
     * Read from the "tableName" fragment argument; it becomes the record's table name and default
     * category and is passed back when the activity returns to the language view.
     */
    String tableName;
    private TextView categoryView;
    private TextView phoneticView;
    private TextView audioView;
    private TextView recordAudioView;
    private TextView playAudioView;
    private LinearLayout playAudioButton;
    private LinearLayout recordAudioButton;
    private ImageView recordAudioButtonImage;
    private ImageView contributeImage;
    private ImageView playAudioImage;
    /**
     * Content uri of a gallery pick, or null after a camera capture; uploadPhoto uses it to choose
     * between re-encoding the picked image and uploading the cached camera file.
     */
    private Uri mediaUri;
    private Button contributeButton;
    private EditText phoneticInput;
    private AutoCompleteTextView categoryInput;
    /**
     * Empty until a photo is chosen; after a camera capture it points at a temporary JPEG in the
     * cache directory, after a gallery pick at the path resolved from the uri.
     */
    private String photoPath = "";
    /**
     * Local recording file; computed in onActivityCreated and recomputed at each recording start
     * from the current userId, so signing in between visits can change the name.
     */
    private String audioPath;
    /**
     * Thumbnail returned in the camera result's "data" extra; cleared for gallery picks so
     * saveCompressedImage decodes from the path instead.
     */
    private Bitmap photoBitmap;
    /**
     * Non-null while a playback is running; it is released and set back to null when playback is
     * stopped, completes or fails to prepare.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Formats the capture time into camera temp file prefixes such as "IMG_20240101_120000_" style
     * names built in onActivityResult.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Value of the "base_lang_selected" preference, used only to pick a typeface for the labels
     * and inputs.
     */
    private String baseLang;
    /**
     * Stays null unless the base language matches one of the listed languages; setTypeface(null)
     * then leaves the views on the default font.
     */
    private Typeface typeface;
    /**
     * This label and the strings below are filled once in onActivityCreated from the localized
     * message map, each with an English fallback when its key is missing.
     */
    private String playLabel;
    private String recordLabel;
    private String stopLabel;
    private String okLabel;
    private String cancelLabel;
    private String laterLabel;
    private String categoryHint;
    private String enterWordHint;
    private String enterPhoneticHint;
    private String enterNameHint;
    private String recordPermissionMsg;
    private String audioPermissionMsg;
    private String permissionDeniedMsg;
    private String processingMsg;
    private String addPhotoMsg;
    private String takePhotoMsg;
    private String chooseFromLibraryMsg ;
    private String loadingMsg;
    private String hangOnMsg;
    private String tryNowMsg ;
    private String categoryText ;
    private String phoneticText ;
    private String audioText ;
    private String contributeText;
    private String internetRequiredMsg ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all view lookups happen later in onActivityCreated through
        // getView(), which needs this view to exist.
        return inflater.inflate(R.layout.fragment_contribute_language, container, false);
    }

    //Constants
    private final int maxImageSize = 320;
    private final int resultOk = Activity.RESULT_OK;
    private final int permissionRequestCode = 101;

    //FirebaseAuth
    private boolean loginPending = false;

    //FireStore
    private String userContributionCollection;
    /**
     * Set to "user_detail" in onActivityCreated; it is the root collection of the Firestore
     * documents written after an email sign-in.
     */
    private String userDetailCollection;
    /**
     * The contribution record built up across the screen: table, date, app fields, word, category,
     * phonetic and media names, finally passed to the save service.
     */
    private ContributionData tracker;

    //Map
    ArrayList categoryNames = new ArrayList();
    final ArrayList itemList = new ArrayList();
    final ArrayList itemNames = new ArrayList();
    /**
     * Message keys requested from DataManager in onActivityCreated; each one is later looked up in
     * messages with an English fallback.
     */
    private ArrayList messageKeys = new ArrayList();
    /**
     * Map from message key to localized text returned by DataManager; a key may be absent or map
     * to null, both of which select the fallback text.
     */
    private HashMap messages = new HashMap();

    public List entries;
    public List entryNames;

    /**
     * Instantiates a new instance of this fragment
     */
    public ContributeLanguageFragment() {
        // The FirebaseAuth instance and current user are captured at construction; currentUser may
        // be null here and is filled in later by getUserId or after sign-in.
        super();
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
    }


    /*
     * Scales the bitmap to the given height and width
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        // Scales the whole source bitmap with a Matrix whose factors are target over source per
        // axis, so aspect ratio is kept only if the caller passes matching sizes; note the
        // height-then-width parameter order, for example a 640x480 bitmap with newHeight 240 and
        // newWidth 320 scales by 0.5 on both axes.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * A callback method invoked by the system once the fragment's parent activity <br/>
     * has finished its initialization.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the host activity and this fragment's view exist, which is what makes the
        // getActivity() and getView() calls below usable.
        super.onActivityCreated(savedInstanceState);
        callback = new AnalyticsTrackerImpl();
        // Cleared on every creation so onResume only redirects after something sets it again.
        pendingRedirect = false;

        categoryNames.add("places");
        categoryNames.add("food");
        categoryNames.add("movie");
        categoryNames.add("animal");
        categoryNames.add("flora");
        categoryNames.add("language");
        categoryNames.add("people");
        categoryNames.add("route");

        userContributionCollection = "user_contribution";
        userDetailCollection = "user_detail";

        messageKeys.add("msg_contribute_lang");
        messageKeys.add("msg_category_lang");
        messageKeys.add("msg_phonetic_lang");
        messageKeys.add("msg_audio_lang");
        messageKeys.add("msg_record_lang");
        messageKeys.add("msg_play_lang");
        messageKeys.add("msg_stop_lang");
        messageKeys.add("msg_recordingstarted_lang");
        messageKeys.add("msg_audiorecordedsuccessfully_lang");
        messageKeys.add("msg_ok_lang");
        messageKeys.add("msg_audiopermission_lang");
        messageKeys.add("msg_recordpermission_lang");
        messageKeys.add("msg_entercategory_lang");
        messageKeys.add("msg_enterphonetic_lang");
        messageKeys.add("msg_enterword_lang");
        messageKeys.add("msg_entername_lang");
        messageKeys.add("msg_permissiondenied_lang");
        messageKeys.add("msg_processing_lang");
        messageKeys.add("msg_addphoto_lang");
        messageKeys.add("msg_takephoto_lang");
        messageKeys.add("msg_choosefromlibrary_lang");
        messageKeys.add("msg_loading_lang");
        messageKeys.add("msg_hangon_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_trynow_lang");
        messageKeys.add("msg_internetturnonsubmit_lang");
        messageKeys.add("msg_cancel_lang");

        // Localized texts are fetched in one call for all keys, and every label below is resolved
        // from the returned map.
        DataManager dataManager = new DataManager(true);
        messages = dataManager.getLocalizedMessages(messageKeys);

        // The same "myPref" file is read again in the contribute click handler before submitting.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        timestamp = System.currentTimeMillis();
        // May return null here when nobody is signed in yet; the upload and naming methods call
        // getUserId again to pick up a later sign-in.
        userId = getUserId();

        tracker = new ContributionData();
        // The progress bar starts hidden; the submit failure path also hides it.
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        baseLang = prefs.getString("base_lang_selected", null);

        // Languages not listed here, and a missing preference, leave typeface null so the default
        // font is used.
        if (baseLang != null) {
            if (baseLang.equalsIgnoreCase("punjabi")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bulara_5.ttf");
            } else if (baseLang.equalsIgnoreCase("gujarati") || baseLang.equalsIgnoreCase("telugu") || baseLang.equalsIgnoreCase("malayalam") || baseLang.equalsIgnoreCase("tamil")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shruti.ttf");
            }
        }

        // containsValue(get(key)) holds whenever get(key) is non-null, so each of these checks
        // reduces to using the localized text when the key maps to a non-null value and the
        // English fallback otherwise.
        if (messages.containsValue(messages.get("msg_ok_lang")) && messages.get("msg_ok_lang") != null) {
            okLabel = (String) messages.get("msg_ok_lang");
        } else {
            okLabel = "Ok";
        }

        if (messages.containsValue(messages.get("msg_category_lang")) && messages.get("msg_category_lang") != null) {
            categoryText = (String) messages.get("msg_category_lang");
        } else {
            categoryText = "Category";
        }

        if (messages.containsValue(messages.get("msg_phonetic_lang")) && messages.get("msg_phonetic_lang") != null) {
            phoneticText = (String) messages.get("msg_phonetic_lang");
        } else {
            phoneticText = "Phonetic";
        }

        if (messages.containsValue(messages.get("msg_audio_lang")) && messages.get("msg_audio_lang") != null) {
            audioText = (String) messages.get("msg_audio_lang");
        } else {
            audioText = "Audio";
        }

        if (messages.containsValue(messages.get("msg_contribute_lang")) && messages.get("msg_contribute_lang") != null) {
            contributeText = (String) messages.get("msg_contribute_lang");
        } else {
            // Unlike the other labels, the contribute text falls back to a string resource rather
            // than an inline English literal.
            contributeText = getResources().getString(R.string.contribute_button_text);
        }

        if (messages.containsValue(messages.get("msg_play_lang")) && messages.get("msg_play_lang") != null) {
            playLabel = (String) messages.get("msg_play_lang");
        } else {
            playLabel = "Play";
        }

        if (messages.containsValue(messages.get("msg_record_lang")) && messages.get("msg_record_lang") != null) {
            recordLabel = (String) messages.get("msg_record_lang");
        } else {
            recordLabel = "Record";
        }

        if (messages.containsValue(messages.get("msg_stop_lang")) && messages.get("msg_stop_lang") != null) {
            stopLabel = (String) messages.get("msg_stop_lang");
        } else {
            stopLabel = "Stop";
        }

        if (messages.containsValue(messages.get("msg_audiopermission_lang")) && messages.get("msg_audiopermission_lang") != null) {
            audioPermissionMsg = (String) messages.get("msg_audiopermission_lang");
        } else {
            audioPermissionMsg = "Audio Permission";
        }

        if (messages.containsValue(messages.get("msg_recordpermission_lang")) && messages.get("msg_recordpermission_lang") != null) {
            recordPermissionMsg = (String) messages.get("msg_recordpermission_lang");
        } else {
            recordPermissionMsg = "The app needs to access record permission to record audio.";
        }

        if (messages.containsValue(messages.get("msg_entercategory_lang")) && messages.get("msg_entercategory_lang") != null) {
            categoryHint = (String) messages.get("msg_entercategory_lang");
        } else {
            categoryHint = "Enter Category";
        }

        if (messages.containsValue(messages.get("msg_enterphonetic_lang")) && messages.get("msg_enterphonetic_lang") != null) {
            enterPhoneticHint = (String) messages.get("msg_enterphonetic_lang");
        } else {
            enterPhoneticHint = "Enter Phonetic";
        }

        if (messages.containsValue(messages.get("msg_enterword_lang")) && messages.get("msg_enterword_lang") != null) {
            enterWordHint = (String) messages.get("msg_enterword_lang");
        } else {
            enterWordHint = "Enter Word";
        }

        if (messages.containsValue(messages.get("msg_entername_lang")) && messages.get("msg_entername_lang") != null) {
            enterNameHint = (String) messages.get("msg_entername_lang");
        } else {
            enterNameHint = "Enter Name First!";
        }

        if (messages.containsValue(messages.get("msg_permissiondenied_lang")) && messages.get("msg_permissiondenied_lang") != null) {
            permissionDeniedMsg = (String) messages.get("msg_permissiondenied_lang");
        } else {
            permissionDeniedMsg = "Permission denied, you cannot access device storage.";
        }

        if (messages.containsValue(messages.get("msg_processing_lang")) && messages.get("msg_processing_lang") != null) {
            processingMsg = (String) messages.get("msg_processing_lang");
        } else {
            processingMsg = "Processing";
        }

        if (messages.containsValue(messages.get("msg_addphoto_lang")) && messages.get("msg_addphoto_lang") != null) {
            addPhotoMsg = (String) messages.get("msg_addphoto_lang");
        } else {
            addPhotoMsg = "Add Photo!";
        }

        if (messages.containsValue(messages.get("msg_takephoto_lang")) && messages.get("msg_takephoto_lang") != null) {
            takePhotoMsg = (String) messages.get("msg_takephoto_lang");
        } else {
            takePhotoMsg = "Take Photo";
        }

        if (messages.containsValue(messages.get("msg_choosefromlibrary_lang")) && messages.get("msg_choosefromlibrary_lang") != null) {
            chooseFromLibraryMsg = (String) messages.get("msg_choosefromlibrary_lang");
        } else {
            chooseFromLibraryMsg = "Choose from Library";
        }

        if (messages.containsValue(messages.get("msg_cancel_lang")) && messages.get("msg_cancel_lang") != null) {
            cancelLabel = (String) messages.get("msg_cancel_lang");
        } else {
            cancelLabel = "Cancel";
        }

        if (messages.containsValue(messages.get("msg_loading_lang")) && messages.get("msg_loading_lang") != null) {
            loadingMsg = (String) messages.get("msg_loading_lang");
        } else {
            loadingMsg = "Loading Data, please Wait..";
        }

        if (messages.containsValue(messages.get("msg_hangon_lang")) && messages.get("msg_hangon_lang") != null) {
            hangOnMsg = (String) messages.get("msg_hangon_lang");
        } else {
            hangOnMsg = "Hang On!";
        }

        if (messages.containsValue(messages.get("msg_later_lang")) && messages.get("msg_later_lang") != null) {
            laterLabel = (String) messages.get("msg_later_lang");
        } else {
            laterLabel = "Later";
        }

        if (messages.containsValue(messages.get("msg_trynow_lang")) && messages.get("msg_trynow_lang") != null) {
            tryNowMsg = (String) messages.get("msg_trynow_lang");
        } else {
            tryNowMsg = "Try Now";
        }

        if (messages.containsValue(messages.get("msg_internetturnonsubmit_lang")) && messages.get("msg_internetturnonsubmit_lang") != null) {
            internetRequiredMsg = (String) messages.get("msg_internetturnonsubmit_lang");
        } else {
            internetRequiredMsg = "Turn on your internet to submit it now or it will be sent automatically when you have internet access!";
        }

        // Every widget is looked up from the inflated view; a layout without one of these ids
        // would make the following setters throw.
        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);
        recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
        categoryView = (TextView) getView().findViewById(R.id.tv_category);
        phoneticView = (TextView) getView().findViewById(R.id.tv_phonetic);
        audioView = (TextView) getView().findViewById(R.id.tv_audio);
        recordAudioButton = (LinearLayout) getView().findViewById(R.id.recordAudio);
        recordAudioButton.setEnabled(true);
        recordAudioButton.setClickable(true);

        playAudioButton = (LinearLayout) getView().findViewById(R.id.playAudio);
        recordAudioButtonImage = (ImageView) getView().findViewById(R.id.recordaudioImage);
        recordAudioView = (TextView) getView().findViewById(R.id.recordAudioText);
        playAudioImage = (ImageView) getView().findViewById(R.id.playaudioImage);
        playAudioView = (TextView) getView().findViewById(R.id.playaudioText);
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        phoneticInput = (EditText) getView().findViewById(R.id.phoneticEditText);
        categoryInput = (AutoCompleteTextView) getView().findViewById(R.id.catEdittext);

        categoryView.setTypeface(typeface);
        categoryView.setText(categoryText);
        phoneticView.setTypeface(typeface);
        phoneticView.setText(phoneticText);
        audioView.setTypeface(typeface);
        audioView.setText(audioText);
        contributeButton.setTypeface(typeface);
        contributeButton.setText(contributeText);
        // For example userId "abc" and timestamp 12345 give "abc_0_12345"; with no signed-in user
        // it reads "null_0_12345".
        fileKey = userId + "_" + fileCounter + "_" + timestamp;
        contributeDir = AppConstants.BASE_PATH + "contribute/";
        // The local recording name joins folder, "ldAudio", user id and timestamp, for example
        // contributeDir + "ldAudioabc12345.mpeg".
        audioPath = contributeDir + "ldAudio" + userId + timestamp + ".mpeg";
        // The folder must exist before MediaRecorder.setOutputFile can write into it; mkdirs does
        // nothing when it already exists.
        new File(contributeDir).mkdirs();
        recordAudioButton.setEnabled(true);
        playAudioView.setTypeface(typeface);
        playAudioView.setText(playLabel);
        playAudioImage.setImageResource(R.drawable.ic_audio_play);
        // Playback stays disabled until a recording has been stopped, because only then does the
        // file at audioPath hold audio.
        playAudioButton.setEnabled(false);
        recordAudioButtonImage.setImageResource(R.drawable.ic_audio_record);
        recordAudioView.setTypeface(typeface);
        recordAudioView.setText(recordLabel);

        // The fragment needs a "tableName" argument; without arguments getArguments() returns null
        // and this call throws.
        tableName = getArguments().getString("tableName");
        // Records the local time the screen opened, formatted as year-month-day
        // hours:minutes:seconds.
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        tracker.setTableName(tableName);
        tracker.setDateTime(currentDateTime);
        tracker.setAppName("Russia");
        tracker.setAppId("220");

        // The app name goes into the pro field or the free field depending on the build flag,
        // never both.
        if (AppConfig.isProVersion) {
            tracker.setProAppName("Russia");
        } else {
            tracker.setFreeAppName("Russia");
        }

        // The table name doubles as the default category; saveInputs overwrites it only when the
        // user typed a category.
        tracker.setCategory(tableName);
        recordAudioButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // With microphone permission granted, a click starts or stops a
                            // recording with a toast; otherwise the activity is told a permission
                            // request is pending and the permission is requested with code 6,
                            // which onRequestPermissionsResult turns into a recording start once
                            // granted.
                            if (app.media.AppUtils.hasAudioPermission(getContext())) {
                                toggleAudioRecording(true);
                            } else {
                                ((ContributionActivity) getActivity()).setPendingPermissionType(3);
                                app.media.AppUtils.requestAudioPermission(getActivity(), 6);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        playAudioButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks act as a toggle: a running playback is stopped, otherwise a new
                        // player is prepared for the recorded file and started.
                        if (audioPath != null && !audioPath.equalsIgnoreCase("")) {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                try {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    // Recording is enabled again once playback ends, so a new take
                                    // cannot overwrite the file while it is being played.
                                    recordAudioButton.setEnabled(true);
                                    playAudioView.setText(playLabel);
                                    playAudioImage.setImageResource(R.drawable.ic_audio_play);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A fresh player is created for each playback and released
                                // afterwards, so no player outlives one run of the file.
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(audioPath);
                                    mediaPlayer.setOnCompletionListener(
                                            new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    // The listener's parameter shadows the field, so the
                                                    // field is cleared through
                                                    // ContributeLanguageFragment.this after releasing
                                                    // the player.
                                                    mediaPlayer.release();
                                                    ContributeLanguageFragment.this.mediaPlayer = null;
                                                    recordAudioButton.setEnabled(true);
                                                    playAudioView.setText(playLabel);
                                                    playAudioImage.setImageResource(R.drawable.ic_audio_play);
                                                }
                                            });
                                    mediaPlayer.prepare();
                                } catch (IOException e) {
                                    // If the file cannot be opened or prepared, the controls go
                                    // back to their idle state and the method returns before
                                    // start() is reached.
                                    e.printStackTrace();
                                    recordAudioButton.setEnabled(true);
                                    playAudioView.setText(playLabel);
                                    playAudioImage.setImageResource(R.drawable.ic_audio_play);
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    return;
                                }
                                mediaPlayer.start();
                                // While playing, recording is disabled and the play control shows
                                // the stop label and pause icon until it is stopped or completes.
                                recordAudioButton.setEnabled(false);
                                playAudioView.setText(stopLabel);
                                playAudioImage.setImageResource(R.drawable.ic_audio_pause);
                            }
                        }
                    }
                });

        categoryInput.setTextColor(getContext().getResources().getColor(
                R.color.text_color_black_white));
        categoryInput.setTypeface(typeface);
        categoryInput.setHint(categoryHint);
        recipeNameInput.setTypeface(typeface);
        recipeNameInput.setHint(enterWordHint);
        phoneticInput.setTypeface(typeface);
        phoneticInput.setHint(enterPhoneticHint);

        // Suggestions are the values of the "ld_word_category" column for the selected base
        // language, with "english" used when none is stored.
        List itemCategory = DataManager.getInstance().getColumnValues("ld_word_category", prefs.getString("base_lang_selected", "english"));
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.one_item_ingredient_add, R.id.text1, itemCategory.toArray());
        categoryInput.setAdapter(adapter);
        categoryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                // The 50 ms post moves the show or dismiss out of the focus callback and into a
                // later pass of the main loop, showing the list on gaining focus and hiding it on
                // losing focus.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (b) {
                            categoryInput.showDropDown();
                        } else {
                            categoryInput.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });
        // Contributing starts disabled and greyed out until the word field holds non-blank text.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(
                R.color.color_contribute_disable));

        recipeNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty; a non-blank word enables the button,
                // marks unsaved input on the activity and stores the trimmed word in the record.
                if (recipeNameInput.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext()
                            .getResources()
                            .getColor(R.color.text_color_black_white));
                    ContributionActivity.hasUnsavedInput = true;
                    tracker.setWord(recipeNameInput.getText().toString().trim());
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext()
                            .getResources()
                            .getColor(R.color.color_contribute_disable));
                    ContributionActivity.hasUnsavedInput = false;
                }
            }
        });

        contributeButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons are disabled first so a second tap cannot start a parallel
                        // submission; each branch that does not go on to submit or sign in enables
                        // them again.
                        contributeButton.setEnabled(false);
                        recordAudioButton.setEnabled(false);
                        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                        // A recording still running is stopped without a toast so the audio file
                        // is finished and audioRecorded is true before the record is built.
                        if (ContributionActivity.isRecording) {
                            toggleAudioRecording(false);
                        }
                        // A signed-in user submits directly; otherwise, if the network check
                        // passes, the login dialog is shown, and when it fails the buttons are
                        // simply enabled again.
                        if (firebaseAuth.getCurrentUser() != null) {
                            submitContribution();
                        } else if (AppUtils.checkNetworkToast(getContext(), true, null)) {
                            showLoginDialog();
                        } else {
                            contributeButton.setEnabled(true);
                            recordAudioButton.setEnabled(true);
                        }
                    }
                });

        contributeImage.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The photo picker is always opened in photo mode from this screen.
                        showMediaPicker(true);
                    }
                });

        entryNames = new ArrayList();
        entries = new ArrayList();
    }


    /**
     * When set, the next onResume clears it and returns the activity to the language view.
     */
    private boolean pendingRedirect;
    /**
     * Analytics tracker created in onActivityCreated.
     */
    public AnalyticsTracker callback = null;
    FirebaseAuth firebaseAuth;
    FirebaseUser currentUser;
    /**
     * False from the start of a recording until it is stopped, then true; its value at submit time
     * is handed to the sync callback.
     */
    boolean audioRecorded;

    private void readImageBytes(Uri uri, final ImageBytesCallback callback) {
        // Opens the uri through the content resolver, decodes it to a bitmap, re-encodes it as
        // JPEG at quality 50 and passes the bytes to the callback on the calling thread.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bmp = null;

        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            // An unreadable uri only logs here; bmp stays null and the check below reports the
            // failure.
            e.printStackTrace();
        }

        // An image that can no longer be opened or decoded fails as an upload does.
        if (bmp == null) {
            AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 50 keeps the uploaded image small; the callback receives only the compressed
        // bytes, not the bitmap.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        callback.onBytesReady(byteArray);
    }

    private File getCacheDirectory() {
        // Chooses the external cache when external storage is mounted read/write, otherwise the
        // internal cache, and creates the directory if it is missing.
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            storageDir = getContext().getCacheDir();
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        //create cache dir if it does not exist
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs();
        }

        return storageDir;
    }

    private String getRealPathFromUri(Uri contentUri, Activity activity) {
        // Queries the MediaStore DATA column for the uri and returns the value from the first row
        // as a file path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void scanMediaFile() {
        // Broadcasts a media scan request for the photo file so the system media index can pick it
        // up.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File contentFile = new File(photoPath);
        Uri contentUri = Uri.fromFile(contentFile);
        scanIntent.setData(contentUri);
        getContext().sendBroadcast(scanIntent);
    }

    private void loadPreviewImage() {
        // Decodes twice: first only the bounds, then the pixels with a power-of-two sample size;
        // for a 1600x1200 photo in a 200x150 view, min(1600/200, 1200/150) is 8, so about 200x150
        // pixels are decoded and then scaled to a 100x100 preview.
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        int scaleFactor = 1;
        // The sample size stays 1 when the view has not been laid out and reports zero width and
        // height.
        if (targetW > 0 || targetH > 0) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

        File imgFile = new File(photoPath);
        // The preview is replaced only if the file exists; clearing the resource first drops the
        // previous image before the new bitmap is set.
        if (imgFile.exists()) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                contributeImage.setImageBitmap(scaleBitmap(bitmap, 100, 100));
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleAudioRecording(boolean showToastMessage) {
        // Toggles on the static ContributionActivity.isRecording flag, so the activity sees the
        // same state; showToastMessage is false when submitting stops the recording.
        String msgToDisplay;
        if (!ContributionActivity.isRecording) {
            audioRecorded = false;
            // The flag is raised before prepare so a failure below can reset it and leave the next
            // click starting afresh.
            ContributionActivity.isRecording = true;
            try {
                // The path is rebuilt from the current userId, so a recording made after sign-in
                // carries the real uid in its name.
                audioPath = contributeDir + "ldAudio" + userId + timestamp + ".mpeg";
                ContributionActivity.audioRecorder = new MediaRecorder();
                ContributionActivity.audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // Records from the microphone as AAC in an ADTS stream, written to audioPath,
                // which a later take at the same path overwrites.
                ContributionActivity.audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                ContributionActivity.audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                ContributionActivity.audioRecorder.setOutputFile(audioPath);
                ContributionActivity.audioRecorder.prepare();
                ContributionActivity.audioRecorder.start();
                recordAudioButtonImage.setImageResource(R.drawable.ic_audio_stop_record);
                recordAudioView.setText(stopLabel);
                // Playback is disabled while recording so the file being written cannot be opened
                // by the player.
                playAudioButton.setEnabled(false);
                if (messages.containsValue(messages.get("msg_recordingstarted_lang")) && messages.get("msg_recordingstarted_lang") != null) {
                    msgToDisplay = (String) messages.get("msg_recordingstarted_lang");
                } else {
                    msgToDisplay = "Recording started";
                }
                if(showToastMessage) {
                    AppUtils.showToastWithDuration(getActivity(), msgToDisplay, Toast.LENGTH_SHORT);
                }
            } catch (IllegalStateException | IOException e) {
                // If preparing or starting fails, the flag is cleared and the recorder is released
                // and dropped, leaving the buttons in their idle state.
                e.printStackTrace();
                ContributionActivity.isRecording = false;
                ContributionActivity.audioRecorder.release();
                ContributionActivity.audioRecorder = null;
            }
        } else {
            // Stopping finalizes the file, marks it as recorded, restores the record control and
            // enables playback of the new take.
            audioRecorded = true;
            ContributionActivity.isRecording = false;
            ContributionActivity.audioRecorder.stop();
            ContributionActivity.audioRecorder.release();
            ContributionActivity.audioRecorder = null;
            recordAudioButtonImage.setImageResource(R.drawable.ic_audio_record);
            recordAudioView.setText(recordLabel);
            playAudioButton.setEnabled(true);
            if (messages.containsValue(messages.get("msg_audiorecordedsuccessfully_lang")) && messages.get("msg_audiorecordedsuccessfully_lang") != null) {
                msgToDisplay = (String) messages.get("msg_audiorecordedsuccessfully_lang");
            } else {
                msgToDisplay = "Audio recorded successfully";
            }
            if(showToastMessage) {
                AppUtils.showToastWithDuration(getActivity(), msgToDisplay, Toast.LENGTH_SHORT);
            }
        }
    }

    private void saveInputs() {
        // Only non-empty category and phonetic values are written; for example a blank category
        // leaves the table name set in onActivityCreated as the category.
        try {
            String category = String.valueOf(categoryInput.getText());
            String phonetics = String.valueOf(phoneticInput.getText());
            if (!category.equalsIgnoreCase("")) {
                tracker.setCategory(category);
            }
            if (!phonetics.equalsIgnoreCase("")) {
                tracker.setPhonetic(phonetics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPermissionDialog(boolean storagePermission) {
        // The storage flag chooses between the media-and-camera wording and the microphone
        // wording; the message is HTML so the permission names appear in bold.
        String message = "";
        if (storagePermission) {
            message = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        } else {
            message = "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
        }
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        TextView tv = new TextView(getContext());
        tv.setText("Permission required");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);

        // The dialog cannot be dismissed by tapping outside; its positive button leads to the
        // app's settings page and the negative one only closes it.
        b.setCancelable(false)
                .setCustomTitle(tv)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(
                        "Open Settings",
                        (dialog, whichButton) -> openAppSettings(dialog, whichButton))
                .setNegativeButton(
                        "Cancel",
                        (dialog, whichButton) -> dismissDialog(dialog, whichButton));

        Dialog dialog = b.show();

        Button bt = (Button) dialog.findViewById(android.R.id.button1);
        // Removing the transformation method turns off any all-caps styling, so both button labels
        // show exactly as written.
        bt.setTransformationMethod(null);

        bt = (Button) dialog.findViewById(android.R.id.button2);
        bt.setTransformationMethod(null);

        TextView alertMsg = (TextView) dialog.findViewById(android.R.id.message);
        // The message view is looked up after show() because the dialog's views exist only once it
        // has been shown.
        alertMsg.setGravity(Gravity.CENTER);

        dialog.show();
    }

    private void openCamera(int requestCode) {
        // Without an output extra, the camera returns only a small thumbnail in the "data" extra,
        // which onActivityResult reads under request code 224.
        Intent cameraIntent =
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, requestCode);
    }



    private void submitContribution() {
        // The typed category and phonetic go into the record before anything else, so the latest
        // form values are sent.
        saveInputs();
        System.out.println("Contribute FireStore : contribute to fireStore");
        if (firebaseAuth.getCurrentUser() != null) {
            // A signed-in user is named by AppUtils.getUserLabel; the guest label is used only
            // when no user is signed in at this point.
            tracker.setContributorName(AppUtils.getUserLabel(getActivity()));
        } else {
            tracker.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }
        File photoFile = null;
        File audioFile = null;
        try {
            // An empty photoPath gives a File that does not exist, so no image fields are set when
            // no photo was chosen.
            if (photoPath != null) {
                photoFile = new File(photoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoFile != null && photoFile.exists()) {
            // The record gets the image name without extension plus the local path; uploadPhoto
            // adds ".jpg" for the storage object itself.
            tracker.setImageName(buildFileName(true, false));
            tracker.setImagePath(photoPath);
        }

        try {
            if (audioPath != null) {
                audioFile = new File(audioPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Audio fields are set only when a recording file exists at audioPath; onActivityCreated
        // only computes the path, so without a recording this check fails.
        if (audioFile != null && audioFile.exists()) {
            tracker.setAudioName(buildFileName(false, false));
            tracker.setAudioPath(audioPath);
        }
        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            Intent intent = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // Hands the record, the screen timestamp and the "Language" label to the service,
            // along with a SyncCallback holding this fragment and whether audio was recorded.
            SaveContributionToFirebaseService.saveContribution(getActivity(), timestamp, AppUtils.toTitleCase("language"), intent, new SyncCallback(this, audioRecorded), tracker);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If handing off to the service throws, the user is told so and sent back to the
            // language view.
            progressBar.setVisibility(View.GONE);
            AppUtils.showToastRes(getContext(), R.string.contribution_failed);
            ((ContributionActivity) getContext()).showContributionView(tableName, "language_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }



    final void showSubmittedToast() {
        // Shows the submitted message using this fragment's context, so the fragment must still be
        // attached when it is called.
        AppUtils.showToastWithDuration(getContext(), getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    final void uploadAudioFile() {
        // Uploads the local recording, if the file exists, to "user_contribution/user_audio/" plus
        // a fresh fileKey, for example "user_contribution/user_audio/abc_0_12345" with no
        // extension.
        File audioFile = null;
        try {
            if (audioPath != null) {
                audioFile = new File(audioPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioFile != null && audioFile.exists()) {
            // User id and key are rebuilt here because the user may have signed in after the
            // screen opened.
            userId = getUserId();
            fileKey = userId + "_" + fileCounter + "_" + timestamp;
            // This local audioPath is the remote storage path and shadows the field, which still
            // holds the local file path.
            String audioPath = buildStoragePath(false) + fileKey;
            AppUtils.uploadFile(GlobalApplication.getInstance(), false, audioPath, audioFile, new UploadCallback() {
                @Override
                public void onSuccess() {
                    // On success the record's audio name is set to the extension-less name; a
                    // failure only shows the upload-failed toast.
                    tracker.setAudioName(buildFileName(false, false));
                }

                @Override
                public void onFailure(Exception e) {
                    AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    final void uploadPhoto() {
        // Uploads the chosen photo, if its local file exists, to "user_contribution/user_photo/"
        // plus a name ending in ".jpg", for example
        // "user_contribution/user_photo/abc_0_12345.jpg".
        File photoFile = null;
        try {
            if (photoPath != null) {
                photoFile = new File(photoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photoFile != null && photoFile.exists()) {
            final String photoFileName = buildFileName(true, true);
            final String storagePath = buildStoragePath(true) + photoFileName;
            // Gallery picks are re-read from their uri and uploaded as quality-50 JPEG bytes;
            // camera captures, which clear mediaUri, upload the file already written by
            // saveCompressedImage.
            if (mediaUri != null) {
                readImageBytes(mediaUri, new ImageBytesCallback() {
                    @Override
                    public void onBytesReady(byte[] imageBytes) {
                        AppUtils.uploadBytes(GlobalApplication.getInstance(), storagePath, imageBytes, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                // Both upload paths set the activity's audio-pending flag and the
                                // extension-less image name on success, and show the same toast on
                                // failure.
                                ContributionActivity.isAudioRecordingPending = true;
                                tracker.setImageName(buildFileName(true, false));
                            }

                            @Override
                            public void onFailure(Exception e) {
                                AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                    }
                });
            } else {
                AppUtils.uploadFile(GlobalApplication.getInstance(), true, storagePath, photoFile, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        ContributionActivity.isAudioRecordingPending = true;
                        tracker.setImageName(buildFileName(true, false));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        // Negative-button handler of the permission dialog; it only closes the dialog.
        dialog.dismiss();
    }

    private void openAppSettings(DialogInterface dialog, int whichButton) {
        // Opens the system details page for this app's package, where the user can grant the
        // denied permission, after closing the dialog.
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public void launchSignIn() {
        // Offers FirebaseUI sign-in with the email provider only; the result returns under request
        // code 990 and is handled in onActivityResult.
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build());
        try {
            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosAndPrivacyPolicyUrls("http://www.vendor.example/terms.php", "http://www.vendor.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception ex) {
            // A failure to build or start the sign-in intent is only logged.
            ex.printStackTrace();
        }
    }

    private void onLoginEmailClick(Dialog dialog, View v) {
        // Email sign-in needs network; without it the buttons disabled by the contribute click are
        // enabled again, and the dialog closes either way.
        if (AppUtils.checkNetworkToast(getContext(), true, null)) {
            launchSignIn();
        } else {
            contributeButton.setEnabled(true);
            recordAudioButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    private void onLoginGuestClick(Dialog dialog, View v) {
        // The guest option starts an anonymous Firebase sign-in when the network check passes,
        // otherwise restores the buttons; the dialog closes either way.
        if (AppUtils.checkNetworkToast(getContext(), true, null)) {
            anonymousLogin();
        } else {
            contributeButton.setEnabled(true);
            recordAudioButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    private void onLaterClick(Dialog dialog, View v) {
        // Choosing later leaves the user signed out and makes both buttons usable again.
        contributeButton.setEnabled(true);
        recordAudioButton.setEnabled(true);
        dialog.dismiss();
    }

    private void showLoginDialog() {
        Dialog dialog;
        View emailOption;
        View guestOption;
        View laterOption;
        // The dialog appears only when no Firebase user is signed in at the moment of the call.
        String loginMessage = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            dialog =
                    new Dialog(
                            new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            dialog.setContentView(R.layout.dialog_firebase_login);
            TextView title = (TextView) dialog.findViewById(R.id.login_title);
            title.setText(R.string.user_login_text);
            TextView loginMsg = (TextView) dialog.findViewById(R.id.login_msg);
            loginMsg.setText(
                    loginMessage == null ? getString(R.string.edubank_login_advantage_alert) : loginMessage);
            emailOption = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
            TextView loginEmail = (TextView) dialog.findViewById(R.id.login_email);
            loginEmail.setText(R.string.sign_in);
            guestOption = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
            TextView loginGuest = (TextView) dialog.findViewById(R.id.login_guest);
            loginGuest.setText(R.string.sign_in_guest_login_text);
            laterOption = (LinearLayout) dialog.findViewById(R.id.ll_later);
            TextView dialogLater = (TextView) dialog.findViewById(R.id.login_later);
            dialogLater.setText(getString(R.string.later));
            emailOption.setOnClickListener(view -> onLoginEmailClick(dialog, view));
            guestOption.setOnClickListener(view -> onLoginGuestClick(dialog, view));
            laterOption.setOnClickListener(view -> onLaterClick(dialog, view));
            // The dialog cannot be cancelled, so the user must pick sign-in, guest or later, each
            // of which dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void anonymousLogin() {
        // Signs in anonymously and, once the task succeeds, refreshes userId, submits the
        // contribution and tells the NavDrawerActivity host about the login; a failed task is only
        // logged.
        if (AppUtils.checkNetworkToast(getContext(), true, null)) {
            FirebaseAuth.getInstance()
                    .signInAnonymously()
                    .addOnCompleteListener(
                            getActivity(),
                            new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        userId = getUserId();
                                        System.out.println(
                                                "AnonymousLogin succeded-- Uid: "
                                                        + task.getResult().getUser().getUid());
                                        submitContribution();
                                        ((NavDrawerActivity) getActivity())
                                                .postFireBaseLoginWorkEduReview(true, true);
                                    } else {
                                        System.out.println("--AnonymousLogin failed--: " + task.getException());
                                    }
                                }
                            });
            // This runs as soon as the sign-in request is issued, before its result arrives, so
            // the contribute button is usable again during the wait.
            contributeButton.setEnabled(true);
        }
    }

    public String getUserId() {
        // Returns the cached user's uid; otherwise it caches and returns the uid of the current
        // Firebase user, or null when nobody is signed in.
        if (currentUser != null) return (currentUser).getUid();
        else {
            if (firebaseAuth.getCurrentUser() != null) {
                currentUser = firebaseAuth.getCurrentUser();
                return firebaseAuth.getCurrentUser().getUid();
            } else {
                return null;
            }
        }
    }

    private String buildFileName(boolean isPhoto, boolean addExtension) {
        // Builds userId_fileCounter_timestamp from a freshly read user id, adding ".jpg" or
        // ".mpeg" on request, for example "abc_0_12345.jpg".
        userId = getUserId();
        String name = userId + "_" + fileCounter + "_" + timestamp;
        if (addExtension) {
            name = name.concat(isPhoto ? ".jpg" : ".mpeg");
        }
        return name;
    }

    public static String buildStoragePath(boolean isPhoto) {
        // Returns the storage folder for photos or audio under "user_contribution/", always ending
        // with a slash so a file name can be appended.
        return "user_contribution/" + (isPhoto ? "user_photo" : "user_audio") + "/";
    }

    private void showMediaPicker(final boolean isPhoto) {
        // The isPhoto flag swaps the labels and gallery filter between photo and video wording;
        // this screen calls it with true.
        CharSequence[] options =
                new CharSequence[]{
                        getString(isPhoto ? R.string.take_photo : R.string.capture_video),
                        getString(R.string.choose_from_library),
                        getString(R.string.cancel_title_case)
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(isPhoto ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(
                options,
                (dialog, which) -> onMediaOptionSelected(options, isPhoto, dialog, which));
        builder.show();
    }

    private void onMediaOptionSelected(
            CharSequence[] options, boolean isPhoto, DialogInterface dialog, int which) {
        // The chosen option is matched by its label text, so the same string resources must be
        // used here and in showMediaPicker.
        if (options[which].equals(getString(isPhoto ? R.string.take_photo : R.string.capture_video))) {
            // The camera opens under code 224 when permitted; otherwise a pending permission type
            // is recorded and the camera permission is requested with that same code.
            if (app.media.AppUtils.hasCameraPermission(getContext())) {
                openCamera(224);
            } else {
                ((ContributionActivity) getActivity()).setPendingPermissionType(3);
                app.media.AppUtils.requestCameraPermission(getActivity(), 224);
            }
        } else if (options[which].equals(getString(R.string.choose_from_library))) {
            if (app.media.AppUtils.hasStoragePermission(getContext())) {
                // Gallery picks return under 532 for images and 533 for video; without storage
                // permission the request uses code 101, which onRequestPermissionsResult turns
                // into an image pick.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType(isPhoto ? "image/*" : "video/*");
                startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.select_file_msg)),
                        isPhoto ? 532 : 533);
            } else {
                ((ContributionActivity) getActivity()).setPendingPermissionType(3);
                app.media.AppUtils.requestStoragePermission(getActivity(), 101);
            }
        } else if (options[which].equals(getString(R.string.cancel_title_case))) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles three results: 990 for sign-in, 224 for a camera capture and 532 for a gallery
        // image.
        if (requestCode == 990) {
            if (resultCode == Activity.RESULT_OK) {
                IdpResponse.fromResultIntent(intent);
                if (firebaseAuth != null) {
                    // After a successful sign-in the cached user is refreshed, the host is
                    // notified, and a photo picker deferred by loginPending is opened.
                    if (currentUser == null) {
                        currentUser = firebaseAuth.getCurrentUser();
                    }
                    if (currentUser != null) {
                        userId = getUserId();
                        ((NavDrawerActivity) getActivity()).postFireBaseLoginWorkEduReview(true, true);
                        if (loginPending) {
                            showMediaPicker(true);
                            loginPending = false;
                        }
                        // The signed-in user's email and uid are stored in preferences before the
                        // Firestore writes start.
                        prefsEditor.putString("userEmailId", currentUser.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();
                        AppCollectionInfo appConfigFB = new AppCollectionInfo("80", "Russia", "com.seltavik.cg.russia", null);
                        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
                        // Both documents, the app entry under user_detail/{uid}/app_collection and
                        // the profile under user_detail/{uid}/profile/login_info, go into one
                        // batch so they are committed together or not at all.
                        WriteBatch batch = firebaseFirestore.batch();
                        Map appData = appConfigFB.toMap();
                        DocumentReference appconfigId =
                                firebaseFirestore
                                        .collection(userDetailCollection)
                                        .document(currentUser.getUid())
                                        .collection("app_collection")
                                        .document("220");
                        batch.set(appconfigId, appData);

                        UserProfile userProfile = new UserProfile(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl()));
                        Map userMap = userProfile.toMap();

                        DocumentReference userId =
                                firebaseFirestore
                                        .collection(userDetailCollection)
                                        .document(currentUser.getUid())
                                        .collection("profile")
                                        .document("login_info");
                        batch.set(userId, userMap);
                        try {
                            batch
                                    .commit()
                                    .addOnCompleteListener(
                                            getActivity(),
                                            new OnCompleteListener() {
                                                @Override
                                                public void onComplete(Task task) {
                                                    // The "is_firebase_login" preference records whether
                                                    // that batch commit succeeded.
                                                    if (task.isSuccessful()) {
                                                        prefsEditor.putBoolean("is_firebase_login", true).apply();
                                                        System.out.println("onActivityResult User Detail saved Data saved ");
                                                    } else {
                                                        prefsEditor.putBoolean("is_firebase_login", false).apply();
                                                        System.out.println(
                                                                "onActivityResult Data not saved :" + task.getException());
                                                    }
                                                }
                                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The contribution is submitted right away, without waiting for the
                        // profile batch to finish.
                        submitContribution();
                    }
                }
            } else {
                // When sign-in is cancelled or fails, the buttons come back only if the word field
                // is non-blank, keeping the rule that an empty word leaves contributing disabled.
                if (recipeNameInput.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    recordAudioButton.setEnabled(true);
                }
            }
        } else if (requestCode == 224) {
            try {
                // A camera result counts only when it is OK and carries extras, since the
                // thumbnail is read from them.
                if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras()!=null) {
                    String photoTimeStamp = dateFormat.format(new Date());
                    String imageFileName = "IMG_" + photoTimeStamp + "_";
                    File storageDir = getCacheDirectory();
                    File image = null;
                    try {
                        // The capture is stored in a new temporary JPEG in the cache directory,
                        // and mediaUri is cleared so uploadPhoto uploads this file.
                        image = File.createTempFile(imageFileName, ".jpg", storageDir);
                        photoPath = image.getAbsolutePath();
                        mediaUri = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    photoBitmap = (Bitmap) intent.getExtras().get("data");

                    // Order matters: the thumbnail is written to the temp file first, then the
                    // preview and the media scan read that file.
                    saveCompressedImage(photoPath);
                    loadPreviewImage();
                    scanMediaFile();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 532) {
            try {
                // Gallery picks clear the camera thumbnail so no earlier capture is used for them.
                photoBitmap = null;
                if (intent != null) {
                    // A single pick arrives as intent data; a ClipData result is handled below
                    // using only its first item.
                    if (intent.getClipData() == null) {
                        Uri uri = intent.getData();
                        String selectedImagePath = getRealPathFromUri(uri, getActivity());
                        // A corrupted or unsupported image shows a toast and returns, keeping any
                        // previously chosen photo.
                        if (app.media.AppUtils.isImageCorrupted(getContext(), uri)) {
                            AppUtils.showToastWithDuration(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            return;
                        } else {
                            photoPath = selectedImagePath;
                            mediaUri = uri;
                        }
                    } else {
                        ClipData.Item item = intent.getClipData().getItemAt(0);
                        Uri newUri = item.getUri();
                        Uri file = Uri.parse(intent.getDataString());
                        // The path is resolved from the clip item uri, falling back to a
                        // MediaStore lookup of the intent data when that yields nothing.
                        String realPath = FilePathUtils.getPath(getContext(), newUri);
                        if (realPath == null || realPath.equalsIgnoreCase("")) {
                            realPath = getRealPathFromUri(file, getActivity());
                        }
                        if (app.media.AppUtils.isImageCorrupted(getContext(), newUri)) {
                            AppUtils.showToastWithDuration(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            return;
                        } else {
                            photoPath = realPath;
                            mediaUri = intent.getData();
                        }
                    }
                    loadPreviewImage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void saveCompressedImage(String path) {
        // Uses the camera thumbnail when present, otherwise decodes the file as RGB_565 with a
        // scaled-decode fallback at 320 pixels, then scales to 320 wide keeping aspect; for
        // 1600x1200 the height is 1200*320/1600 = 240, giving 320x240.
        try {
            Bitmap scaledBitmap = photoBitmap;
            if (scaledBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = null;
                if (!path.equalsIgnoreCase("")) {
                    try {
                        if (contributeImage != null) {
                            contributeImage.destroyDrawingCache();
                        }

                        bitmap = BitmapFactory.decodeFile(path, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap == null) {
                    bitmap = BitmapUtils.decodeScaledBitmap(path, maxImageSize, maxImageSize, BitmapUtils.ScaleMode.FIT);
                }
                scaledBitmap = scaleBitmap(bitmap, (bitmap.getHeight() * maxImageSize) / bitmap.getWidth(), maxImageSize);
                bitmap.recycle();
            }
            // The result is written over the same path as a quality-95 JPEG and then recycled, so
            // the bitmap cannot be reused after this call.
            if (!scaledBitmap.isRecycled()) {
                File out = new File(path);
                try {
                    FileOutputStream fos = new FileOutputStream(out);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        if (requestCode == 6) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleAudioRecording(true);
            } else {
                // Denials are counted only on Q or later for microphone and storage, and on R or
                // later for the camera; from the second counted denial on, the settings dialog is
                // shown, so the first denial shows nothing and the second does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return;
                }
                int permissionDenyCount = prefs.getInt("audio_permission_deny_count", 0) + 1;
                prefsEditor.putInt("audio_permission_deny_count", permissionDenyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if (permissionDenyCount >= 2) {
                    showPermissionDialog(false);
                }
            }
        } else {
            if (requestCode == 224) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(224);
                } else {
                    if (!app.media.AppUtils.isROrLater()) {
                        return;
                    }
                    // Camera and storage denials share the "permission_deny_count" key, while the
                    // microphone uses its own counter.
                    int permissionDenyCount = prefs.getInt("permission_deny_count", 0) + 1;
                    prefsEditor.putInt("permission_deny_count", permissionDenyCount).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (permissionDenyCount >= 2) {
                        showPermissionDialog(true);
                    }
                }
            } else if (requestCode != 101) {
                return;
            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Once storage access is granted, the gallery image picker opens right away under
                // code 532, as if the user had chosen it again.
                Intent intent =
                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.select_file_msg)), 532);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return;
                }
                int permissionDenyCount = prefs.getInt("permission_deny_count", 0) + 1;
                prefsEditor.putInt("permission_deny_count", permissionDenyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if (permissionDenyCount >= 2) {
                    showPermissionDialog(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before redirecting so the switch to the language view happens once
        // per setting.
        if (pendingRedirect) {
            pendingRedirect = false;
            ((ContributionActivity) getContext()).showContributionView(tableName, "language_view");
        }
    }
}

/*
 * Runs a form for contributing a recipe: the user enters a name, servings, cooking time,
 * ingredients and preparation steps, and can attach one photo from the camera or the library.
 * onActivityCreated wires every view and listener and fills a shared ContributionData record. The
 * contribute button then requires a Firebase user, signing in by email through AuthUI or
 * anonymously if none exists, before submitContribution runs. submitContribution copies the form
 * into that record and hands it to SaveContributionToFirebaseService. Once the save completes,
 * uploadMedia sends the photo to storage. photoPath, mediaUri, capturedBitmap and mediaTimestamp
 * are the state that links the photo capture, the saved record and the uploaded file name.
 */
package app.contribute;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.russia.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.adapter.IngredientAdapter;
import app.adapter.PreparationAdapter;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.media.BitmapUtils;
import app.media.FilePathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.model.AppConfig;
import app.model.ContributionData;
import app.model.IngredientUnit;
import app.model.Ingredient;
import app.model.PreparationStep;
import model.UserProfile;

import app.media.AnalyticsTracker;
import analytics.AnalyticsTrackerImpl;

import app.callback.ImageBytesCallback;
import app.callback.SaveCallback;
import callback.UploadCallback;

import app.config.AppFlags;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;

public class RecipeFragment extends Fragment {
    /**
     * Absolute path of the attached image. onActivityResult sets it to a new temp file after a
     * camera capture or to the resolved path of a picked image; submitContribution and uploadMedia
     * attach an image only when a file exists at this path.
     */
    private String photoPath = "";
    /**
     * Assigned an AnalyticsTrackerImpl in onActivityCreated; nothing else in this class reads it.
     */
    public AnalyticsTracker dataSource;
    private FirebaseAuth firebaseAuth;
    /**
     * Cached signed-in user. It can be null when the fragment is constructed, and getCurrentUid or
     * the sign-in result fills it later.
     */
    private FirebaseUser currentUser;
    /**
     * Builds the timestamp inside the temp file prefix "IMG_<stamp>_" that a camera capture
     * creates.
     */
    private SimpleDateFormat timestampFormat;
    private String contributionPath;
    private String userDetailPath;
    private boolean reloadOnResume;
    /**
     * Content uri of a library pick, or null after a camera capture. uploadMedia uses this to
     * choose between re-encoding bytes from the uri and uploading the file directly.
     */
    private Uri mediaUri;
    /**
     * Read from the fragment arguments. It is stored in the record and passed back to
     * ContributionActivity when the detail view is shown again.
     */
    private String tableName;
    /**
     * Filled with eight category keys in onActivityCreated; no other code here reads it.
     */
    ArrayList categories = new ArrayList();
    private ExtendedAutoCompleteTextView ingredientNameInput;
    private ExtendedAutoCompleteTextView ingredientQuantityInput;
    private ExtendedAutoCompleteTextView ingredientUnitInput;
    private TextView descriptionView;
    private EditText recipeNameInput;
    private ExtendedAutoCompleteTextView servingsInput;
    private EditText cookingTimeInput;
    private ImageView contributeImage;
    private Button ingredientButton;
    private Button preparationButton;
    private Button addIngredientButton;
    private Button addPreparationStepButton;
    private Button contributeButton;
    private LinearLayout ingredientsLayout;
    private LinearLayout methodLayout;
    private RelativeLayout underlineIngredient;
    private RelativeLayout underlinePreparation;
    private ListView ingredientsListView;
    private ListView methodListView;
    public IngredientAdapter ingredientAdapter;
    public PreparationAdapter preparationAdapter;
    /**
     * Ingredient objects added through the ingredient form. The list is created near the end of
     * onActivityCreated, and its adapter is created when the first item is added.
     */
    public List ingredients;
    /**
     * PreparationStep objects in entry order. collectFormValues joins their descriptions into the
     * stored steps string.
     */
    public List preparationSteps;
    final ArrayList optionListA = new ArrayList();
    final ArrayList optionListB = new ArrayList();
    /**
     * Grows by one pipe-separated description each time a step is added. collectFormValues
     * rebuilds its own joined string from preparationSteps rather than reading this one.
     */
    public String preparationSummary = "";
    private final int noValue = -1;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    /**
     * Middle part of every name produced by buildFileName.
     */
    private int fileCounter = 0;
    private final int maxImageSize = 320;
    /**
     * When true, a successful email sign-in reopens the photo picker and clears the flag.
     */
    private boolean pendingPhotoPicker = false;
    /**
     * Small bitmap from the camera result's "data" extra. writeThumbnail prefers it over decoding
     * the file, and a library pick resets it to null.
     */
    private Bitmap capturedBitmap = null;
    private final int permissionRequestCode = 101;
    /**
     * Set once in onActivityCreated. Every file name built during this fragment's life shares it,
     * and the same value goes to the save service, so the image name stored in the record matches
     * the uploaded file's name without its extension.
     */
    private long mediaTimestamp;
    private String userId;
    private List ingredientNames;
    ContributionData contributionRecorder;
    private ProgressBar progressBar;
    /**
     * True only while an anonymous sign-in request is in flight. onStop uses it to re-enable the
     * contribute button if the request's listener will no longer fire.
     */
    private boolean anonymousSignInPending = false;

    /**
     * Reads the auth state at construction. currentUser may be null here, and getCurrentUid
     * refreshes it lazily once someone signs in.
     */
    public RecipeFragment() {
        super();
        dataSource = null;
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        reloadOnResume = false;
    }

    /**
     * Storage folder for uploads. true gives "user_contribution/user_photo/" and false gives
     * "user_contribution/user_video/"; uploadMedia appends the file name.
     */
    public static String buildStoragePath(boolean isImage) {
        return "user_contribution/" + (isImage ? "user_photo" : "user_video") + "/";
    }

    /**
     * Builds "<uid>_<counter>_<timestamp>", optionally with ".jpg" or ".mp4". With uid "abc",
     * counter 0 and timestamp 12345, the image name with extension is "abc_0_12345.jpg". With
     * nobody signed in, string concatenation turns the null uid into "null".
     */
    private String buildFileName(boolean isImage, boolean includeExtension) {
        // Refreshes the cached uid on every call, so a name built after sign-in carries the new
        // user's id.
        userId = getCurrentUid();
        String fileName = userId + "_" + fileCounter + "_" + mediaTimestamp;
        if (includeExtension) {
            fileName = fileName.concat(isImage ? ".jpg" : ".mp4");
        }

        return fileName;
    }

    /**
     * Picks the app's external cache folder when external storage reports "mounted" and the
     * internal cache folder otherwise, creating it if absent. The camera temp file is written
     * here.
     */
    private File getStorageDir() {
        File directory = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            directory = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            directory = getContext().getCacheDir();
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    /**
     * Resolves a content uri to a filesystem path by reading the "_data" column of the first row.
     * managedQuery ties the cursor to the activity's lifecycle. The query must return a cursor
     * with at least one row, or the reads below throw.
     */
    private String getRealPathFromUri(Uri contentUri, Activity activity) {
        String[] proj = new String[]{"_data"};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, (String) null, (String[]) null, (String) null);
        int column_index = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Dismisses the dialog and opens this package's system app-details screen, where the user can
     * grant the denied permissions by hand.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(268435456);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), (String) null);
        intent.setData(uri);
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a non-cancelable dialog with a custom centered title and an HTML message. true selects
     * the media and camera text; false selects the microphone text.
     */
    private void showPermissionDialog(boolean isForGallery) {
        String dialogText = isForGallery ? "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions" : "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView tv = new TextView(getContext());
        tv.setText("Permission required");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
        tv.setTextColor(-1);
        tv.setTextSize(20.0F);
        builder.setCancelable(false).setCustomTitle(tv).setMessage(Html.fromHtml(dialogText)).setPositiveButton("Open Settings", (dialog, which) -> {
            openAppSettings(dialog, which);
        }).setNegativeButton("Cancel", (dialog, which) -> {
            dismissDialog(dialog, which);
        });
        // Lookups of the dialog's buttons and message only work after show(), because the dialog's
        // views are built when it is first shown.
        Dialog alert = builder.show();
        Button nbutton = (Button) alert.findViewById(android.R.id.button1);
        // Clearing the transformation method keeps the button labels exactly as written instead of
        // applying a transformation such as all caps.
        nbutton.setTransformationMethod(null);
        Button pbutton = (Button) alert.findViewById(android.R.id.button2);
        pbutton.setTransformationMethod(null);
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Email option: starts the AuthUI flow when the network check passes, otherwise re-enables the
     * button the click handler disabled. In both cases the dialog is closed.
     */
    private void handleEmailLogin(Dialog dialog, View v) {
        if (AppUtils.checkNetworkToast(getContext(), true, (String) null)) {
            launchAuthUi();
        } else {
            contributeButton.setEnabled(true);
        }

        dialog.dismiss();
    }

    /**
     * Guest option: starts anonymous sign-in when online; offline it only re-enables the
     * contribute button.
     */
    private void handleGuestLogin(Dialog dialog, View v) {
        if (AppUtils.checkNetworkToast(getContext(), true, (String) null)) {
            loginAnonymously();
        } else {
            contributeButton.setEnabled(true);
        }

        dialog.dismiss();
    }

    /**
     * "Later" option: leaves the user signed out and just restores the contribute button so it can
     * be tried again.
     */
    private void handleLaterLogin(Dialog dialog, View v) {
        contributeButton.setEnabled(true);
        dialog.dismiss();
    }

    /**
     * Shows the three-way sign-in dialog only when no Firebase user exists. Because it cannot be
     * cancelled, one of the three handlers always runs, and each either starts a sign-in or
     * re-enables the contribute button.
     */
    private void showLoginDialog() {
        String loginMsg = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            dialog.setContentView(R.layout.dialog_firebase_login);
            TextView tvLoginTitle = (TextView) dialog.findViewById(R.id.login_title);
            tvLoginTitle.setText(R.string.user_login_text);
            TextView tvLoginMessage = (TextView) dialog.findViewById(R.id.login_msg);
            tvLoginMessage.setText(loginMsg == null ? this.getString(R.string.edubank_login_advantage_alert) : loginMsg);
            LinearLayout llLoginEmail = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
            TextView tvlogin_email = (TextView) dialog.findViewById(R.id.login_email);
            tvlogin_email.setText(R.string.sign_in);
            LinearLayout llLoginGuest = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
            TextView tvlogin_guest = (TextView) dialog.findViewById(R.id.login_guest);
            tvlogin_guest.setText(R.string.sign_in_guest_login_text);
            LinearLayout llLoginLater = (LinearLayout) dialog.findViewById(R.id.ll_later);
            TextView tvlogin_later = (TextView) dialog.findViewById(R.id.login_later);
            tvlogin_later.setText(this.getString(R.string.later));
            llLoginEmail.setOnClickListener(v -> {
                this.handleEmailLogin(dialog, v);
            });
            llLoginGuest.setOnClickListener(v -> {
                this.handleGuestLogin(dialog, v);
            });
            llLoginLater.setOnClickListener(v -> {
                this.handleLaterLogin(dialog, v);
            });
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Broadcasts a media-scanner request for photoPath so the system media index picks up the
     * newly written file.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(this.photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Matches the tapped label against the same strings showMediaPicker built. Camera and library
     * each either act right away or request the missing permission. The request codes 224 and 101
     * lead onRequestPermissionsResult back to launching the camera or opening the image picker
     * once access is granted.
     */
    private void handleMediaChoice(CharSequence[] options, boolean isImage, DialogInterface dialog, int item) {
        if (options[item].equals(this.getString(isImage ? R.string.take_photo : R.string.capture_video))) {
            if (app.media.AppUtils.hasCameraPermission(this.getContext())) {
                this.launchCamera(224);
            } else {
                ((ContributionActivity) this.getActivity()).setPendingPermissionType(4);
                app.media.AppUtils.requestCameraPermission(this.getActivity(), 224);
            }
        } else if (options[item].equals(this.getString(R.string.choose_from_library))) {
            if (app.media.AppUtils.hasStoragePermission(this.getContext())) {
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType(isImage ? "image/*" : "video/*");
                // Picker results come back with 532 for images and 533 for videos.
                this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.select_file_msg)), isImage ? 532 : 533);
            } else {
                ((ContributionActivity) this.getActivity()).setPendingPermissionType(4);
                app.media.AppUtils.requestStoragePermission(this.getActivity(), 101);
            }
        } else if (options[item].equals(this.getString(R.string.cancel_title_case))) {
            dialog.dismiss();
        }

    }

    /**
     * Lists three options: take or capture, choose from library, and cancel. The media kind picks
     * the labels and the title, and handleMediaChoice handles the tap.
     */
    private void showMediaPicker(boolean isImage) {
        CharSequence[] options = new CharSequence[]{this.getString(isImage ? R.string.take_photo : R.string.capture_video), this.getString(R.string.choose_from_library), this.getString(R.string.cancel_title_case)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getContext());
        builder.setTitle(this.getString(isImage ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(options, (dialog, item) -> {
            this.handleMediaChoice(options, isImage, dialog, item);
        });
        builder.show();
    }

    /**
     * Copies the form into contributionRecorder. Servings are parsed to an int, cooking time is
     * kept as text, ingredients become a list and steps become one pipe-joined string. Empty
     * fields leave the recorder's values untouched. Non-numeric servings throw at the parse, and
     * the catch then skips cooking time, ingredients and steps as well.
     */
    private void collectFormValues() {
        List<String> ingredientList = new ArrayList();

        try {
            String tempServings = String.valueOf(this.servingsInput.getText());
            String tempCookingTime = String.valueOf(this.cookingTimeInput.getText());
            if (!tempServings.equalsIgnoreCase("")) {
                this.contributionRecorder.setServings(Integer.parseInt(tempServings));
            }

            if (!tempCookingTime.equalsIgnoreCase("")) {
                this.contributionRecorder.setCookingTime(String.valueOf(this.cookingTimeInput.getText()));
            }

            // each ingredient is stored as "name|quantity|unit"
            if (this.ingredients.size() > 0) {
                for (int i = 0; i < this.ingredients.size(); ++i) {
                    // For example, name "flour", quantity "200" and unit "g" become "flour|200|g".
                    // Each part is trimmed first.
                    ingredientList.add(((Ingredient) this.ingredients.get(i)).getName().toString().trim() + "|" + ((Ingredient) this.ingredients.get(i)).getQuantity().toString().trim() + "|" + ((Ingredient) this.ingredients.get(i)).getUnit().toString().trim());
                }
            }

            if (ingredientList.size() > 0) {
                this.contributionRecorder.setIngredients(ingredientList);
            }

            // Steps "Mix" and "Bake" join to "Mix|Bake". The first description is taken without a
            // separator, so no leading pipe is written.
            String stepsString = "";
            if (this.preparationSteps.size() > 0) {
                for (int i = 0; i < this.preparationSteps.size(); ++i) {
                    if (stepsString.equalsIgnoreCase("")) {
                        stepsString = ((PreparationStep) this.preparationSteps.get(i)).getDescription();
                    } else {
                        stepsString = stepsString + "|" + ((PreparationStep) this.preparationSteps.get(i)).getDescription();
                    }
                }
            }

            if (!stepsString.equalsIgnoreCase("")) {
                this.contributionRecorder.setPreparationSteps(stepsString);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the record and passes it to the save service. The progress bar follows the service
     * callbacks. On completion the photo upload starts and the activity finishes; on failure the
     * detail fragment is shown again. Each callback switches to the UI thread with runOnUiThread
     * before it touches views.
     */
    private void submitContribution() {
        // Must run first so the record holds the latest form values before the user name and image
        // fields are added.
        this.collectFormValues();
        File savedMedia = null;
        System.out.println("Contribute FireStore : contribute to fireStore");
        if (this.firebaseAuth.getCurrentUser() != null) {
            // A signed-in user is labelled through AppUtils.getUserLabel; otherwise the guest
            // label string is used.
            this.contributionRecorder.setUserName(AppUtils.getUserLabel(this.getActivity()));
        } else {
            this.contributionRecorder.setUserName(this.getContext().getResources().getString(R.string.sign_in_guest_text));
        }

        try {
            if (this.photoPath != null) {
                savedMedia = new File(this.photoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image name is recorded without an extension, which uploadMedia later uses with
        // ".jpg" added. Both use the same uid and mediaTimestamp, so the record points at the
        // uploaded file.
        if (savedMedia != null && savedMedia.exists()) {
            this.contributionRecorder.setImageName(this.buildFileName(true, false));
            this.contributionRecorder.setImagePath(this.photoPath);
        }

        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            Intent intent = new Intent(this.getContext(), SaveContributionToFirebaseService.class);
            SaveContributionToFirebaseService.saveContribution(this.getActivity(), this.mediaTimestamp, AppUtils.toTitleCase("food"), intent, new SaveCallback() {
                @Override
                public void onStart() {
                    RecipeFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RecipeFragment.this.progressBar != null) {
                                RecipeFragment.this.progressBar.setVisibility(View.VISIBLE);
                            }

                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
                        }
                    });
                }

                @Override
                public void onFailed() {
                    RecipeFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RecipeFragment.this.progressBar != null) {
                                RecipeFragment.this.progressBar.setVisibility(View.GONE);
                            }

                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToastRes(RecipeFragment.this.getContext(), R.string.contribution_failed);
                                    ((ContributionActivity) RecipeFragment.this.getContext()).showDetailFragment(RecipeFragment.this.tableName, "food_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                }
                            }, 200L);
                            // Makes the next onResume show the detail fragment again as well.
                            RecipeFragment.this.reloadOnResume = true;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    RecipeFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The upload starts only if the network check passes silently, and it
                            // runs independently of the activity finishing 200 ms later.
                            if (AppUtils.checkNetworkToast(RecipeFragment.this.getContext(), false, "")) {
                                RecipeFragment.this.uploadMedia();
                            }

                            if (RecipeFragment.this.progressBar != null) {
                                RecipeFragment.this.progressBar.setVisibility(View.GONE);
                            }

                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RecipeFragment.this.showSubmittedToast();
                                    ((ContributionActivity) RecipeFragment.this.getContext()).finish();
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                }
                            }, 200L);
                            RecipeFragment.this.reloadOnResume = true;
                        }
                    });
                }
            }, this.contributionRecorder);
        } catch (Exception e) {
            // A synchronous failure follows the same route as onFailed: hide progress, show the
            // failure toast, return to the detail fragment. It does this without the delay and
            // without setting the reload flag.
            e.printStackTrace();
            this.progressBar.setVisibility(View.GONE);
            AppUtils.showToastRes(this.getContext(), R.string.contribution_failed);
            ((ContributionActivity) this.getContext()).showDetailFragment(this.tableName, "food_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }

    }

    private void showSubmittedToast() {
        AppUtils.showToastWithDuration(this.getContext(), this.getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Uploads the attached image to "user_contribution/user_photo/<name>.jpg". A library pick
     * (mediaUri set) is decoded and re-encoded to bytes; a camera capture uploads the thumbnail
     * file written earlier. Callbacks use the application context because the activity is finished
     * 200 ms after this starts.
     */
    private void uploadMedia() {
        File savedMedia = null;

        try {
            if (this.photoPath != null) {
                savedMedia = new File(this.photoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (savedMedia != null && savedMedia.exists()) {
            String fileName = this.buildFileName(true, true);
            String storagePath = buildStoragePath(true) + fileName;
            // a picked image is re-encoded from its uri; a captured one is uploaded from the file
            if (this.mediaUri != null) {
                this.loadImageBytes(this.mediaUri, new ImageBytesCallback() {
                    @Override
                    public void onBytesReady(byte[] imageData) {
                        AppUtils.uploadBytes(GlobalApplication.getInstance(), storagePath, imageData, new UploadCallback() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess() {
                                // Marks the upload done on the activity's static flag, and sets
                                // the record's image name to the same value submitContribution
                                // gave it.
                                ContributionActivity.mediaUploaded = true;
                                RecipeFragment.this.contributionRecorder.setImageName(RecipeFragment.this.buildFileName(true, false));
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
            } else {
                AppUtils.uploadFile(GlobalApplication.getInstance(), true, storagePath, savedMedia, new UploadCallback() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess() {
                        ContributionActivity.mediaUploaded = true;
                        RecipeFragment.this.contributionRecorder.setImageName(RecipeFragment.this.buildFileName(true, false));
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                    }
                });
            }
        }

    }

    /**
     * Opens the uri read-only, decodes the whole image and compresses it to JPEG at quality 50.
     * The bytes go straight to the callback on the calling thread. If decoding fails, a toast is
     * shown and the callback is never invoked.
     */
    private void loadImageBytes(Uri imageUri, ImageBytesCallback imageBytesCallback) {
        Bitmap bitmap = null;
        new ByteArrayOutputStream();

        try {
            ParcelFileDescriptor parcelFileDescriptor = this.getContext().getContentResolver().openFileDescriptor(imageUri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An image that can no longer be opened or decoded fails as an upload does.
        if (bitmap == null) {
            AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] data = baos.toByteArray();
        imageBytesCallback.onBytesReady(data);
    }

    /**
     * Decodes the image twice. The first pass reads only its size, and the second decodes with a
     * subsample derived from the view. The result is forced to 100x100. For a 4000x3000 image in a
     * 200x200 view, scale is min(20, 15) = 15. A view not yet laid out keeps scale 1.
     */
    private void loadPreview() {
        int widthView = this.contributeImage.getWidth();
        int heightView = this.contributeImage.getHeight();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.photoPath, bounds);
        int widthImage = bounds.outWidth;
        int heightImage = bounds.outHeight;
        int scale = 1;
        if (widthView > 0 && heightView > 0) {
            // Integer division gives 0 when the image is smaller than the view, and a sample size
            // below 1 decodes at full size.
            scale = Math.min(widthImage / widthView, heightImage / heightView);
        }

        bounds.inJustDecodeBounds = false;
        bounds.inSampleSize = scale;
        bounds.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(this.photoPath, bounds);
        File imgFile = new File(this.photoPath);
        if (imgFile.exists()) {
            try {
                this.contributeImage.destroyDrawingCache();
                this.contributeImage.setImageResource(0);
                // scaleBitmap stretches to exactly 100x100, so the preview does not keep the
                // image's aspect ratio.
                this.contributeImage.setImageBitmap(this.scaleBitmap(bitmap, 100, 100));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Overwrites the file at outputPath with a 320-pixel-wide JPEG at quality 95. The source is
     * the camera thumbnail if one is held, otherwise the decoded file. All exceptions are caught
     * and printed, so a failed write leaves whatever was at the path before.
     */
    private void writeThumbnail(String outputPath) {
        try {
            Bitmap image = this.capturedBitmap;
            if (image == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel with no alpha, which halves memory compared
                // with the default ARGB_8888 config.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap rawBitmap = null;
                if (!outputPath.equalsIgnoreCase("")) {
                    try {
                        if (this.contributeImage != null) {
                            this.contributeImage.destroyDrawingCache();
                        }

                        rawBitmap = BitmapFactory.decodeFile(outputPath, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (rawBitmap == null) {
                    // Fallback decode through BitmapUtils, fitting within 320x320, used when the
                    // plain decode returns null.
                    rawBitmap = BitmapUtils.decodeScaled(outputPath, 320, 320, BitmapUtils.ScaleMode.FIT);
                }

                // scale to a width of 320, keeping the aspect ratio
                int scaledHeight = 320 * rawBitmap.getHeight() / rawBitmap.getWidth();
                image = this.scaleBitmap(rawBitmap, scaledHeight, 320);
                rawBitmap.recycle();
            }

            if (!image.isRecycled()) {
                File file = new File(outputPath);

                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    image.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The written bitmap is recycled, and that includes capturedBitmap when it was the
                // source, so the field then refers to a recycled bitmap.
                if (!image.isRecycled()) {
                    image.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the row at position and refreshes the list. The size check only guards an empty
     * list; an out-of-range position still throws from List.remove.
     */
    public void removeIngredient(int position) {
        if (this.ingredients.size() > 0) {
            this.ingredients.remove(position);
            this.ingredientAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Same removal as removeIngredient, applied to the preparation steps and their adapter.
     */
    public void removePreparationStep(int position) {
        if (this.preparationSteps.size() > 0) {
            this.preparationSteps.remove(position);
            this.preparationAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Signs in anonymously when online. On success it caches the uid, submits the contribution and
     * tells the activity that login work is done; on failure it re-enables the button. The
     * listener is registered against the activity, so it is dropped when the activity stops, which
     * is why onStop clears the pending flag.
     */
    private void loginAnonymously() {
        if (AppUtils.checkNetworkToast(this.getContext(), true, (String) null)) {
            this.anonymousSignInPending = true;
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    RecipeFragment.this.anonymousSignInPending = false;
                    if (task.isSuccessful()) {
                        RecipeFragment.this.userId = RecipeFragment.this.getCurrentUid();
                        System.out.println("AnonymousLogin succeded-- Uid: " + ((AuthResult) task.getResult()).getUser().getUid());
                        RecipeFragment.this.submitContribution();
                        ((NavDrawerActivity) RecipeFragment.this.getActivity()).postFireBaseLoginWorkEduReview(true, true);
                    } else {
                        System.out.println("--AnonymousLogin failed--: " + task.getException());
                        RecipeFragment.this.contributeButton.setEnabled(true);
                    }
                }
            });
        }

    }

    /**
     * Starts AuthUI with email as the only provider. The result arrives in onActivityResult under
     * request code 990. If building the intent fails, the exception is printed and no sign-in
     * starts.
     */
    public void launchAuthUi() {
        List<AuthUI.IdpConfig> providers = Arrays.asList((new AuthUI.IdpConfig.EmailBuilder()).build());

        try {
            Intent intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setTosAndPrivacyPolicyUrls("http://www.recipe-contrib.example/terms.php", "http://www.recipe-contrib.example/privacy.php").setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build();
            this.startActivityForResult(intent, 990);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The capture intent carries no output uri, so the camera returns only a small bitmap in the
     * result extras. onActivityResult writes that bitmap to a file.
     */
    private void launchCamera(int requestCode) {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        this.startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * Returns the cached user's uid, or fetches and caches the current Firebase user. It returns
     * null when nobody is signed in.
     */
    public String getCurrentUid() {
        if (this.currentUser != null) {
            return this.currentUser.getUid();
        } else {
            return this.firebaseAuth.getCurrentUser() != null ? (this.currentUser = this.firebaseAuth.getCurrentUser()).getUid() : null;

        }
    }

    /**
     * Stretches bm to exactly maxWidth by maxHeight with a scaling matrix; the aspect ratio is
     * kept only if the caller computes matching sizes. Note that height comes before width in the
     * parameters. Scaling 640x480 with (240, 320) uses factors 0.5 and 0.5. A zero-size source
     * would divide by zero.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxHeight, int maxWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) maxWidth / (float) width, (float) maxHeight / (float) height);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form layout; all view lookups and listeners are set up afterwards in
        // onActivityCreated, when getView() is available.
        return inflater.inflate(R.layout.fragment_contribute_recipe, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.dataSource = new AnalyticsTrackerImpl();
        this.reloadOnResume = false;
        this.categories.add("places");
        this.categories.add("food");
        this.categories.add("movie");
        this.categories.add("animal");
        this.categories.add("flora");
        this.categories.add("language");
        this.categories.add("people");
        this.categories.add("route");
        this.contributionPath = "user_contribution";
        this.userDetailPath = "user_detail";
        // Opens the "myPref" preferences in private mode; the editor kept here stores the sign-in
        // details and the permission-denial count.
        this.preferences = this.getActivity().getSharedPreferences("myPref", 0);
        this.prefsEditor = this.preferences.edit();
        // Fixed for the whole session, so every name that buildFileName produces for this
        // contribution uses the same timestamp.
        this.mediaTimestamp = System.currentTimeMillis();
        this.userId = this.getCurrentUid();
        this.contributionRecorder = new ContributionData();
        this.progressBar = (ProgressBar) this.getView().findViewById(R.id.progress);
        this.progressBar.setVisibility(View.GONE);
        this.contributeImage = (ImageView) this.getView().findViewById(R.id.contribute_image);
        this.ingredientsLayout = (LinearLayout) this.getView().findViewById(R.id.ingredients_layout);
        this.methodLayout = (LinearLayout) this.getView().findViewById(R.id.method_layout);
        this.recipeNameInput = (EditText) this.getView().findViewById(R.id.recipe_name);
        this.servingsInput = (ExtendedAutoCompleteTextView) this.getView().findViewById(R.id.servings);
        this.cookingTimeInput = (EditText) this.getView().findViewById(R.id.cooking_time);
        this.descriptionView = (TextView) this.getView().findViewById(R.id.description);
        this.ingredientButton = (Button) this.getView().findViewById(R.id.ingredient);
        this.preparationButton = (Button) this.getView().findViewById(R.id.preparation);
        this.addIngredientButton = (Button) this.getView().findViewById(R.id.add_ingredient_button);
        this.addPreparationStepButton = (Button) this.getView().findViewById(R.id.add_preparation_step_button);
        this.contributeButton = (Button) this.getView().findViewById(R.id.contribute);
        Bundle tableBundle = this.getArguments();
        this.tableName = tableBundle.getString("tableName");
        // pushDate is a "yyyy-MM-dd HH:mm:ss" string taken when the form opens, not when it is
        // submitted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pushDate = dateFormat.format(new Date());
        this.contributionRecorder.setCollectionName(this.tableName);
        this.contributionRecorder.setPushDate(pushDate);
        this.contributionRecorder.setAppName("Russia");
        this.contributionRecorder.setAppId("220");
        this.contributionRecorder.setTableName(this.tableName);
        // AppFlags.isCountryApp decides whether the place name is stored as country or as
        // destination.
        if (AppFlags.isCountryApp) {
            this.contributionRecorder.setCountryName("Russia");
        } else {
            this.contributionRecorder.setDestinationName("Russia");
        }

        // The button stays disabled and greyed until the recipe name contains a non-blank
        // character.
        this.contributeButton.setEnabled(false);
        this.contributeButton.setTextColor(this.getContext().getResources().getColor(R.color.color_contribute_disable));
        this.recipeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-blank name enables the button, marks the activity as having unsaved input
                // and stores the trimmed name. Blanking the field disables the button but leaves
                // the last non-blank name in the record.
                if (RecipeFragment.this.recipeNameInput.getText().toString().trim().length() > 0) {
                    RecipeFragment.this.contributeButton.setEnabled(true);
                    RecipeFragment.this.contributeButton.setTextColor(RecipeFragment.this.getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.hasUnsavedInput = true;
                    RecipeFragment.this.contributionRecorder.setRecipeName(RecipeFragment.this.recipeNameInput.getText().toString().trim());
                } else {
                    RecipeFragment.this.contributeButton.setEnabled(false);
                    RecipeFragment.this.contributeButton.setTextColor(RecipeFragment.this.getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.hasUnsavedInput = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start two submissions. Every path that
                // does not submit, or fails to sign in, re-enables it.
                RecipeFragment.this.contributeButton.setEnabled(false);
                RecipeFragment.this.preferences = RecipeFragment.this.getActivity().getSharedPreferences("myPref", 0);
                if (RecipeFragment.this.firebaseAuth.getCurrentUser() != null) {
                    RecipeFragment.this.submitContribution();
                } else if (AppUtils.checkNetworkToast(RecipeFragment.this.getContext(), true, (String) null)) {
                    RecipeFragment.this.showLoginDialog();
                } else {
                    RecipeFragment.this.contributeButton.setEnabled(true);
                }
            }
        });
        this.ingredientNameInput = (ExtendedAutoCompleteTextView) this.getView().findViewById(R.id.ingredient_name);
        (new RecipeFragment.LoadIngredientNamesTask(this.getActivity())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        this.ingredientQuantityInput = (ExtendedAutoCompleteTextView) this.getView().findViewById(R.id.ingredient_quantity);
        this.ingredientUnitInput = (ExtendedAutoCompleteTextView) this.getView().findViewById(R.id.ingredient_unit);
        List<String> servingsList = new ArrayList();
        servingsList.add("2");
        servingsList.add("4");
        servingsList.add("6");
        servingsList.add("8");
        // Suggests 2, 4, 6 and 8 servings. The field still accepts free text, which
        // collectFormValues parses as an integer.
        ArrayAdapter<Object> servingAdapter = new ArrayAdapter(this.getActivity(), R.layout.one_item_unit, servingsList.toArray());
        this.servingsInput.setAdapter(servingAdapter);
        this.servingsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            RecipeFragment.this.servingsInput.showDropDown();
                        } else {
                            RecipeFragment.this.servingsInput.dismissDropDown();
                        }

                    }
                }, 50L);
            }
        });
        List<String> unitsList = new ArrayList();
        // Unit suggestions come from every unit that IngredientUnit returns, in that order.
        IngredientUnit mIngredientUnit = IngredientUnit.getInstance(this.getActivity());
        Iterator unitIterator = mIngredientUnit.getAllUnits().iterator();

        while (unitIterator.hasNext()) {
            IngredientUnit u = (IngredientUnit) unitIterator.next();
            unitsList.add(u.getName());
        }

        ArrayAdapter<Object> unitAdapter = new ArrayAdapter(this.getActivity(), R.layout.one_item_unit, unitsList.toArray());
        this.ingredientUnitInput.setAdapter(unitAdapter);
        this.addIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three ingredient fields must be non-blank after trimming, otherwise a toast
                // asks for every value.
                if (!RecipeFragment.this.ingredientNameInput.getText().toString().trim().equalsIgnoreCase("") && !RecipeFragment.this.ingredientQuantityInput.getText().toString().trim().equalsIgnoreCase("") && !RecipeFragment.this.ingredientUnitInput.getText().toString().trim().equalsIgnoreCase("")) {
                    // Names are compared trimmed and case-insensitively, so "Salt" and "salt "
                    // count as the same ingredient.
                    if (this.isDuplicateIngredient(RecipeFragment.this.ingredients, RecipeFragment.this.ingredientNameInput.getText().toString().trim())) {
                        AppUtils.showToastWithDuration(RecipeFragment.this.getActivity(), RecipeFragment.this.getActivity().getString(R.string.can_t_add_duplicate_ingredients), Toast.LENGTH_LONG);
                    } else {
                        Ingredient dbIngredient = new Ingredient(0, RecipeFragment.this.ingredientNameInput.getText().toString().trim(), "", RecipeFragment.this.ingredientQuantityInput.getText().toString().trim(), RecipeFragment.this.ingredientUnitInput.getText().toString().trim(), (String) null, 0, 0.0F);
                        RecipeFragment.this.ingredients.add(dbIngredient);
                        // The adapter is created on the first item; later additions only notify
                        // it. If the list was emptied and refilled, a fresh adapter replaces the
                        // old one.
                        if (RecipeFragment.this.ingredients.size() == 1) {
                            RecipeFragment.this.ingredientAdapter = new IngredientAdapter(RecipeFragment.this.getActivity(), RecipeFragment.this.ingredients);
                            RecipeFragment.this.ingredientsListView.setAdapter(RecipeFragment.this.ingredientAdapter);
                        } else {
                            RecipeFragment.this.ingredientAdapter.notifyDataSetChanged();
                        }

                        // Clears all three fields and returns focus to the name field so the next
                        // ingredient can be typed straight away.
                        RecipeFragment.this.ingredientNameInput.setText("");
                        RecipeFragment.this.ingredientQuantityInput.setText("");
                        RecipeFragment.this.ingredientUnitInput.setText("");
                        RecipeFragment.this.ingredientNameInput.requestFocus();
                    }
                } else {
                    AppUtils.showToastWithDuration(RecipeFragment.this.getActivity(), RecipeFragment.this.getActivity().getString(R.string.enter_all_ingredient_values), Toast.LENGTH_LONG);
                }

            }

            // Linear scan that stops at the first stored name equal to the target, ignoring case.
            // The stored name is trimmed; the target is expected to be trimmed by the caller.
            private boolean isDuplicateIngredient(List ingredients, String targetIngredient) {
                Boolean duplicate = false;
                Iterator ingredientIterator = ingredients.iterator();

                while (ingredientIterator.hasNext()) {
                    Ingredient ingredient = (Ingredient) ingredientIterator.next();
                    if (ingredient.getName().trim().equalsIgnoreCase(targetIngredient)) {
                        duplicate = true;
                        break;
                    }
                }

                return duplicate;
            }
        });
        this.addPreparationStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step needs only a non-blank description. Each step is stored trimmed and
                // appended to both preparationSummary and the list.
                if (!RecipeFragment.this.descriptionView.getText().toString().trim().equalsIgnoreCase("")) {
                    PreparationStep preparationStep = new PreparationStep(RecipeFragment.this.descriptionView.getText().toString().trim(), "");
                    if (RecipeFragment.this.preparationSummary.equalsIgnoreCase("")) {
                        RecipeFragment.this.preparationSummary = preparationStep.getDescription();
                    } else {
                        RecipeFragment.this.preparationSummary = RecipeFragment.this.preparationSummary + "|" + preparationStep.getDescription();
                    }

                    RecipeFragment.this.preparationSteps.add(preparationStep);
                    // As with ingredients, the step adapter is created on the first step and
                    // notified on later ones.
                    if (RecipeFragment.this.preparationSteps.size() == 1) {
                        RecipeFragment.this.preparationAdapter = new PreparationAdapter(RecipeFragment.this.getActivity(), RecipeFragment.this.preparationSteps);
                        RecipeFragment.this.methodListView.setAdapter(RecipeFragment.this.preparationAdapter);
                    } else {
                        RecipeFragment.this.preparationAdapter.notifyDataSetChanged();
                    }

                    RecipeFragment.this.descriptionView.setText("");
                } else {
                    AppUtils.showToastWithDuration(RecipeFragment.this.getActivity(), RecipeFragment.this.getActivity().getString(R.string.enter_all_preparation_step_values), Toast.LENGTH_LONG);
                }

            }
        });
        this.underlineIngredient = (RelativeLayout) this.getView().findViewById(R.id.underline_ingredient);
        this.underlinePreparation = (RelativeLayout) this.getView().findViewById(R.id.underline_preparation);
        this.ingredientsListView = (ListView) this.getView().findViewById(R.id.list_ingredients);
        this.methodListView = (ListView) this.getView().findViewById(R.id.list_method);
        LayoutInflater inflaterObj = LayoutInflater.from(this.getActivity());
        View header = inflaterObj.inflate(R.layout.header_preparation_steps_contribution_listview, (ViewGroup) null);
        // The header is added before any adapter is set on this list, which older platform
        // versions require.
        this.methodListView.addHeaderView(header);
        // The two tab buttons switch between the ingredients panel and the method panel, and move
        // the underline and the focus with them.
        this.ingredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeFragment.this.ingredientNameInput.requestFocus();
                RecipeFragment.this.ingredientsLayout.setVisibility(View.VISIBLE);
                RecipeFragment.this.methodLayout.setVisibility(View.GONE);
                RecipeFragment.this.underlineIngredient.setVisibility(View.VISIBLE);
                RecipeFragment.this.underlinePreparation.setVisibility(View.INVISIBLE);
            }
        });
        this.preparationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeFragment.this.descriptionView.requestFocus();
                RecipeFragment.this.ingredientsLayout.setVisibility(View.GONE);
                RecipeFragment.this.methodLayout.setVisibility(View.VISIBLE);
                RecipeFragment.this.underlineIngredient.setVisibility(View.INVISIBLE);
                RecipeFragment.this.underlinePreparation.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the image opens the photo picker, with camera or library as the source.
        this.contributeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeFragment.this.showMediaPicker(true);
            }
        });
        // Created after the listeners are attached but within the same call, so both lists exist
        // before any tap can reach the add or submit handlers.
        this.ingredients = new ArrayList();
        this.preparationSteps = new ArrayList();
        this.ingredientUnitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            RecipeFragment.this.ingredientUnitInput.showDropDown();
                        } else {
                            RecipeFragment.this.ingredientUnitInput.dismissDropDown();
                        }

                    }
                }, 50L);
            }
        });
        this.ingredientNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            RecipeFragment.this.ingredientNameInput.showDropDown();
                        } else {
                            RecipeFragment.this.ingredientNameInput.dismissDropDown();
                        }

                    }
                }, 200L);
            }
        });
    }

    // 224: camera capture, 532: image picked from the library, 990: sign-in flow
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Exception e;
        // A capture succeeds only with result code -1 and extras present. The thumbnail is written
        // to a new temp file, previewed and announced to the media scanner. mediaUri is cleared so
        // the upload uses the file.
        if (requestCode == 224) {
            try {
                if (resultCode == -1 && data != null && data.getExtras() != null) {
                    String imageFileName = "IMG_" + this.timestampFormat.format(new Date()) + "_";
                    File mediaStorageDir = this.getStorageDir();

                    try {
                        // createTempFile adds a unique suffix to "IMG_<stamp>_" and creates an
                        // empty ".jpg" that writeThumbnail fills. If this throws, photoPath keeps
                        // its previous value.
                        File capturedFile = File.createTempFile(imageFileName, ".jpg", mediaStorageDir);
                        this.photoPath = capturedFile.getAbsolutePath();
                        this.mediaUri = null;
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }

                    this.capturedBitmap = (Bitmap) data.getExtras().get("data");
                    this.writeThumbnail(this.photoPath);
                    this.loadPreview();
                    this.scanMediaFile();
                }
            } catch (Exception captureException) {
                e = captureException;
                e.printStackTrace();
            }
        } else if (requestCode == 532) {
            try {
                String selectedFilePath;
                // Cleared so a later writeThumbnail would decode the picked file rather than reuse
                // an old camera bitmap.
                this.capturedBitmap = null;
                if (data != null) {
                    if (data.getClipData() == null) {
                        selectedFilePath = this.getRealPathFromUri(data.getData(), this.getActivity());
                        if (app.media.AppUtils.isUnsupportedMediaFormat(this.getContext(), data.getData())) {
                            AppUtils.showToastWithDuration(this.getContext(), this.getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            return;
                        }

                        this.photoPath = selectedFilePath;
                        this.mediaUri = data.getData();
                    } else {
                        ClipData mcData = data.getClipData();
                        Uri image = mcData.getItemAt(0).getUri();
                        Uri uri = Uri.parse(data.getDataString());
                        selectedFilePath = FilePathUtils.getPath(this.getContext(), image);
                        // When FilePathUtils cannot resolve the first item, the "_data" lookup on
                        // the intent's data string is tried.
                        if (selectedFilePath == null || selectedFilePath.equalsIgnoreCase("")) {
                            selectedFilePath = this.getRealPathFromUri(uri, this.getActivity());
                        }

                        if (app.media.AppUtils.isUnsupportedMediaFormat(this.getContext(), image)) {
                            AppUtils.showToastWithDuration(this.getContext(), this.getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            return;
                        }

                        this.photoPath = selectedFilePath;
                        this.mediaUri = data.getData();
                    }

                    this.loadPreview();
                }
            } catch (Exception pickException) {
                e = pickException;
                e.printStackTrace();
            }
        } else if (requestCode == 990) {
            if (resultCode == -1) {
                IdpResponse response = IdpResponse.fromResultIntent(data);
                if (response != null) {
                    response.getProviderType();
                }

                if (this.firebaseAuth != null) {
                    if (this.currentUser == null) {
                        this.currentUser = this.firebaseAuth.getCurrentUser();
                    }

                    Map<String, Object> configDataMap;
                    Map<String, Object> userDataMap;
                    OnCompleteListener<Void> firestoreSaveCallback;
                    if (this.currentUser != null) {
                        this.userId = this.getCurrentUid();
                        ((NavDrawerActivity) this.getActivity()).postFireBaseLoginWorkEduReview(true, true);
                        if (this.pendingPhotoPicker) {
                            this.showMediaPicker(true);
                            this.pendingPhotoPicker = false;
                        }

                        this.prefsEditor.putString("userEmailId", this.currentUser.getEmail());
                        this.prefsEditor.apply();
                        // The editor is applied twice, once after the email and again with the
                        // uid; both values end up in "myPref".
                        this.prefsEditor.putString("firebase_user_id", this.currentUser.getUid()).apply();
                        AppConfig configData = new AppConfig("80", "Russia", "com.seltavik.cg.russia", (String) null);
                        FirebaseFirestore mFirebaseFirestore = FirebaseFirestore.getInstance();
                        WriteBatch firestoreBatch = mFirebaseFirestore.batch();
                        configDataMap = configData.toMap();
                        // Written to user_detail/<uid>/app_collection/220; the profile below goes
                        // to user_detail/<uid>/profile/login_info. Both are set in one atomic
                        // batch.
                        firestoreBatch.set(mFirebaseFirestore.collection(this.userDetailPath).document(this.currentUser.getUid()).collection("app_collection").document("220"), configDataMap);
                        // String.valueOf turns a missing photo url into the text "null".
                        UserProfile userprofile = new UserProfile(this.currentUser.getUid(), this.currentUser.getDisplayName(), this.currentUser.getEmail(), String.valueOf(this.currentUser.getPhotoUrl()));
                        userDataMap = userprofile.toMap();
                        firestoreBatch.set(mFirebaseFirestore.collection(this.userDetailPath).document(this.currentUser.getUid()).collection("profile").document("login_info"), userDataMap);
                        firestoreSaveCallback = new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Records in preferences whether the batch reached Firestore; a
                                // failure only stores false and logs, and it does not affect the
                                // submission.
                                if (task.isSuccessful()) {
                                    RecipeFragment.this.prefsEditor.putBoolean("is_firebase_login", true).apply();
                                    System.out.println("onActivityResult User Detail saved Data saved ");
                                } else {
                                    RecipeFragment.this.prefsEditor.putBoolean("is_firebase_login", false).apply();
                                    System.out.println("onActivityResult Data not saved :" + task.getException());
                                }
                            }
                        };

                        try {
                            Task firestoreCommitTask = firestoreBatch.commit();
                            firestoreCommitTask.addOnCompleteListener(this.getActivity(), firestoreSaveCallback);
                        } catch (Exception commitException) {
                            commitException.printStackTrace();
                        }

                        // Runs right after the commit is started, so the contribution save and the
                        // profile write proceed in parallel.
                        this.submitContribution();
                    }
                }
            } else if (this.recipeNameInput.getText().toString().trim().length() > 0) {
                this.contributeButton.setEnabled(true);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionDenyCount;
        switch (requestCode) {
            case 101:
                // Grant results of 0 mean granted. This branch requires the first two results to
                // be granted before it opens the picker with request code 532.
                if (grantResults.length > 0 && grantResults[0] == 0 && grantResults[1] == 0) {
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.select_file_msg)), 532);
                    return;
                }

                // On platforms without runtime permissions the denial is neither counted nor
                // explained.
                if (!app.media.AppUtils.isRuntimePermissionSdk()) {
                    return;
                }

                // after repeated denials, point the user to the app settings
                permissionDenyCount = this.preferences.getInt("permission_deny_count", 0) + 1;
                this.prefsEditor.putInt("permission_deny_count", permissionDenyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if (permissionDenyCount >= 2) {
                    this.showPermissionDialog(true);
                }
                break;
            case 224:
                // Only the first grant result is checked here, because the camera request is for a
                // single permission.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.launchCamera(224);
                    return;
                }

                if (!app.media.AppUtils.isRuntimePermissionSdk()) {
                    return;
                }

                permissionDenyCount = this.preferences.getInt("permission_deny_count", 0) + 1;
                this.prefsEditor.putInt("permission_deny_count", permissionDenyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if (permissionDenyCount >= 2) {
                    this.showPermissionDialog(true);
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.reloadOnResume) {
            this.reloadOnResume = false;
            ((ContributionActivity) this.getContext()).showDetailFragment(this.tableName, "food_view");
        }

    }

    @Override
    public void onStop() {
        // If the activity stops while anonymous sign-in is pending, the activity-scoped listener
        // will not run, so the flag is cleared and the button enabled again here.
        super.onStop();
        if (this.anonymousSignInPending) {
            this.anonymousSignInPending = false;
            this.contributeButton.setEnabled(true);
        }

    }

    /**
     * Reads all ingredient names from the local database on a worker thread into the outer
     * ingredientNames field, then builds the name field's suggestion adapter on the main thread.
     * The background result is always null; the names travel through the shared field instead.
     */
    class LoadIngredientNamesTask extends AsyncTask {
        private Context context;

        public LoadIngredientNamesTask(Context context) {
            this.context = context;
        }

        /**
         * Called from doInBackground, so the database read runs off the main thread. It always
         * returns null.
         */
        protected String loadIngredientNames(Void... arg0) {
            DatabaseHelper dbHelper = new DatabaseHelper();
            ingredientNames = dbHelper.getInstance(this.context).getIngredientNames();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            showIngredientNames((String) o);
        }

        /**
         * Runs on the main thread after the background read. It copies the names into a list and
         * attaches an adapter that shows them in one_item_ingredient_add's text1 view.
         */
        protected void showIngredientNames(String args) {
            super.onPostExecute(args);
            List<Object> ingredientNamesList = new ArrayList();
            Iterator nameIterator = ingredientNames.iterator();

            while (nameIterator.hasNext()) {
                String name = (String) nameIterator.next();
                ingredientNamesList.add(name);
            }

            ArrayAdapter<Object> adapter = new ArrayAdapter(RecipeFragment.this.getActivity(), R.layout.one_item_ingredient_add, R.id.text1, ingredientNamesList.toArray());
            ingredientNameInput.setAdapter(adapter);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw AsyncTask passes an Object array, which is cast to Void[] before delegating;
            // executeOnExecutor supplied an empty Void array.
            return loadIngredientNames((Void[]) objects);
        }
    }
}

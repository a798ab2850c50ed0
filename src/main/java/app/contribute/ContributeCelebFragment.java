/*
 * A contribution form for one data category: when the activity is created it reads the table name
 * from the arguments, builds one labelled input row per field known for that table, appends a Note
 * row, and keeps the inputs in valueViews in the same order as labels. The contribute button is
 * enabled only while the name field holds text. Pressing it submits at once for a signed-in user;
 * otherwise a login dialog leads through email sign-in (onActivityResult) or guest sign-in
 * (signInAnonymously), and both end in submitContribution. submitContribution copies the row
 * values into the shared ContributionData, passes it to SaveContributionToFirebaseService, and
 * once that completes uploads the picked image. The image comes from the camera or gallery through
 * showMediaPicker; onActivityResult stores mediaPath and mediaUri, and onRequestPermissionsResult
 * resumes the pick after a permission prompt.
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
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.media.AnalyticsTracker;
import analytics.AnalyticsTrackerImpl;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import app.config.AppSettings;
import app.data.AppUtils;
import app.data.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.model.AppConfig;
import app.model.ContributionData;
import model.UserProfile;

import app.callback.ImageBytesCallback;
import app.callback.SaveCallback;
import callback.UploadCallback;

import app.media.BitmapUtils;
import app.media.FilePathUtils;

public class ContributeCelebFragment extends Fragment {
    /**
     * Filled with eight category names in onActivityCreated.
     */
    ArrayList placeCategories = new ArrayList<String>();
    /**
     * Captured when the fragment is constructed, so currentUser may be null here and is refreshed
     * later by getUserId or by the sign-in result.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser currentUser = auth.getCurrentUser();
    /**
     * Middle segment of every name built by buildFileName; nothing in this class changes it from
     * 0, so with user "abc" and timestamp 12345 the name is "abc_0_12345".
     */
    private int fileCounter = 0;
    /**
     * userId follows getUserId and can be null while nobody is signed in; userDetailTable names
     * the Firestore collection that the sign-in result writes the user's app and profile documents
     * under.
     */
    private String userId, contributionTable, userDetailTable;
    /**
     * Content URI of a gallery pick. The camera path sets it to null, and uploadContributionImage
     * uses that to choose between re-encoding bytes from the URI and uploading the saved file.
     */
    private Uri mediaUri;
    private LinearLayout otherTextLayout;
    /**
     * One record per fragment. onActivityCreated fills the fixed fields, the name watcher sets the
     * name, saveFieldValues and submitContribution add the rest, and the whole record is handed to
     * the save service.
     */
    ContributionData contributionData;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Empty until an image is chosen or captured; a file name is attached to the record and an
     * upload attempted only when a file exists at this path.
     */
    private String mediaPath = "";
    private EditText recipeName;
    private Button contributeButton;
    private String tableName;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Same value as the storage permission request code that onMediaOptionSelected sends and
     * onRequestPermissionsResult handles.
     */
    private final int permissionRequestCode = 101;
    /**
     * Target width in pixels for saveResizedImage, and the bound used when a full decode fails and
     * a sampled decode is tried instead.
     */
    private final int maxImageSize = 320;
    /**
     * Set once in onActivityCreated and used as the last segment of every file name this fragment
     * builds, so upload name and record name agree.
     */
    private long timestamp;
    private final int unsetValue = -1;
    /**
     * Checked after a successful email sign-in; when set, the media picker opens and the flag is
     * cleared.
     */
    private boolean pendingImageDialog = false;
    public AnalyticsTracker tracker = null;
    /**
     * labels and valueViews are parallel lists: the label at index i was shown beside the input at
     * index i, and saveFieldValues depends on that pairing to route each value.
     */
    private ArrayList labels;
    private ArrayList valueViews;
    /**
     * Thumbnail from the camera result; null after a gallery pick. When set, saveResizedImage
     * writes it out as is instead of decoding the file.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Yields a stamp such as yyyyMMdd_HHmmss that prefixes the temporary camera file name.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    final ArrayList pendingItems = new ArrayList();
    final ArrayList pendingValues = new ArrayList();

    /**
     * Set when the save finishes or fails; onResume then clears it and switches the activity back
     * to the list view, once.
     */
    private boolean needsReload = false;

    /**
     * The result comes back to onActivityResult under the given code; with code 224 the small
     * captured bitmap arrives in the "data" extra.
     */
    private void startImageCapture(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs after sign-in is settled: it collects field values, chooses a category key, names the
     * contributor, attaches the media file name, and starts the save service whose callbacks drive
     * the progress bar and what is shown next.
     */
    private void submitContribution() {
        // Must run first so the record sent to the service holds the current text of every row.
        saveFieldValues();
        System.out.println("Contribute FireStore : contribute to fireStore");

        // Matching ignores case, so "FLORA" maps to "flora" and "Celebrity_Cells" maps to
        // "people"; any table not listed, for example "food", falls into "Miscellaneous" before
        // being title-cased for the service.
        String categoryTemp;
        if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
            categoryTemp = "people";
        } else if (tableName.equalsIgnoreCase("flora")) {
            categoryTemp = "flora";
        } else if (tableName.equalsIgnoreCase("animal")) {
            categoryTemp = "animal";
        } else if (tableName.equalsIgnoreCase("movie")) {
            categoryTemp = "movie";
        } else {
            categoryTemp = "Miscellaneous";
        }
        String name;

        // A signed-in user, anonymous included, gets the label from AppUtils; without a user the
        // guest string resource is stored as the name.
        if (auth.getCurrentUser() != null) {
            name = AppUtils.getUserLabel(getActivity());
        } else {
            name = getContext().getResources().getString(R.string.sign_in_guest_text);
        }
        contributionData.setContributorName(name);

        // With mediaPath still "" the File points at no existing file, so the record gets no file
        // name and no local path.
        File file = null;
        try {
            if (mediaPath != null) {
                file = new File(mediaPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The record gets the extensionless name (user, counter, timestamp) that matches the
        // ".jpg" object uploadContributionImage later writes under the photo folder.
        if (file != null && file.exists()) {
            contributionData.setFileName(buildFileName(true, false));
            contributionData.setLocalMediaPath(mediaPath);
        }

        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            // Passed to the service starter together with the timestamp, category key, callbacks
            // and the record.
            Intent intentService = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // AppUtils.toTitleCase turns the category into the key the service stores under. timestamp
            // is fixed for the life of this fragment, so every submit from it uses the same value.
            SaveContributionToFirebaseService.start(getActivity(), timestamp, AppUtils.toTitleCase(categoryTemp), intentService, new SaveCallback() {
                // The service may report from another thread, so each callback hops to the UI
                // thread before touching views.
                @Override
                public void onStarted() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Contribute FireStore : Start");
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
                        }
                    });
                }

                // On failure the spinner hides, and after 200 ms a toast appears and the activity
                // switches to the list view; needsReload makes onResume switch again when the user
                // returns.
                @Override
                public void onFailed() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Contribute FireStore : Fail");
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The 200 ms delay lets the spinner change land on screen before the
                            // toast and the fragment switch.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    AppUtils.showToastRes(getContext(), R.string.contribution_failed);
                                    ((ContributionActivity) getContext()).showDetailFragment(tableName, "list_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                }
                            }, 200);
                            needsReload = true;
                        }
                    });

                }

                // On success the image upload starts only if the network check passes; passing
                // false suppresses its toast. The record has already been saved with the file name
                // chosen in submitContribution.
                @Override
                public void onCompleted() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Contribute FireStore : Complete");
                            Boolean contributionVisited = AppUtils.checkNetworkToast(getContext(), false, "");
                            if (contributionVisited) {
                              uploadContributionImage();
                            }
                            // Static flag read by ContributionActivity; it is set whether or not
                            // an image upload was started.
                            ContributionActivity.isPlaceMapShown = true;
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // After 200 ms the confirmation toast appears and the hosting activity
                            // finishes, closing this form.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    showSubmittedToast();
                                    ((ContributionActivity) getContext()).finish();
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                }
                            }, 200);
                            needsReload = true;
                        }
                    });
                }
            }, contributionData);
        } catch (Exception e) {
            // If starting the service throws, the same failure handling runs here directly:
            // spinner hidden, failure toast, list view.
            e.printStackTrace();
          progressBar.setVisibility(View.GONE);
            AppUtils.showToastRes(getContext(), R.string.contribution_failed);
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "list_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }

    /**
     * Walks labels and valueViews together and skips any input that is blank after trimming. The
     * label is trimmed, lower-cased and has underscores turned into spaces, so " Note" becomes
     * "note" and "Born_On" becomes "born on". Labels with no matching case are dropped without
     * error.
     */
    private void saveFieldValues() {

        for (int i = 0; (i < valueViews.size()); i++) {
            if (((TextView) valueViews.get(i)).getText() != null && !((TextView) valueViews.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                String tempLabel = ((String) labels.get(i)).trim().toLowerCase().replace("_", " ");
                // Line breaks become ", " and a doubled comma is collapsed, so "a,\nb" becomes
                // "a,, b" and then "a, b", and "Drama\nComedy" becomes "Drama, Comedy".
                String value = ((TextView)valueViews.get(i)).getText().toString().replace("\n", ", ").replace(",,", ",").trim() ;
                // Each line break becomes a literal backslash-n with spaces around it, so "x\ny"
                // is stored as "x \n y" and can be split back into lines later.
                String originalValue = ((TextView)valueViews.get(i)).getText().toString().replace("\n", " \\n ").trim() ;

                // free text fields keep their line breaks, all others are joined by commas
                switch (tempLabel) {
                    case "rating":
                        contributionData.setRating(value);
                        break;
                    // Description, movie plot and note take originalValue; every other field takes
                    // the comma-joined value.
                    case "description" :
                        contributionData.setDescription(originalValue);
                        break;
                    case "awards" :
                        contributionData.setAwards(value);
                        break;
                    case "achievement" :
                        contributionData.setAchievement(value);
                        break;
                    case "endangered" :
                        contributionData.setEndangered(value);
                        break;
                    case "facebook account" :
                        contributionData.setFacebookAccount(value);
                        break;
                    case "other names" :
                        contributionData.setOtherNames(value);
                        break;
                    case "real name" :
                        contributionData.setRealName(value);
                        break;
                    case "website" :
                        contributionData.setWebsite(value);
                        break;
                    case "born on" :
                        contributionData.setBornOn(value);
                        break;
                    case "based on" :
                        contributionData.setBasedOn(value);
                        break;
                    case "active" :
                        contributionData.setActive(value);
                        break;
                    case "spouse" :
                        contributionData.setSpouse(value);
                        break;
                    case "female" :
                        contributionData.setFemale(value);
                        break;
                    case "male" :
                        contributionData.setMale(value);
                        break;
                    case "baby" :
                        contributionData.setBaby(value);
                        break;
                    case "starring" :
                        contributionData.setStarring(value);
                        break;
                    case "debut" :
                        contributionData.setDebut(value);
                        break;
                    case "type" :
                        contributionData.setType(value);
                        break;
                    case "family" :
                        contributionData.setFamily(value);
                        break;
                    case "movie language" :
                        contributionData.setMovieLanguage(value);
                        break;
                    case "running time" :
                        contributionData.setRunningTime(value);
                        break;
                    case "countries" :
                        contributionData.setCountries(value);
                        break;
                    case "released on" :
                        contributionData.setReleasedOn(value);
                        break;
                    case "released in" :
                        contributionData.setReleasedIn(value);
                        break;
                    case "music play" :
                        contributionData.setMusicPlay(value);
                        break;
                    case "budget" :
                        contributionData.setBudget(value);
                        break;
                    case "box office" :
                        contributionData.setBoxOffice(value);
                        break;
                    case "production company" :
                        contributionData.setProductionCompany(value);
                        break;
                    case "distributor" :
                        contributionData.setDistributor(value);
                        break;
                    case "directed by" :
                        contributionData.setDirectedBy(value);
                        break;
                    case "screen play" :
                        contributionData.setScreenPlay(value);
                        break;
                    case "writer" :
                        contributionData.setWriter(value);
                        break;
                    case "editor" :
                        contributionData.setEditor(value);
                        break;
                    case "producer" :
                        contributionData.setProducer(value);
                        break;
                    case "cinematographer" :
                        contributionData.setCinematographer(value);
                        break;
                    case "narrator" :
                        contributionData.setNarrator(value);
                        break;
                    case "asin" :
                        contributionData.setAsin(value);
                        break;
                    case "twitter account" :
                        contributionData.setTwitterAccount(value);
                        break;
                    case "movie plot" :
                        contributionData.setMoviePlot(originalValue);
                        break;
                    case "movie type" :
                        contributionData.setMovieType(value);
                        break;
                    case "gender" :
                        contributionData.setGender(value);
                        break;
                    // Taxonomy and life-history labels, used by the animal and flora tables,
                    // follow; each maps one-to-one onto a setter of the same name.
                    case "kingdom":
                        contributionData.setKingdom(value);
                        break;
                    case "sub family":
                        contributionData.setSubFamily(value);
                        break;
                    case "tribe":
                        contributionData.setTribe(value);
                        break;
                    case "sub tribe":
                        contributionData.setSubTribe(value);
                        break;
                    case "genus":
                        contributionData.setGenus(value);
                        break;
                    case "species":
                        contributionData.setSpecies(value);
                        break;
                    case "scientific name":
                        contributionData.setScientificName(value);
                        break;
                    case "clade":
                        contributionData.setClade(value);
                        break;
                    case "lower classification":
                        contributionData.setLowerClassification(value);
                        break;
                    case "class":
                        contributionData.setClass(value);
                        break;
                    case "risk category":
                        contributionData.setRiskCategory(value);
                        break;
                    case "group name":
                        contributionData.setGroupName(value);
                        break;
                    case "group":
                        contributionData.setGroup(value);
                        break;
                    case "order":
                        contributionData.setOrder(value);
                        break;
                    case "found in":
                        contributionData.setFoundIn(value);
                        break;
                    case "habitats":
                        contributionData.setHabitats(value);
                        break;
                    case "gestation":
                        contributionData.setGestation(value);
                        break;
                    case "maximum longevity":
                        contributionData.setMaximumLongevity(value);
                        break;
                    case "litter size":
                        contributionData.setLitterSize(value);
                        break;
                    case "weaning":
                        contributionData.setWeaning(value);
                        break;
                    case "female maturity":
                        contributionData.setFemaleMaturity(value);
                        break;
                    case "male maturity":
                        contributionData.setMaleMaturity(value);
                        break;
                    case "litters per year":
                        contributionData.setLittersPerYear(value);
                        break;
                    case "zoo":
                        contributionData.setZoo(value);
                        break;
                    case "adult weight":
                        contributionData.setAdultWeight(value);
                        break;
                    case "weight at birth":
                        contributionData.setWeightAtBirth(value);
                        break;
                    case "temperature":
                        contributionData.setTemperature(value);
                        break;
                    case "basal metabolic rate":
                        contributionData.setBasalMetabolicRate(value);
                        break;
                    case "interval between litters":
                        contributionData.setIntervalBetweenLitters(value);
                        break;
                    case "mortality rate doubling time":
                        contributionData.setMortalityRateDoublingTime(value);
                        break;
                    // Matches the " Note" row that onActivityCreated appends last, after trimming
                    // and lower-casing.
                    case "note":
                        contributionData.setNote(originalValue);
                        break;
                }
            }
        }
    }

    /**
     * The flag picks between the media-and-camera message and the microphone message; the positive
     * button opens this app's system settings page and the negative one only dismisses.
     */
    private void showPermissionDeniedDialog(boolean mediaPermissionMsg) {
        String message;
        if (mediaPermissionMsg) {
            message = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        } else {
            message = "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText("Permission required");
        titleTextView.setPadding(10, 10, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        // Html.fromHtml renders the <b> tags as bold and &amp; as "&". The dialog cannot be
        // dismissed by tapping outside it.
        alertDialog.setCancelable(false).setCustomTitle(titleTextView).setMessage(Html.fromHtml(message))
                .setPositiveButton("Open Settings", (DialogInterface.OnClickListener) (arg0, arg1) -> openAppSettings(arg0, arg1))
                .setNegativeButton("Cancel",  (arg0, arg1) -> closeDialog(arg0, arg1));
        // The buttons and the message view can only be found after show() has created them, which
        // is why these lookups come after it.
        Dialog dialog = alertDialog.show();
        Button btn = (Button) dialog.findViewById(android.R.id.button1);
        // Removing the transformation method keeps the button labels in the case they were written
        // in, instead of the button's default text transform.
        btn.setTransformationMethod(null);
        btn = (Button) dialog.findViewById(android.R.id.button2);
        btn.setTransformationMethod(null);
        TextView tvMessage = (TextView) dialog.findViewById(android.R.id.message);
        tvMessage.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Opens the URI through the content resolver, decodes the whole image, re-encodes it as JPEG
     * at quality 50 and hands the bytes to the callback. The callback runs only when decoding
     * succeeded.
     */
    private void readImageBytes(Uri uri, final ImageBytesCallback callback) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        try {
            final ParcelFileDescriptor parcelFileDescriptor =
                    getContext().getContentResolver().openFileDescriptor(uri, "r");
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
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 50 gives a smaller upload than the quality-95 file saveResizedImage writes for
        // camera captures.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        callback.onBytesReady(byteArray);
    }

    /**
     * Two paths. With a camera thumbnail in capturedBitmap it writes that bitmap to imgPath at
     * JPEG quality 95 and recycles it. Otherwise it decodes the file at imgPath, scales it to 320
     * pixels wide with proportional height, and overwrites the same file. Errors are logged and
     * leave the file as it was.
     */
    private void saveResizedImage(String imgPath) {
        try {
            // Once recycled, the bitmap cannot be compressed, so nothing is written.
            Bitmap bm = capturedBitmap;
            if (bm != null) {
                if (bm.isRecycled()) {
                    return;
                }
                File f = new File(imgPath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                return;
            }
            Bitmap image = null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, halving the memory the full decode
            // needs.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            if (!imgPath.equalsIgnoreCase("")) {
                try {
                    if (imageView != null) {
                        imageView.destroyDrawingCache();
                    }
                    image = BitmapFactory.decodeFile(imgPath, o);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A sampled decode bounded by 320 by 320 is the fallback when the plain decode
            // returned nothing.
            if (image == null) {
                image = BitmapUtils.decodeSampledBitmap(imgPath, maxImageSize, maxImageSize, BitmapUtils.ScaleMode.FIT);
            }
            int height = 0;
            try {
                // Multiplying before dividing keeps precision in integer arithmetic: a 1280 by 960
                // image gives 960*320/1280 = 240, and a 1000 by 333 image gives 106560/1000 = 106.
                // A null image leaves the height at 0.
                height = image.getHeight() * maxImageSize / image.getWidth();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The result is always 320 wide whatever the source width, so smaller images are
            // scaled up.
            Bitmap bitmap = scaleBitmap(image, height, maxImageSize);

            if (image != null) {
                image.recycle();
            }
            if (bitmap.isRecycled()) {
                return;
            }
            // Writes over the source path, so the file later uploaded is the resized copy.
            File f = new File(imgPath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the network check, it starts an anonymous Firebase sign-in; on success it refreshes
     * userId, submits the contribution and tells the NavDrawerActivity about the login. On failure
     * it only logs.
     */
    private void signInAnonymously() {

        if (AppUtils.checkNetworkToast(getContext(), true, null)) {
            Task<AuthResult> t = FirebaseAuth.getInstance().signInAnonymously();
            t.addOnCompleteListener(getActivity(), new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        AuthResult user = (AuthResult) task.getResult();
                        System.out.println("AnonymousLogin succeded--" + " Uid: " + user.getUser().getUid());
                        userId = getUserId();
                        submitContribution();
                        ((NavDrawerActivity)getActivity()).postFireBaseLoginWorkEduReview(true,true);
                    } else {
                        System.out.println("--AnonymousLogin failed--: " + task.getException());
                    }
                }
            });
            // Runs as soon as the listener is registered, not when sign-in finishes, so the button
            // is usable again while the sign-in is still pending.
            contributeButton.setEnabled(true);
        }

    }

    /**
     * Shown only when no user is signed in. The dialog offers email sign-in, guest sign-in or
     * later, and cannot be cancelled, so one of the three handlers always runs and either
     * continues the submit or re-enables the button.
     */
    private void showLoginDialog() {

        String message = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            final Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            dialog.setContentView(R.layout.dialog_firebase_login);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.login_title);
            tvTitle.setText(R.string.user_login_text);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.login_msg);
            // Falls back to a generic login message if the resource lookup gave null.
            tvMessage.setText((message == null) ? getString(R.string.edubank_login_advantage_alert) : message);

            LinearLayout llEmail = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
            TextView emailTextView = (TextView) dialog.findViewById(R.id.login_email);
            emailTextView.setText(R.string.sign_in);
            LinearLayout llGuest = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
            TextView guestTextView = (TextView) dialog.findViewById(R.id.login_guest);
            guestTextView.setText(R.string.sign_in_guest_login_text);
            LinearLayout llLater = (LinearLayout) dialog.findViewById(R.id.ll_later);
            TextView laterTextView = (TextView) dialog.findViewById(R.id.login_later);
            laterTextView.setText(getString(R.string.later));

            llEmail.setOnClickListener(v -> onEmailLoginClicked(dialog, v));
            llGuest.setOnClickListener(v -> onGuestLoginClicked(dialog, v));
            llLater.setOnClickListener(v -> onLaterClicked(dialog, v));
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Broadcasts a scan request for mediaPath so the system media index picks up the newly written
     * camera file.
     */
    private void scanMediaFile() {
        Intent mediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(mediaPath);
        Uri contenturi = Uri.fromFile(file);
        mediaScanner.setData(contenturi);
        getContext().sendBroadcast(mediaScanner);
    }

    /**
     * Uses the app's external cache directory while external storage is mounted, otherwise the
     * internal cache, and creates the directory if it is missing.
     */
    private File getImageCacheDir() {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            cacheDir = getContext().getCacheDir();
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Sets up all per-screen state and builds the form. It needs the view from onCreateView and a
     * "tableName" argument; the table name decides both the rows and the record's category.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker = new AnalyticsTrackerImpl();
        needsReload = false;
        placeCategories.add("places");
        placeCategories.add("food");
        placeCategories.add("movie");
        placeCategories.add("animal");
        placeCategories.add("flora");
        placeCategories.add("language");
        placeCategories.add("people");
        placeCategories.add("route");

        contributionTable = "user_contribution";
        userDetailTable = "user_detail";
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        userId = getUserId();
        // Fixed here for the life of the fragment; buildFileName reads it for both the record name
        // and the upload name.
        timestamp = System.currentTimeMillis();
        contributionData = new ContributionData();
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        imageView = (ImageView) getView().findViewById(R.id.contribute_image);
        otherTextLayout = (LinearLayout) getView().findViewById(R.id.othertextlayout);
        recipeName = (EditText) getView().findViewById(R.id.recipe_name);
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        tableName = getArguments().getString("tableName");

        // The record gets a readable "yyyy-MM-dd HH:mm:ss" time string separate from the numeric
        // timestamp used in file names.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultdate = new Date();
        String datetime = sdf.format(resultdate);
        contributionData.setTableName(tableName);
        contributionData.setTimestamp(datetime);
        contributionData.setCountry("Russia");
        contributionData.setAppId("220");
        contributionData.setCategory(tableName);
        // AppSettings.isAltPlace chooses which of the two place fields of the record gets the
        // value.
        if (AppSettings.isAltPlace) {
            contributionData.setPlace("Russia");
        } else {
            contributionData.setPlaceAlt("Russia");
        }

        // Labels come first and extra keys are appended only when not already present; for labels
        // [A, B] and keys [B, C] the rows are A, B, C and " Note".
        ArrayList keys = DataManager.getInstance().getExtraKeys(tableName);
        ArrayList tempLabels = DataManager.getInstance().getLabels(tableName);
        labels = new ArrayList<String>();

        for (int k = 0; (k < tempLabels.size()); k++) {
            labels.add((String) tempLabels.get(k));
        }
        for (int l = 0; (l < keys.size()); l++) {
            if (!labels.contains(keys.get(l))) {
                labels.add((String) keys.get(l));
            }
        }
        // The leading space sets the Note row's display text; saveFieldValues trims it away before
        // matching.
        labels.add(" Note");
        valueViews = new ArrayList();

        getResources().getDimension(R.dimen.zodiacIconSize);
        // one row per field: spacer, label, colon, input
        for (int i = 0; (i < labels.size()); i++) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            // Even rows and odd rows get different backgrounds so neighbouring fields can be told
            // apart.
            layout.setBackgroundResource((i % 2 == 0) ? R.color.white_Grey : R.color.lightGrey_darkGrey);
            // The four cells weigh 1, 8, 2 and 8, a total of 19 against a sum of 20, so together
            // they fill nineteen twentieths of each row.
            layout.setWeightSum(20);

            TextView iconTextView = new TextView(getActivity());
            iconTextView.setGravity(Gravity.CENTER_VERTICAL);
            iconTextView.setTextSize(16);
            iconTextView.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            iconTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            layout.addView(iconTextView);


            TextView nameTextView = new TextView(getActivity());
            nameTextView.setGravity(Gravity.CENTER_VERTICAL);
            nameTextView.setTextSize(16);
            nameTextView.setText((String) labels.get(i));
            nameTextView.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            nameTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8f));
            layout.addView(nameTextView);


            TextView colon = new TextView(getActivity());
            colon.setGravity(Gravity.CENTER);
            colon.setTextSize(16);
            colon.setText(":");
            colon.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            colon.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
            layout.addView(colon);

            EditText valueInput = null;

            // Rows whose label came from getLabels get an autocomplete input; extra keys and the
            // Note row get a plain EditText.
            if (tempLabels.contains(labels.get(i))) {
                ExtendedAutoCompleteTextView autoCompleteInput = new ExtendedAutoCompleteTextView(getActivity());
                valueInput = autoCompleteInput;

                valueInput.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                valueInput.setHint("Enter " + ((String) labels.get(i)).toLowerCase());

                valueInput.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8f));
                // Suggestions are looked up by the label in snake case, lower-cased: "Born On" is
                // queried as "born_on".
                List hintValues = DataManager.getInstance().getValueOptions(tableName, ((String) labels.get(i)).trim().replaceAll(" ", "_").toLowerCase());
                ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(),
                        R.layout.one_item_ingredient_add, R.id.text1, hintValues.toArray());
                autoCompleteInput.setAdapter(adapter);
                autoCompleteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, final boolean b) {
                        // Showing or dismissing the dropdown is posted 50 ms later, so it runs
                        // after the focus change has been fully handled.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (b) {
                                    autoCompleteInput.showDropDown();
                                } else {
                                    autoCompleteInput.dismissDropDown();
                                }
                            }
                        }, 50);
                    }

                });
            } else {
                valueInput = new EditText(getActivity());
                valueInput.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                valueInput.setHint("Enter " + ((String) labels.get(i)).toLowerCase());
                valueInput.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8f));
                valueInput.setTextSize(16);
            }
            layout.addView(valueInput);
            valueViews.add(valueInput);

            otherTextLayout.addView(layout);
        }


        // Keeps the button and the record in step with the name field: any non-blank text enables
        // the button, marks the activity as holding unsaved input and stores the trimmed name;
        // blank text disables the button again.
        recipeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (recipeName.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.hasUnsavedInput = true;
                    contributionData.setRecipeName(recipeName.getText().toString().trim());
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.hasUnsavedInput = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The button starts disabled and only the name watcher enables it.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
        contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot start a second submit; every path below
                // that stops short of submitting enables it again.
                contributeButton.setEnabled(false);
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                if (auth.getCurrentUser() != null) {
                    submitContribution();
                } else {
                    // Passing true shows a toast when offline; in that case the login dialog is
                    // skipped and the button comes back.
                    boolean contributionVisited = AppUtils.checkNetworkToast(getContext(),true, null);
                    if (contributionVisited) {
                        showLoginDialog();
                    } else {
                        contributeButton.setEnabled(true);
                    }
                }
            }
        });
        // Tapping the image opens the photo picker.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaPicker(true);
            }
        });

    }

    /**
     * For a photo this gives "user_contribution/user_photo/", for a video
     * "user_contribution/user_video/".
     */
    public static String buildStoragePath(boolean photo) {
        return "user_contribution/" +(photo?"user_photo":"user_video") +"/";

    }

    /**
     * Refreshes userId first, so a user who has just signed in is named. User "abc", counter 0 and
     * timestamp 12345 give "abc_0_12345", or "abc_0_12345.jpg" with the extension. A null userId
     * is concatenated as the text "null".
     */
    private String buildFileName(boolean photo, boolean addExtension) {

        userId = getUserId();
        String fileName = userId + "_" + fileCounter + "_" + timestamp;
        if (addExtension) {
            fileName = fileName.concat(photo ? ".jpg" : ".mp4");
        }
        return fileName;
    }
    /**
     * Uploads the picked image only when a file exists at mediaPath, to the photo folder under the
     * ".jpg" form of this fragment's file name.
     */
    private void uploadContributionImage() {
        File file = null;
        try {
            if (mediaPath != null) {
                file = new File(mediaPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            //Upload picture
            final  String filename = buildFileName(true, true);

            final String storagePath = buildStoragePath(true) + filename;
            Uri mediaUri = this.mediaUri;
            // A gallery pick (mediaUri set) is re-read from the URI and re-encoded at quality 50;
            // a camera capture (mediaUri null) uploads the resized file saved earlier.
            if (mediaUri != null) {

                readImageBytes(mediaUri, new ImageBytesCallback() {
                    @Override
                    public void onBytesReady(byte[] bytes) {
                        AppUtils.uploadBytes(GlobalApplication.getInstance(), storagePath, bytes, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                // On success a static flag is set on the activity and the record's
                                // file name is set again to the same extensionless value chosen
                                // during submit.
                                ContributionActivity.isAudioRecordingPending = true;
                                contributionData.setFileName(buildFileName(true,false));
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onProgress(int percentage) {

                            }
                        });
                    }
                });


            } else {
                AppUtils.uploadFile(GlobalApplication.getInstance(), true,
                        storagePath, file, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                ContributionActivity.isAudioRecordingPending = true;
                                contributionData.setFileName(buildFileName(true,false));
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                AppUtils.showToastWithDuration(GlobalApplication.getInstance(), GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onProgress(int percentage) {

                            }
                        });

            }
        }
    }
    /**
     * Starts the Firebase UI sign-in flow with email as the only provider; request code 990 routes
     * the result to the sign-in branch of onActivityResult. Any exception while building or
     * starting the intent is only logged.
     */
    public void launchFirebaseLogin() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build()
        );
        try {
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosAndPrivacyPolicyUrls(
                                    "http://www.company.example/terms.php",
                                    "http://www.company.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(), 990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles three results. Code 990 is the sign-in result, 532 a gallery pick and 224 a camera
     * capture; other codes, including 533 for a video pick, fall through without effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // sign-in result
        if (requestCode == 990) {
            // Successfully signed in
            if (resultCode == Activity.RESULT_OK) {
                IdpResponse.fromResultIntent(data);
                if (auth != null) {
                    // currentUser is refreshed only when still unset, so a user cached from
                    // earlier is kept.
                    if (currentUser == null)
                        currentUser = auth.getCurrentUser();
                    if (currentUser != null) {
                        userId = getUserId();
                        ((NavDrawerActivity) getActivity()).postFireBaseLoginWorkEduReview(true, true);
                        if (pendingImageDialog) {
                            showMediaPicker(true);
                            pendingImageDialog = false;
                        }
                        // The email and uid are stored in the shared preferences for other screens
                        // to read.
                        prefsEditor.putString("userEmailId", currentUser.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();
                        AppConfig appConfig = new AppConfig("80", "Russia", "com.seltavik.cg.russia", null);
                        FirebaseFirestore collectionReference = FirebaseFirestore.getInstance();
                        // A single batch writes two documents under this user in the user_detail
                        // collection, the app configuration and the login profile, so both are
                        // stored together or neither is.
                        WriteBatch batch = collectionReference.batch();

                        Task batchTask = null;

                        // updating app_collection
                        Map config = appConfig.toMap();
                        DocumentReference documentReferenceAppDetail = collectionReference
                                .collection(userDetailTable)
                                .document(currentUser.getUid())
                                .collection("app_collection")
                                .document("220");
                        batch.set(documentReferenceAppDetail, config);
                        // String.valueOf turns a missing photo URL into the text "null".
                        UserProfile profile = new UserProfile(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl()));
                        Map profileMap = profile.toMap();
                        DocumentReference docRefProfile = collectionReference.collection(userDetailTable).document(currentUser.getUid()).collection("profile").document("login_info");
                        batch.set(docRefProfile, profileMap);
                        try {
                            batchTask = batch.commit();
                            // The commit outcome only sets the is_firebase_login preference; the
                            // submit below does not wait for it.
                            batchTask.addOnCompleteListener(getActivity(), new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    if (task.isSuccessful()) {
                                        prefsEditor.putBoolean("is_firebase_login", true).apply();
                                        System.out.println("onActivityResult User Detail saved Data saved ");
                                    } else {
                                        prefsEditor.putBoolean("is_firebase_login", false).apply();
                                        System.out.println("onActivityResult Data not saved :" + task.getException());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The contribution is submitted straight after sign-in, in parallel with
                        // the profile batch.
                        submitContribution();
                    }
                }
            } else {
                // A cancelled or failed sign-in re-enables the button, but only while the name
                // field still holds text, matching the watcher's rule.
                if (recipeName.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                }
            }
            return;
        }
        try {
            switch (requestCode) {
                case 532:
                    // When an Image is picked
                {
                    // Cleared because a gallery pick replaces any earlier camera capture.
                    capturedBitmap = null;
                    if (data != null) {
                        // Get the Image from data
                        if (data.getClipData() == null) {

                            Uri imageUri = data.getData();

                            // The file path is read from the media store so that later code can
                            // check for and upload the file.
                            String path = getRealPathFromUri(imageUri, getActivity());

                            // An unsupported type shows a toast and returns before mediaPath and
                            // mediaUri change, so any earlier pick stays in place.
                            boolean errorMediaType = app.media.AppUtils.isUnsupportedMediaType(getContext(), imageUri);

                            if (errorMediaType) {
                                AppUtils.showToastWithDuration(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                                return;
                            }

                            mediaPath = path;
                            mediaUri = imageUri;
                        } else {
                            // When the result carries ClipData, only its first item is used; the
                            // path is resolved from that item, falling back to a media-store
                            // lookup on the intent's data string.
                            ClipData clipData = data.getClipData();
                            Uri imageUri = clipData.getItemAt(0).getUri();
                            Uri realUri = Uri.parse(data.getDataString());

                            String path = FilePathUtils.getPath(getContext(), imageUri);

                            if (path == null || path.equalsIgnoreCase("")) {
                                path = getRealPathFromUri(realUri, getActivity());
                            }

                            boolean errorMediaType = app.media.AppUtils.isUnsupportedMediaType(getContext(), imageUri);

                            if (errorMediaType) {
                                AppUtils.showToastWithDuration(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                                return;
                            }

                            mediaPath = path;
                            mediaUri = data.getData();

                        }
                        // Shows the new pick in the image view as a 100 by 100 preview.
                        loadScaledPreview();
                    }
                    return;
                }
                // Camera result: a temporary file is created in the cache directory, the thumbnail
                // is written into it by saveResizedImage, previewed, and then announced to the
                // media scanner.
                case 224: {
                    // If result is OK
                    if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                        // Set save path, file
                        String imageFileName = "IMG_" + fileNameFormat.format(new Date()) + "_";
                        File storageDir = getImageCacheDir();

                        try {
                            File file = File.createTempFile(imageFileName, ".jpg", storageDir);
                            mediaPath = file.getAbsolutePath();
                            // Null marks a camera capture, so uploadContributionImage sends the
                            // saved file instead of reading from a URI.
                            mediaUri = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Fetch Bitmap from Extras
                        Bundle extras = data.getExtras();
                        Bitmap thumbNail = (Bitmap) extras.get("data");
                        capturedBitmap = thumbNail;
                        saveResizedImage(mediaPath);
                        loadScaledPreview();
                        scanMediaFile();


                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the DATA column, the file-path column shared by the media tables, for the given URI
     * and returns the path from the first row. The activity parameter is not used.
     */
    private String getRealPathFromUri(Uri imageUri, Activity activity) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getActivity().managedQuery(imageUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Resumes the action that asked for permission. Code 101 needs both results granted and then
     * opens the gallery under 532; code 224 needs the first result and then opens the camera.
     * Denials share one counter in preferences: the first leaves it at 1 with no dialog, and from
     * the second on the settings dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("Permission : fragment");
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent imageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    imageIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(imageIntent, getString(R.string.select_file_msg)), 532);
                } else if (app.media.AppUtils.isRuntimePermissionSupported()) {
                    // Counted only where runtime permissions exist; on older systems a denial
                    // changes nothing.
                    int permissionDeniedCount = prefs.getInt("permission_deny_count", 0) + 1;
                    prefsEditor.putInt("permission_deny_count", permissionDeniedCount).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (permissionDeniedCount >= 2) {
                        showPermissionDeniedDialog(true);
                    }
                }
            break;
            case 224:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImageCapture(224);
                } else if (app.media.AppUtils.isRuntimePermissionSupported()) {
                    int permissionDeniedCount = prefs.getInt("permission_deny_count", 0) + 1;
                    prefsEditor.putInt("permission_deny_count", permissionDeniedCount).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (permissionDeniedCount >= 2) {
                        showPermissionDeniedDialog(true);
                    }
                }
            break;
        }
    }

    /**
     * Only inflates the layout; the views are looked up later in onActivityCreated through
     * getView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribute_celeb, container, false);
    }

    /**
     * Stretches each axis on its own: a 200 by 100 bitmap scaled to 100 by 100 gets factors 0.5
     * and 1.0, so the aspect ratio is not kept. The float casts stop 100/200 from becoming 0.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newHeight, int newWidth) {
        //get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        // recreate the new Bitmap and set it back
        return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, false);
    }
    /**
     * Dismisses the dialog and opens this app's details page in system settings, where permissions
     * can be granted.
     */
    private void openAppSettings(final DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A new-task flag lets the settings screen start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    private static void closeDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Starts email sign-in when online, otherwise re-enables the button; the dialog is dismissed
     * either way.
     */
    private void onEmailLoginClicked(Dialog dialog, View v) {
        if (AppUtils.checkNetworkToast(getContext(), true, null)) {
            launchFirebaseLogin();
        } else {
            contributeButton.setEnabled(true);
        }

        dialog.dismiss();
    }
    /**
     * Same rule as email sign-in, with an anonymous sign-in as the online action.
     */
    private void onGuestLoginClicked(Dialog dialog, View v) {
        if (AppUtils.checkNetworkToast(getContext(), true, null)) {
            signInAnonymously();
        } else {
            contributeButton.setEnabled(true);
        }
        dialog.dismiss();
    }
    /**
     * Postpones sign-in: the button comes back and nothing is submitted.
     */
    private void onLaterClicked(Dialog dialog, View v) {
        contributeButton.setEnabled(true);
        dialog.dismiss();
    }
    /**
     * Matches the chosen item's text against the resource strings. The capture option opens the
     * camera under 224 or asks for camera permission; the library option opens the picker under
     * 532 for photos or 533 for video, or asks for storage permission under 101. Before any
     * request it records pending type 2 on the activity.
     */
    private void onMediaOptionSelected(CharSequence[] items,final boolean photo, DialogInterface dialog, int item) {

        if (items[item].equals(getString(photo?R.string.take_photo:R.string.capture_video ))) {
            boolean hasPermission = app.media.AppUtils.hasCameraPermission(getContext() );

            if (hasPermission) {
                startImageCapture(224);
            } else {
                ((ContributionActivity) getActivity()).setPendingPermissionType(2);
                // The request is sent through the activity, so its result reaches this fragment
                // only if the activity passes it on.
                app.media.AppUtils.requestCameraPermission(getActivity(), 224);
            }

        } else if (items[item].equals(getString(R.string.choose_from_library))) {
            boolean hasPermission = app.media.AppUtils.hasStoragePermission(getContext() );

            if (hasPermission) {
                Intent imageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                imageIntent.setType(photo? "image/*":"video/*");
                startActivityForResult(Intent.createChooser(imageIntent, getString(R.string.select_file_msg)), photo?532:533);
            } else {
                ((ContributionActivity) getActivity())
                        .setPendingPermissionType(2);
                app.media.AppUtils.requestStoragePermission(getActivity(),
                        101);
            }

        } else if (items[item].equals(getString(R.string.cancel_title_case))) {
            dialog.dismiss();
        }
    }
    /**
     * Lists capture, library and cancel; onMediaOptionSelected identifies the choice by comparing
     * its text.
     */
    private void showMediaPicker(boolean photo) {
        final CharSequence[] items = {
                getString(photo?R.string.take_photo:R.string.capture_video ),
                getString(R.string.choose_from_library),
                getString(R.string.cancel_title_case)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(photo?R.string.add_photo_msg:R.string.add_video_msg ));
        builder.setItems(items, (dialog, item) -> onMediaOptionSelected(items,photo ,dialog, item));
        builder.show();
    }
    /**
     * Decodes mediaPath at a reduced sample size sized to the image view, then shows a 100 by 100
     * copy.
     */
    private void loadScaledPreview() {

        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode reads only the image dimensions without allocating pixels.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mediaPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Figure out which way needs to be reduced less
        int scaleFactor = 1;
        // A 4000 by 3000 image in a 400 by 300 view gives min(10, 10) = 10; the decoder rounds the
        // sample size down to a power of two, 8.
        if ((targetW > 0) || (targetH > 0)) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Set bitmap options to scale the image decode target
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Decode the JPEG file into a Bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(mediaPath, bmOptions);
        File file = new File(mediaPath);
        if (file.exists()) {

            try {
                imageView.destroyDrawingCache();
                imageView.setImageResource(0);
                // scaleBitmap forces the preview to 100 by 100 whatever its shape, and an
                // out-of-memory error here is caught and logged instead of crashing.
                imageView.setImageBitmap(scaleBitmap(bitmap, 100, 100));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }
    /**
     * Confirmation shown just before the hosting activity finishes.
     */
    private void showSubmittedToast() {
        AppUtils.showToastWithDuration(getContext(), getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }



    /**
     * Returns the uid of the cached user, or, if none is cached, of the user now signed in,
     * caching that user; returns null if nobody is signed in.
     */
    public String getUserId() {

        if (currentUser != null) {
            return currentUser.getUid();
        } else {
            if (auth.getCurrentUser() != null) {
                currentUser  = auth.getCurrentUser();
                return currentUser.getUid();
            }

        }
        return null;
    }

    /**
     * After a finished or failed save, returning to this screen switches the activity to the list
     * view; clearing the flag first makes that happen only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "list_view");
        }
    }

}

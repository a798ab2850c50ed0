/*
 * Builds and submits a user contribution describing a place, with optional photo, location and
 * sign-in. onActivityCreated asks DataManager for the table's field names and makes one input row
 * per label, keeping labels and inputViews index-aligned; autocomplete rows and the name field
 * write into the shared ContributionData as the user types. Submitting needs a Firebase user, so a
 * signed-out user is first routed through a login dialog that ends in email sign-in (request 990)
 * or anonymous sign-in, both of which call submitContribution. submitContribution copies the
 * remaining fields, hands the form to SaveContributionToFirebaseService, and on success uploads
 * the chosen image and finishes the activity. Images arrive from the camera (request 224) or the
 * gallery (request 532) and are tracked through imagePath and imageUri.
 */
package app.contribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributePlaceMapLocationActivity;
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

import app.media.AnalyticsTracker;
import analytics.AnalyticsTrackerImpl;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;
import app.callback.ImageBytesCallback;
import app.callback.SaveCallback;
import callback.UploadCallback;
import config.AppConfig;
import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.media.BitmapUtils;
import app.media.FilePathUtils;
import model.AppRecord;
import app.model.ContributionData;
import model.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContributePlaceFragment extends Fragment {
	/**
	 * Shared preferences file "myPref"; holds the review-prompt counters, the permission deny
	 * count and the signed-in user's email and id. Assigned in onActivityCreated and again on
	 * every submit click.
	 */
	private SharedPreferences prefs;
	/**
	 * Table whose columns drive the form; comes from the "tableName" argument unless
	 * AppConfig.isCategoryApp, then AppConstants.DEFAULT_TABLE_NAME. Also passed back to the
	 * activity when returning to the "map_view" detail screen.
	 */
	private String tableName;
	/**
	 * Container that receives every generated label/input row.
	 */
	private LinearLayout otherTextLayout;
	private EditText nameInput;
	/**
	 * Shows the string returned by the location picker (request 505), which is also stored as the
	 * form's lat/long.
	 */
	private TextView mapLatLongText;
	private View selectLocationLayout;
	/**
	 * Disabled until the name field has non-blank text, disabled again on each submit tap, and
	 * re-enabled on every path that abandons the submit.
	 */
	private Button submitButton;

	/**
	 * Input views in the same order as labels: inputViews.get(i) is the input for labels.get(i),
	 * and applyFormFields depends on that pairing.
	 */
	private ArrayList inputViews;
	/**
	 * Autocomplete fields first, then remaining field names not already present, then " Note"; the
	 * leading space is trimmed away in applyFormFields so it maps to "note".
	 */
	private ArrayList labels;
	private ProgressBar progressBar;
	private String contributionFolder;
	/**
	 * Top-level Firestore collection under which the signed-in user's app and profile documents
	 * are written after email sign-in.
	 */
	private String userDetailFolder;
	/**
	 * Reassigned to each new row while the form is built, so afterwards it holds the last row.
	 */
	private LinearLayout currentRowLayout;
	private ArrayList categories = new ArrayList();
	/**
	 * Request code for the storage permission; onRequestPermissionsResult answers code 101 by
	 * opening the image picker.
	 */
	private final int storagePermissionCode = 101;
	/**
	 * Part of every generated file name; nothing in this class changes it, so names for one
	 * fragment share the "_0_" segment.
	 */
	private int fileCounter = 0;
	/**
	 * Upper bound, in pixels, on the saved image's width in saveScaledImage.
	 */
	private final int maxImageSize = 320;
	private final int unsetValue = -1;
	private ImageView contributeImage;
	/**
	 * Absolute path of the chosen or captured image; the empty string means no image.
	 * submitContribution and uploadImage act only if a file exists at this path.
	 */
	private String imagePath = "";
	private String userId;
	/**
	 * Set for gallery picks and cleared for camera captures; uploadImage uses it to choose between
	 * uploading re-encoded bytes and uploading the file itself.
	 */
	private Uri imageUri;

	/**
	 * Country used to filter city suggestions; starts as "NA" and follows both typed text and
	 * dropdown picks in the country row.
	 */
	private String countryName = "NA";
	/**
	 * True once the city adapter has been filled for the current country; every country change
	 * resets it so the next touch on the city row reloads the list.
	 */
	private boolean cityListLoaded = false;
	private boolean pendingPhotoPrompt = false;
	/**
	 * Bitmap from the last camera capture; saveScaledImage prefers it over decoding the file, and
	 * a gallery pick resets it to null.
	 */
	private Bitmap previewBitmap = null;
	public AnalyticsTracker tracker = null;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * Firebase auth handle taken at construction and reused for every signed-in check.
	 */
	FirebaseAuth auth;
	/**
	 * Single editor for all preference writes; created in onActivityCreated, so the save and
	 * permission callbacks that write through it need that method to have run.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * Set once in onActivityCreated; goes into every file name and into the save request, so the
	 * record and its image name share one stamp.
	 */
	private long startTimeMillis;
	final ArrayList pendingItems;
	final ArrayList pendingValues;
	/**
	 * User cached at construction, possibly null; getUserId refreshes it from auth when a sign-in
	 * happens later.
	 */
	FirebaseUser currentUser;

	/**
	 * Grabs auth and the current user before any view exists; a null user here is normal and is
	 * handled lazily by getUserId.
	 */
	public ContributePlaceFragment() {
		pendingItems = new ArrayList();
		pendingValues = new ArrayList();
		auth = FirebaseAuth.getInstance();
		currentUser = auth.getCurrentUser();
	}

	/**
	 * Set once the save service reports completion or failure; onResume then sends the activity
	 * back to the "map_view" detail screen.
	 */
	private boolean resumeReload = false;

	/** Registers submit, image-click and auxiliary field listeners. */
	private void setupListeners() {
		// Called as the last step of onActivityCreated, because each setter dereferences a view
		// field that is only looked up there.
		setImageClickListener();
		setSubmitListener();
		addNameWatcher();
		setLocationClickListener();
	}

	/** Launches the camera with the given request code. */
	private void launchCamera(int requestCode) {
		// No output location is supplied, so the capture activity returns only a thumbnail in the
		// "data" extra, which onActivityResult case 224 falls back to.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, requestCode);
	}

	private void setSubmitListener() {
		submitButton.setOnClickListener(this::onSubmitClicked);
	}

	private void setImageClickListener() {
		contributeImage.setOnClickListener(this::onImageClicked);
	}

	ContributionData contributionForm;
	/** Builds the contribution POJO from input fields and kicks off FireStore + photo upload. */
	private void submitContribution() {
		// Copies the plain-text rows into the form before anything is sent; the title, country,
		// city and category were already written by their watchers and item listeners.
		applyFormFields();
		System.out.println("Contribute FireStore : contribute to fireStore");
		// Submit User Id
		if (auth.getCurrentUser() != null)
			contributionForm.setUserName(AppUtils.getUserLabel(getActivity()));
		else
			contributionForm.setUserName(getContext().getResources().getString(R.string.sign_in_guest_text));

		// The image name and path are attached only when a file really exists at imagePath; the
		// name is built without an extension, unlike the upload path.
		File image = null;
		try {
			if (imagePath != null) {
				image = new File(imagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (image != null && image.exists()) {
			contributionForm.setImageName(buildFileName(true, false));
			contributionForm.setImagePath(imagePath);
		}

		try {
			System.out.println("EduBank check : Home Activity : syncFavouriteCall");
			// The service gets the activity, the start stamp, the title-cased category "Places",
			// an intent aimed at itself, the callback and the form. Each callback does its view
			// work through runOnUiThread, so it reaches the main thread whichever thread calls
			// back.
			Intent intent = new Intent(getContext(), SaveContributionToFirebaseService.class);
			SaveContributionToFirebaseService.saveContribution(getActivity(), startTimeMillis, AppUtils.toTitleCase("Places"), intent, new SaveCallback() {
				@Override
				public void onSaveStarted() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// progressBar may be null, so it is checked before the spinner is
							// shown.
							if(progressBar!=null)
								progressBar.setVisibility(View.VISIBLE);
							System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
						}
					});
				}

				@Override
				public void onSaveFailed() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(progressBar!=null)
								progressBar.setVisibility(View.GONE);
							// After a 200 ms delay the failure toast is shown and the activity
							// switches to the "map_view" detail screen for this table.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									AppUtils.showToastRes(getContext(), R.string.contribution_failed);
									((ContributionActivity)getContext()).showDetailFragment(tableName,"map_view");
									System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
								}
							},200);

							// Makes onResume repeat the switch to the detail screen when the user
							// comes back to this fragment.
							resumeReload = true;
						}
					});
				}

				@Override
				public void onSaveComplete() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The image upload starts only after the record has been saved, and
							// only when the network check passes.
							if(AppUtils.checkNetworkToast(getContext(), false, "")) {
								uploadImage();
							}

							if(progressBar!=null)
								progressBar.setVisibility(View.GONE);

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {

									showSubmittedToast();
									// Review prompt, gated by a flag that defaults to true. Before
									// the first-time flag is set, the first contribution makes the
									// count 1, stores it as 0, sets the flag and requests a
									// review. After that each contribution adds one and stores it;
									// when the count reaches 4 a review is requested and 0 is
									// stored. Trace: contributions two through five give counts 1,
									// 2, 3, 4, so the fifth prompts and resets.
									if (prefs.getBoolean("aapirator_show_after_contribution", true)) {
										int appiratorContributeCount = prefs.getInt("appirater_contribute_count", 0);
										appiratorContributeCount++;
										System.out.println("contribute count : " + appiratorContributeCount);
										if (!prefs.getBoolean("APPIRATOR_CONTRIBUTE_SHOWN_FIRST_TIME", false)) {
											if (appiratorContributeCount == 1) {
												// Stores the count as 0 so the every-fourth cycle
												// starts fresh once the first-time prompt has been
												// shown.
												prefsEditor.putInt("appirater_contribute_count", 0).apply();
												prefsEditor.putBoolean("APPIRATOR_CONTRIBUTE_SHOWN_FIRST_TIME",true).apply();
												prefsEditor.apply();
												AppUtils.requestInAppReview(getActivity());

											} else if (appiratorContributeCount == 4) {
												AppUtils.requestInAppReview(getActivity());
												prefsEditor.putInt("appirater_contribute_count", 0).apply();
											}
										} else {
											if (appiratorContributeCount == 4) {
												AppUtils.requestInAppReview(getActivity());
												appiratorContributeCount = 0;
											}
											// Also runs when no prompt is shown, so the running
											// count persists between contributions.
											prefsEditor.putInt("appirater_contribute_count", appiratorContributeCount).apply();
										}
									}
									((ContributionActivity) getContext()).finish();
									System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
								}
							},200);

							resumeReload = true;
						}
					});
				}
			}, contributionForm);
		} catch (Exception e) {
			// Reached when building the intent or starting the save throws; the spinner is hidden,
			// a failure toast is shown and the activity returns to the detail screen.
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
			AppUtils.showToastRes(getContext(), R.string.contribution_failed);
			((ContributionActivity)getContext()).showDetailFragment(tableName,"map_view");
			System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
		}
	}

	/** Copies the user's typed field values into the contribution POJO via a switch on label. */
	private void applyFormFields() {
		// Blank inputs are skipped, so empty rows never overwrite what the form already holds.
		for (int i = 0; i < inputViews.size(); i++) {
			if (((TextView) inputViews.get(i)).getText() == null ||
					((TextView) inputViews.get(i)).getText().toString().trim().equalsIgnoreCase(""))
				continue;
			// Normalises the label to the switch keys: "Founding_Year" becomes "founding year" and
			// " Note" becomes "note".
			String label = ((String) labels.get(i)).trim().toLowerCase().replace("_", " ");
			String value = ((TextView) inputViews.get(i)).getText().toString();
			// Single-line form for most fields: "a,\nb" becomes "a,, b" and then "a, b".
			String flatValue = value.replace("\n", ", ").replace(",,", ",").trim();
			// Description and note keep their line breaks as a literal backslash-n between spaces,
			// so "a\nb" becomes "a \n b" in text.
			String multiLine = value.replace("\n", " \\n ").trim();
			// Labels with no case, country, city and category among them, are ignored here because
			// their values are set by their own listeners.
			switch (label) {
				case "headquarter"       : contributionForm.setHeadquarter(flatValue);     break;
				case "industry"          : contributionForm.setIndustry(flatValue);        break;
				case "founder"           : contributionForm.setFounder(flatValue);         break;
				case "founding year"     : contributionForm.setFoundingYear(flatValue);    break;
				case "also known as"     : contributionForm.setAlsoKnownAs(flatValue);     break;
				case "website"           : contributionForm.setWebsite(flatValue);         break;
				case "facebook account"  : contributionForm.setFacebookAccount(flatValue); break;
				case "twitter account"   : contributionForm.setTwitterAccount(flatValue);  break;
				case "address"           : contributionForm.setAddress(flatValue);         break;
				case "phone number"      : contributionForm.setPhoneNumber(flatValue);     break;
				case "email address"     : contributionForm.setEmailAddress(flatValue);    break;
				case "why to go"         : contributionForm.setWhyToGo(flatValue);         break;
				case "when to go"        : contributionForm.setWhenToGo(flatValue);        break;
				case "how to go"         : contributionForm.setHowToGo(flatValue);         break;
				case "entry time"        : contributionForm.setEntryTime(flatValue);       break;
				case "description"       : contributionForm.setDescription(multiLine);     break;
				case "note"              : contributionForm.setNote(multiLine);            break;
				case "wonder flag"       : contributionForm.setWonderFlag(flatValue);      break;
				case "type"              : contributionForm.setType(flatValue);            break;
				case "capacity"          : contributionForm.setCapacity(flatValue);        break;
				default                  : break;
			}
		}
	}

	/**
	 * The flag picks the HTML message; every call in this class passes true, the media and camera
	 * message. The dialog cannot be cancelled, so the user must choose Open Settings or Cancel.
	 */
	private void showPermissionRequiredDialog(boolean storagePermissionDenied) {
		String body = storagePermissionDenied
				? "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions"
				: "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		TextView titleView = new TextView(getContext());
		titleView.setText("Permission required");
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER);
		// A custom centred title view replaces the standard dialog title so it can carry the title
		// background colour.
		titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		builder.setCancelable(false)
				.setCustomTitle(titleView)
				.setMessage(Html.fromHtml(body))
				.setPositiveButton("Open Settings", (d, w) -> openAppSettings(d, w))
				.setNegativeButton("Cancel", (d, w) -> dismissDialog(d, w));
		// Buttons and the message are looked up after show(), because the dialog's views exist
		// only once it has been shown; clearing the transformation method shows the button text as
		// written instead of all caps.
		AlertDialog alert = (AlertDialog) builder.show();

		((Button) alert.findViewById(android.R.id.button1)).setTransformationMethod(null);
		((Button) alert.findViewById(android.R.id.button2)).setTransformationMethod(null);
		((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		alert.show();
	}

	/**
	 * Decodes the full image behind the URI through the content resolver, re-encodes it as JPEG at
	 * quality 50 and hands the bytes to the callback on the same thread. If the image cannot be
	 * decoded, a failure toast is shown and the callback is never called, so no upload follows.
	 */
	private void readImageBytes(Uri uri, ImageBytesCallback callback) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = null;
		try {
			ParcelFileDescriptor parcelFileDescriptor =
					getContext().getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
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
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		byte[] byteArray = stream.toByteArray();

		callback.onBytesReady(byteArray);
	}

	/**
	 * Scales the previously captured preview bitmap (or, if unavailable, the file
	 * at the given path) down to a max width/height and writes the result back
	 * to the file on disk.
	 */
	private void saveScaledImage(String imagePath) {
		// Empty or null paths are skipped, because the result is written back over the file at
		// this path.
		if (imagePath == null || imagePath.equalsIgnoreCase("")) return;
		try {
			Bitmap imageBitmap = null;
			Bitmap scaledBitmap = null;
			int newWidth = 0;
			// With no camera bitmap the file is decoded in RGB_565, half the memory of ARGB_8888;
			// if that fails, BitmapUtils decodes a copy already fitted within 320x320.
			if (previewBitmap == null) {
				BitmapFactory.Options resample = new BitmapFactory.Options();
				resample.inPreferredConfig = Bitmap.Config.RGB_565;
				try {
					if (!imagePath.equalsIgnoreCase("")) {
						contributeImage.destroyDrawingCache();
						imageBitmap = BitmapFactory.decodeFile(imagePath, resample);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (imageBitmap == null) {
					imageBitmap = BitmapUtils.decodeScaledBitmap(imagePath, maxImageSize, maxImageSize, BitmapUtils.ScaleMode.FIT);
				}

				// Width is capped at 320 and height scaled to keep the aspect: a 1280x960 image
				// gets width 320 and height 960*320/1280 = 240. The multiplication happens before
				// the integer division.
				newWidth = imageBitmap.getWidth() < maxImageSize ? imageBitmap.getWidth() : maxImageSize;
				scaledBitmap = scaleBitmap(imageBitmap , (imageBitmap.getHeight() * newWidth / imageBitmap.getWidth()), newWidth);
			}
			else {
				// The camera bitmap is first fitted within 320x320 by BitmapUtils; the same width
				// cap then applies.
				imageBitmap = BitmapUtils.createScaledBitmap(previewBitmap, maxImageSize, maxImageSize, BitmapUtils.ScaleMode.FIT);
				newWidth = imageBitmap.getWidth() < maxImageSize ? imageBitmap.getWidth() : maxImageSize;
				scaledBitmap = scaleBitmap(imageBitmap, (imageBitmap.getHeight() * newWidth / imageBitmap.getWidth()), newWidth);
			}

			// The source is recycled once the scaled copy exists, to free its pixels before the
			// file is written.
			imageBitmap.recycle();
			// Takes everything up to and including the last slash, the parent directory:
			// "/a/b/IMG.jpg" gives "/a/b/", which is created if missing.
			int endIndex = imagePath.lastIndexOf("/") + 1;
			File file1 = new File(imagePath.substring(0, endIndex));
			if (!file1.exists()) {
				file1.mkdirs();
			}
			FileOutputStream fOut;
			try {
				// Overwrites the original file with the scaled JPEG at quality 95, so later reads
				// of imagePath see the small version.
				fOut = new FileOutputStream(new File(imagePath));
				// Save scaled image
				if (!scaledBitmap.isRecycled())
					scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(scaledBitmap != null && !scaledBitmap.isRecycled())
				scaledBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Toggles submit enabled/colour based on whether the name field has text. */
	private void addNameWatcher() {
		// On every edit, non-blank text enables submit, flags unsaved input on
		// ContributionActivity and stores the trimmed title; blank text disables submit and clears
		// the flag but leaves the last title in the form.
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (nameInput.getText().toString().trim().length() > 0) {
					submitButton.setEnabled(true);
					submitButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
					ContributionActivity.hasUnsavedInput = true;
					contributionForm.setTitle(nameInput.getText().toString().trim());
				} else {
					submitButton.setEnabled(false);
					submitButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
					ContributionActivity.hasUnsavedInput = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * On success the new user's id is cached, the contribution is submitted and the host activity
	 * runs its post-login work. That host is cast to NavDrawerActivity here and to
	 * ContributionActivity elsewhere, so it must be both. A failed sign-in is only logged.
	 */
	private void signInAnonymously() {
		if (AppUtils.checkNetworkToast(getContext(), true, null)) {
			FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener() {
				@Override
				public void onComplete(Task task) {
					if (task.isSuccessful()) {
						userId = getUserId();
						System.out.println("AnonymousLogin succeded-- Uid: " + ((AuthResult)task.getResult()).getUser().getUid());
						submitContribution();
						((NavDrawerActivity)getActivity()).postFireBaseLoginWork();
					} else {
						System.out.println("--AnonymousLogin failed--: " + task.getException());
					}
				}
			});
			// Re-enabled as soon as the sign-in request is sent, before its result arrives.
			submitButton.setEnabled(true);
		}
	}

	private void showLoginDialog() {
		final String loginMessage = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
		// The dialog appears only while nobody is signed in; it cannot be cancelled, so one of its
		// three options has to be chosen, and each one dismisses it.
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			final Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
			dialog.setContentView(R.layout.dialog_firebase_login);
			TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.login_title);
			txtDialogTitle.setText(R.string.user_login_text);
			TextView txtDialogMSG = (TextView) dialog.findViewById(R.id.login_msg);
			// Falls back to a generic message when the resource string is null.
			txtDialogMSG.setText(loginMessage == null ? getString(R.string.edubank_login_advantage_alert) : loginMessage);

			LinearLayout approveLL = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
			TextView txtAllowRecover = (TextView) dialog.findViewById(R.id.login_email);
			txtAllowRecover.setText(R.string.sign_in);

			LinearLayout denyLL = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
			TextView txtDenyRecover = (TextView) dialog.findViewById(R.id.login_guest);
			txtDenyRecover.setText(R.string.sign_in_guest_login_text);

			LinearLayout laterLL = (LinearLayout) dialog.findViewById(R.id.ll_later);
			TextView txtLater = (TextView) dialog.findViewById(R.id.login_later);
			txtLater.setText(getString(R.string.later));

			approveLL.setOnClickListener(v -> onLoginEmailClicked(dialog, v));

			denyLL.setOnClickListener(v -> onLoginGuestClicked(dialog, v));

			laterLL.setOnClickListener(v -> onLoginLaterClicked(dialog, v));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Broadcasts a media scan for the file at imagePath so the device's media index picks up the
	 * newly written image.
	 */
	private void scanMediaFile() {
		Intent mediaScannerIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imagePath);
		Uri contentUri = Uri.fromFile(file);
		mediaScannerIntent.setData(contentUri);
		getActivity().sendBroadcast(mediaScannerIntent);
	}

	/**
	 * Uses the app's external cache when external storage is mounted, otherwise the internal
	 * cache, and creates the folder if it is missing.
	 */
	private File getCacheFolder() {
		File cacheFolder;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			cacheFolder = new File(getContext().getExternalCacheDir().getAbsolutePath());
		} else {
			cacheFolder = getContext().getCacheDir();
			Log.v(getString(R.string.app_name), "External storage is not mounted " + "READ/WRITE.");
		}

		if (cacheFolder != null && !cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
		return cacheFolder;
	}

	/**
	 * Returns the cached user's id, refreshing the cache from auth when it is empty. Returns null
	 * while nobody is signed in, and file names then start with "null_".
	 */
	private String getUserId() {
		if (currentUser == null) {
			if (auth.getCurrentUser() != null) {
				currentUser = auth.getCurrentUser();
				return currentUser.getUid();
			}
			return null;
		} else {
			return currentUser.getUid();
		}
	}

	/**
	 * Looks up the DATA column of the first row the URI yields, the file path the media provider
	 * records for it.
	 */
	private String getRealPathFromUri(Uri uri, Activity context) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor actualimagecursor = getActivity().managedQuery(uri,proj,null,null,null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return img_path;
	}

	/**
	 * true gives "user_contribution/user_photo/", false gives "user_contribution/user_video/".
	 */
	public static String getStoragePath(boolean recognizedImage) {
		return "user_contribution/" + (recognizedImage ? "user_photo" : "user_video") + "/";
	}

	/**
	 * Refreshes userId, then joins it with the counter and start stamp: user "abc" and stamp 1234
	 * give "abc_0_1234", or "abc_0_1234.jpg" with the extension.
	 */
	private String buildFileName(boolean recognized, boolean addExtension) {
		userId = getUserId();
		String filename = userId + "_" + fileCounter + "_" + startTimeMillis;
		if (addExtension) {
			filename = filename.concat(recognized ? ".jpg" : ".mp4");
		}
		return filename;
	}

	/**
	 * Submit is disabled first to block repeat taps. A signed-in user submits at once; otherwise
	 * the login dialog opens after a network check, and without network the button is re-enabled.
	 */
	private void onSubmitClicked(View v) {
		submitButton.setEnabled(false);
		prefs = getActivity().getSharedPreferences(
				"myPref", Context.MODE_PRIVATE);
		if (auth.getCurrentUser() != null) {
			submitContribution();
		} else {
			if (AppUtils.checkNetworkToast(getContext(), true, null)) {
				showLoginDialog();
			} else
				submitButton.setEnabled(true);
		}
	}

	private void onImageClicked(View v) {
		System.out.println("Contribute update : image view clicked : version code : " + Build.VERSION.SDK_INT);
		// The image view always opens the dialog in photo mode.
		showImageSourceDialog(true);
	}

	private void openAppSettings(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Opens this app's system settings page so the user can grant the denied permissions
		// there.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Starts FirebaseUI sign-in, whose result arrives as request 990; without network submit is
	 * simply re-enabled.
	 */
	private void onLoginEmailClicked(Dialog dialog, View view) {
		if (AppUtils.checkNetworkToast(getContext(), true, null)) {
			startSignInFlow();
		} else
			submitButton.setEnabled(true);
		dialog.dismiss();
	}

	private void onLoginGuestClicked(Dialog dialog, View view) {
		if (AppUtils.checkNetworkToast(getContext(), true, null)) {
			signInAnonymously();
		} else
			submitButton.setEnabled(true);
		dialog.dismiss();
	}

	/**
	 * Abandons the submit and gives the button back.
	 */
	private void onLoginLaterClicked(Dialog dialog, View view) {
		submitButton.setEnabled(true);
		dialog.dismiss();
	}

	/**
	 * The third argument carries the listener's hasFocus value; the runnable is posted with a 50
	 * ms delay.
	 */
	private void onCityFocusChanged(ExtendedAutoCompleteTextView textView, View v, boolean focusLost) {
		new Handler().postDelayed(new FocusChangeRunnable(focusLost, textView), 50);
	}

	private void onLocationClicked(View v) {
		// The picker is started from the activity, not the fragment, with request 505; the string
		// result is handled in case 505 of onActivityResult.
		if (AppUtils.checkNetworkToast(getActivity(), true, null)) {
			Intent intent = new Intent(getActivity(), ContributePlaceMapLocationActivity.class);
			getActivity().startActivityForResult(intent, 505);
		}
	}

	/** Loads the city suggestions for the current row once a country has been set. */
	private boolean onAutoCompleteTouch(int index, ExtendedAutoCompleteTextView autoSuggestText, View view, MotionEvent event) {
		// Only the city row reacts. Its suggestions are loaded once per country: picking a new
		// country clears cityListLoaded, and the next touch loads the cities recorded for that
		// country. Returns false so the touch still reaches the view.
		if (((String) labels.get(index)).equalsIgnoreCase("city")) {
			if (countryName.trim().length() > 0) {
				if(!cityListLoaded)
					setupAutoComplete(tableName, index, currentRowLayout, autoSuggestText);
			} else
				AppUtils.showToastWithDuration(getActivity(), "Please select a Country", Toast.LENGTH_SHORT);
		}
		return false;
	}

	/** Routes a dropdown selection to the right POJO field. */
	private void onAutoCompleteItemClick(int index, AdapterView<?> parent, View view, int position, long id) {
		// Routes a dropdown pick by the row's label; a country pick also clears cityListLoaded so
		// the city list is rebuilt for it.
		if (((String) labels.get(index)).equalsIgnoreCase("country")) {
			countryName = (String) parent.getItemAtPosition(position);
			cityListLoaded = false;
			System.out.println(" Auto complete : Country : " + countryName);
			contributionForm.setCountry(countryName);
		} else if (((String) labels.get(index)).equalsIgnoreCase("city")) {
			String cityName = (String) parent.getItemAtPosition(position);
			System.out.println(" Auto complete : City : " + cityName);
			contributionForm.setCity(cityName);
		} else if (((String) labels.get(index)).equalsIgnoreCase("category")) {
			String categoryName = (String) parent.getItemAtPosition(position);
			System.out.println(" Auto complete : Category : " + categoryName);
			contributionForm.setCategory(categoryName);
		}
	}

	/** Handles the choice made in the photo/video source dialog. */
	private void onImageSourceChosen(CharSequence[] items, boolean recognized, DialogInterface dialog, int item) {
		// The choice is matched by its displayed text. The camera starts at once when permission
		// is held; otherwise permission is requested with 224 and the activity is told a
		// permission type of 1 is pending.
		if (items[item].equals(getString(recognized ? R.string.take_photo : R.string.capture_video))) {
			if (app.media.AppUtils.hasCameraPermission(getContext())) {
				launchCamera(224);
			} else {
				((ContributionActivity) getActivity()).setPendingPermissionType(1);
				app.media.AppUtils.requestCameraPermission(getActivity(), 224);
			}
		} else if (items[item].equals(getString(R.string.choose_from_library))) {
			// The gallery picker uses 532 for photos and 533 for videos; without storage
			// permission, permission is requested with code 101 instead.
			if (app.media.AppUtils.hasStoragePermission(getContext())) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType(recognized ? "image/*" : "video/*");
				startActivityForResult(Intent.createChooser(intent,
								getString(R.string.select_file_msg)), recognized ? 532 : 533);
			} else {
				((ContributionActivity) getActivity()).setPendingPermissionType(1);
				app.media.AppUtils.requestStoragePermission(getActivity(), storagePermissionCode);
			}
		} else if (items[item].equals(getString(R.string.cancel_title_case))) {
			dialog.dismiss();
		}
	}

	/** Configures an inline autocomplete field (loads the city list when a country is known). */
	private void setupAutoComplete(String tableName, int index, LinearLayout currentRowLayout, ExtendedAutoCompleteTextView autoSuggestText) {
		// The input takes weight 8 of the row's 20.
		autoSuggestText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
		autoSuggestText.setHint("Enter " + ((String) labels.get(index)).toLowerCase());
		autoSuggestText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8));
		List autolist;
		// Non-city rows, or a city row with a blank country, get every distinct value of the
		// column; the column name comes from the label, so "Founding Year" becomes
		// "founding_year".
		if(!((String) labels.get(index)).equalsIgnoreCase("city") || countryName.trim().length() <= 0) {
			autolist = DataManager.getInstance().getColumnValues(tableName, ((String) labels.get(index))
					.trim().replaceAll(" ", "_").toLowerCase());
		}
		else {
			// City rows with a country get only the cities whose "country" column matches, and the
			// list is marked loaded.
			autolist = DataManager.getInstance().getColumnValuesWhere(tableName, ((String) labels.get(index))
					.trim().replaceAll(" ", "_").toLowerCase(), "country", countryName);
			cityListLoaded = true;
		}

		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
				getActivity(), R.layout.one_item_ingredient_add, R.id.text1, autolist.toArray());
		autoSuggestText.setAdapter(adapter);
		autoSuggestText.setOnFocusChangeListener((view1, hasFocus) -> onCityFocusChanged(autoSuggestText, view1, hasFocus));
	}

	private void setLocationClickListener() {
		selectLocationLayout.setOnClickListener(this::onLocationClicked);
	}

	/** Opens the photo/video source picker dialog. */
	private void showImageSourceDialog(final boolean recognized) {
		final CharSequence[] items = {
				getString(recognized ? R.string.take_photo : R.string.capture_video),
				getString(R.string.choose_from_library),
				getString(R.string.cancel_title_case)};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(recognized ? R.string.add_photo_msg : R.string.add_video_msg));
		builder.setItems(items, (d, i) -> onImageSourceChosen(items, recognized, d, i));
		builder.show();
	}

	/** Loads a small preview of the captured image into the contribute image view. */
	private void loadPreviewImage() {
		// Get the dimensions of the View
		int width = contributeImage.getWidth();
		// The view's size sets how much the image is subsampled; a view that is not laid out yet
		// leaves the factor at 1.
		int height = contributeImage.getHeight();
		Bitmap bitmap = null;
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first pass reads only the image's size, without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		if ((width > 0) || (height > 0)) {
			// Uses the smaller of the two ratios: a 4000x3000 photo in a 200x150 view gives
			// min(20, 20) = 20, so every 20th pixel is kept.
			scaleFactor = Math.min(photoW / width, photoH / height);
		}
		// Decode the image file into a Bitmap sized to fill the View
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
		if (new File(imagePath).exists()) {
			try {
				contributeImage.destroyDrawingCache();
				contributeImage.setImageResource(0);
				// The decoded image is then forced to 100x100 for the thumbnail, which may change
				// its aspect; out-of-memory errors are caught with other failures.
				Bitmap smallBitmap = scaleBitmap(bitmap, 100, 100);
				contributeImage.setImageBitmap(smallBitmap);
			} catch (java.lang.OutOfMemoryError | Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Shows the localized success toast. */
	private void showSubmittedToast() {
		AppUtils.showToastWithDuration(
				getContext(),getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
	}

	/** Uploads the contribution image (or its bytes) to remote storage. */
	private void uploadImage() {

		File uploadFile = null;
		try {
			if (imagePath != null) {
				uploadFile = new File(imagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(uploadFile!=null && uploadFile.exists()) {
			String fileName = buildFileName(true, true);
			String remotePath = getStoragePath(true) + fileName;
			// A gallery pick, which has a URI, is re-encoded through readImageBytes at quality 50
			// and uploaded as bytes; a camera image, already scaled on disk, is uploaded as the
			// file.
			if (imageUri != null)
				readImageBytes(imageUri, new ImageBytesCallback() {
					@Override
					public void onBytesReady(byte[] bytes) {
						AppUtils.uploadBytes(GlobalApplication.getInstance(), remotePath, bytes, new UploadCallback() {
							@Override
							public void onUploadSuccess() {
								// A successful upload sets ContributionActivity's static
								// isAudioRecordingPending flag and stores the extensionless image
								// name in the form.
								ContributionActivity.isAudioRecordingPending = true;
								contributionForm.setImageName(buildFileName(true,  false));
							}
							@Override
							public void onUploadFailed(Exception e) {
								AppUtils.showToastWithDuration(GlobalApplication.getInstance(),
										GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
							}
							@Override
							public void onUploadProgress(int percent) {
							}
						});
					}
				});
			else
				AppUtils.uploadFile(GlobalApplication.getInstance(), true, remotePath, uploadFile, new UploadCallback() {
					@Override
					public void onUploadSuccess() {
						ContributionActivity.isAudioRecordingPending = true;
						contributionForm.setImageName(buildFileName(true,  false));
					}

					@Override
					public void onUploadFailed(Exception e) {
						AppUtils.showToastWithDuration(GlobalApplication.getInstance(),
								GlobalApplication.getInstance().getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
					}

					@Override
					public void onUploadProgress(int percent) {

					}
				});

		}
	}

	/**
	 * Starts FirebaseUI with email sign-in as the only provider; the result comes back to
	 * onActivityResult as request 990, and a failure to start is only logged.
	 */
	public void startSignInFlow() {
		final List selectedProviders = new ArrayList<>();
		selectedProviders.add(
				new AuthUI.IdpConfig.EmailBuilder().build());

		try {
			// Build the sign-in intent.
			startActivityForResult(
					AuthUI.getInstance()
							.createSignInIntentBuilder()
							.setAvailableProviders(selectedProviders)           // Set providers.
							.setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php",
									"http://www.appmaker.example/privacy.php") // Set terms of service and privacy policy.
							.setLogo(R.drawable.logo)      // Set logo drawable.
							.setTheme(R.style.AppTheme) // Set theme.
							.build(),
					990);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scale a bitmap.
	 *
	 * @param bitmap
	 * @return scaled bitmap
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

		return resizedBitmap;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tracker = new AnalyticsTrackerImpl();
		resumeReload = false;
		categories.add("places");
		categories.add("food");
		categories.add("movie");
		categories.add("animal");
		categories.add("flora");
		categories.add("language");
		categories.add("Celebrity_Cells");
		categories.add("route");

		contributionFolder = "user_contribution";
		userDetailFolder = "user_detail";
		prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Snapshot of the user's id and the start stamp used in file names and in the save
		// request.
		userId = getUserId();
		startTimeMillis = System.currentTimeMillis();
		contributionForm = new ContributionData();
		contributeImage = getView().findViewById(R.id.contribute_image);
		contributeImage.setClickable(true);
		progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		otherTextLayout = getView().findViewById(R.id.othertextlayout);
		nameInput = getView().findViewById(R.id.recipe_name);
		mapLatLongText = getView().findViewById(R.id.textViewmapLatLong);
		selectLocationLayout = getView().findViewById(R.id.selectLocationLayout);
		selectLocationLayout.setVisibility(View.VISIBLE);
		submitButton = getView().findViewById(R.id.contribute);

		// Non-category apps take the table from the fragment's arguments, so the "tableName"
		// argument must be supplied.
		if (!AppConfig.isCategoryApp) {
			String getTableName = getArguments().getString("tableName");
			tableName = getTableName;
		} else {
			tableName = AppConstants.DEFAULT_TABLE_NAME;
		}
		// An English-locale timestamp recorded as the form's date; this local format shadows the
		// field of the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
		String timestamp = dateFormat.format(new Date());
		if(!AppConfig.isCategoryApp)
			contributionForm.setMainCategory(tableName);
		else {
			// Category apps take their main category from the app name resource; unmatched names
			// fall back to DataManager's category name, with two names mapped to "Art Lovers".
			switch (getResources().getString(R.string.app_name)) {
				case "Farms & Botanical Gardens Guide":
				case "National Parks":
				case "Piers & Boardwalks":
				case "Ferries & Trams":
					contributionForm.setMainCategory("Nature Lovers");
					break;
				case "Breweries & Vineyards":
				case "Lighthouses & Towers Guide":
				case "World Markets":
					contributionForm.setMainCategory("Art Lovers");
					break;
				case "Trade Fairs":
					contributionForm.setMainCategory("Carnival Connoisseurs");
					break;
				case "Casino Planet":
					contributionForm.setMainCategory("Food & Entertainment");
					break;
				default:
					String categoryName = new DataManager(true).getCategoryName();
					if (categoryName.equalsIgnoreCase("Art & Historical Hangouts") ||
							categoryName.equalsIgnoreCase("World Tourism Explorer"))
						contributionForm.setMainCategory("Art Lovers");
					else
						contributionForm.setMainCategory(categoryName);
					break;
			}
		}
		contributionForm.setDate(timestamp);
		contributionForm.setAppName("Russia");
		contributionForm.setAppId("220");
		// Non-category apps preset the form's country, or its city in city apps, with a fixed
		// place name.
		if(!AppConfig.isCategoryApp)
		{
			if(!AppConfig.isCityApp)
				contributionForm.setCountry("Russia");
			else
				contributionForm.setCity("Russia");
		}
		// Builds labels as autocomplete fields first, then the table's other fields without
		// duplicates.
		ArrayList suggestionTables = DataManager.getInstance().getFieldNames(tableName);
		ArrayList distinctLabels = DataManager.getInstance().getAutoCompleteFields(tableName);
		labels = new ArrayList();
		for (int i = 0; i < distinctLabels.size(); i++) {
			labels.add((String) distinctLabels.get(i));
		}
		for (int i = 0; i < suggestionTables.size(); i++) {
			if (!labels.contains(suggestionTables.get(i)))
				labels.add((String) suggestionTables.get(i));
		}
		// A note row is always added last.
		labels.add(" Note");
		inputViews = new ArrayList();
		float zodiacIconSize = getResources().getDimension(R.dimen.zodiacIconSize);
		for (int i = 0; i < labels.size(); i++) {
			// Each row has a spacer, the label, a colon and the input with weights 1, 8, 2 and 8
			// of a weight sum of 20; even and odd rows alternate backgrounds.
			currentRowLayout = new LinearLayout(getActivity());
			currentRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
			currentRowLayout.setGravity(Gravity.CENTER_VERTICAL);
			currentRowLayout.setBackgroundResource(i % 2 == 0 ? R.color.contribute_items_bg_white_darkGrey : R.color.lightGrey_darkGrey);
			currentRowLayout.setWeightSum(20);

			TextView spaceText = new TextView(getActivity());
			spaceText.setGravity(Gravity.CENTER_VERTICAL);
			spaceText.setTextSize(16);
			spaceText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
			spaceText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			currentRowLayout.addView(spaceText);
			TextView headerText = new TextView(getActivity());

			headerText.setGravity(Gravity.CENTER_VERTICAL);
			headerText.setTextSize(16);
			headerText.setText((String) labels.get(i));
			headerText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
			headerText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
			currentRowLayout.addView(headerText);
			TextView devider = new TextView(getActivity());
			devider.setGravity(Gravity.CENTER);
			devider.setTextSize(16);
			devider.setText(":");
			devider.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
			devider.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
			currentRowLayout.addView(devider);

			EditText textInput;
			// Autocomplete rows for anything other than city get their adapter now; the city row
			// is only styled, and its list is loaded on first touch so it can be filtered by the
			// chosen country.
			if (distinctLabels.contains(labels.get(i))) {
				ExtendedAutoCompleteTextView autoSuggestText3 = new ExtendedAutoCompleteTextView(getActivity());
				final int rowIndex = i;
				final ExtendedAutoCompleteTextView autoSuggestText = autoSuggestText3;
				textInput = autoSuggestText3;
				if(!((String) labels.get(i)).equalsIgnoreCase("city"))
					setupAutoComplete(tableName, i, currentRowLayout, autoSuggestText);
				else
				{
					textInput = autoSuggestText3;
					textInput.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
					textInput.setHint("Enter " + ((String) labels.get(i)).toLowerCase());
					textInput.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
				}
				autoSuggestText3.setOnTouchListener((v, event) -> onAutoCompleteTouch(rowIndex, autoSuggestText, v, event));

				// Typed text, not only dropdown picks, updates country, city or category in the
				// form; any change to the country text also clears cityListLoaded.
				autoSuggestText3.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if(((String) labels.get(rowIndex)).equalsIgnoreCase("country"))
						{
							if(s.toString()!=null && s.toString()!="") {
								countryName = s.toString();
								if(s.toString().length()==0)
									countryName = "NA";
							}
							cityListLoaded = false;
							System.out.println(" Auto complete : Country : " + countryName + s.toString().length());
							contributionForm.setCountry(countryName);
						}
						else if(((String) labels.get(rowIndex)).equalsIgnoreCase("city"))
						{
							String cityName = "NA";
							if(s.toString()!=null && s.toString()!="") {
								cityName = s.toString();
								if(s.toString().length()==0)
									cityName = "NA";
							}
							System.out.println(" Auto complete : City : " + cityName);
							contributionForm.setCity(cityName);
						}
						else if(((String) labels.get(rowIndex)).equalsIgnoreCase("category"))
						{
							String categoryName = "NA";
							if(s.toString()!=null && s.toString()!="") {
								categoryName = s.toString();
								if(s.toString().length()==0)
									categoryName = tableName;
							}
							System.out.println(" Auto complete : Category : " + categoryName);
							contributionForm.setCategory(categoryName);
						}
					}
				});
				autoSuggestText3.setOnItemClickListener((parent, view, position, id) -> {

					onAutoCompleteItemClick(rowIndex, parent, view, position, id);
				});
			} else {
				// Other fields get a plain EditText styled like the autocomplete rows.
				textInput = new EditText(getActivity());
				((EditText) textInput).setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
				((EditText) textInput).setHint("Enter " + ((String) labels.get(i)).toLowerCase());
				textInput.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
				((EditText) textInput).setTextSize(16);
			}
			currentRowLayout.addView(textInput);
			// Added at the same index as its label, which keeps inputViews aligned with labels.
			inputViews.add(textInput);
			otherTextLayout.addView(currentRowLayout);
		}

		// Submit starts disabled until the name watcher sees text.
		submitButton.setEnabled(false);
		submitButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));

		setupListeners();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Code 101 returning here reopens the photo dialog on Android 11 and later when
			// all-files access was granted; otherwise a toast asks for it, and below Android 10
			// nothing happens.
			case 101:
				System.out.println("Contribute update : onActivityResult : Fragment : Place");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						if (Environment.isExternalStorageManager()){
							showImageSourceDialog(true);
						}else{//request for the permission
							Toast.makeText(getActivity(), "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 224:
				// A cancelled capture leaves the previous image untouched.
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				try {
					String imageFileName = "IMG_" + dateFormat.format(new Date()) + "_";
					imageFileName = "IMG_" + System.currentTimeMillis() + "_";
					File storageDir = getCacheFolder();
					File image = null;
					try {
						// A new empty .jpg is created in the cache folder to receive the captured
						// image; imageUri is cleared so the upload uses the file.
						image = File.createTempFile(imageFileName, ".jpg", storageDir);
						imagePath = image.getAbsolutePath();
						imageUri = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// Tries to read a bitmap from the new file, then again with the path
						// parsed as a URI.
						previewBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.fromFile(new File(imagePath)));
					} catch (IOException e) {
						e.printStackTrace();
						Uri uri = Uri.parse(imagePath);
						previewBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
					}
					// When no bitmap could be read from the file, the thumbnail the capture
					// activity put in the "data" extra is used.
					if (data != null && data.getExtras() != null && previewBitmap == null)
						previewBitmap = (Bitmap) data.getExtras().get("data");

					// The scaled bitmap is written into the file first, so the preview and the
					// media scan that follow read the saved image.
					saveScaledImage(imagePath);
					loadPreviewImage();
					scanMediaFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 505://from ContributePlaceMapLocationActivity result
				if (resultCode == Activity.RESULT_OK) {
					// The location picker's result string is both shown and stored as the form's
					// lat/long.
					String result = data.getStringExtra("result");
					mapLatLongText.setText(result);
					contributionForm.setLatLong(result);
				}
				break;
			case 532:
				try {
					// A gallery pick drops any camera bitmap.
					previewBitmap = null;
					if (data != null) {
						if (data.getClipData() == null) {
							Uri uri = data.getData();
							String path = getRealPathFromUri(uri, getActivity());
							// An image flagged as corrupted shows a toast and returns before
							// imagePath and imageUri change, so the earlier choice stays.
							if(app.media.AppUtils.isImageCorrupted(getContext(), uri)) {
								AppUtils.showToastWithDuration(getContext(), getResources()
										.getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
								return;
							}
							imagePath = path;
							imageUri = uri;
						} else {
							// With clip data only the first item is used; if its path cannot be
							// resolved, the intent's data string is queried instead.
							Uri filePath = data.getClipData().getItemAt(0).getUri();
							Uri uri = Uri.parse(data.getDataString());
							String path = FilePathUtils.getPath(getContext(), filePath);
							if(path==null || path.equalsIgnoreCase(""))
								path = getRealPathFromUri(uri, getActivity());

							if(app.media.AppUtils.isImageCorrupted(getContext(), filePath)) {
								AppUtils.showToastWithDuration(getContext(), getResources()
										.getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
								return;
							}
							imagePath = path;
							imageUri = data.getData();
						}
						loadPreviewImage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 990:
				if (resultCode == Activity.RESULT_OK) {
					// On a successful sign-in the current user is refreshed, the host activity is
					// told, and the user's email and id are stored in preferences.
					final IdpResponse response = IdpResponse.fromResultIntent(data);
					if (response != null) {
						response.getEmail();
					}

					if (auth != null) {
						if(currentUser == null)
							currentUser = auth.getCurrentUser();
						if(currentUser != null) {
							userId = getUserId();
							((NavDrawerActivity)getActivity()).postFireBaseLoginWorkEduReview(true, true);
							if (pendingPhotoPrompt) {
								showImageSourceDialog(true);
								pendingPhotoPrompt = false;
							}
							prefsEditor.putString("userEmailId", currentUser.getEmail());
							prefsEditor.apply();
							prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();
							AppRecord appConfig = new AppRecord("80", "Russia", "com.appmaker.cg.russia", null);

							FirebaseFirestore db = FirebaseFirestore.getInstance();
							// One batch writes the app document and the profile document
							// "login_info" under the user's id; "is_firebase_login" records
							// whether the commit succeeded.
							WriteBatch batch = db.batch();
							Map<String, Object> data1 = appConfig.toMap();
							batch.set(db.collection(userDetailFolder).document(currentUser.getUid()).collection("app_collection").document("220"), data1);

							Map<String, Object> data2 = new UserProfile(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl())).toMap();
							batch.set(db.collection(userDetailFolder).document(currentUser.getUid()).collection("profile").document("login_info"),
									data2);

							try {
								batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener() {
									@Override
									public void onComplete(@NonNull Task task) {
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
							// The contribution is submitted without waiting for the batch commit,
							// and the method returns so the final break is skipped.
							submitContribution();
							return;
						}
					}
					return;
				} else {
					// A cancelled sign-in re-enables submit only when the name field still has
					// text.
					if (nameInput.getText().toString().trim().length() > 0)
						submitButton.setEnabled(true);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the place form layout; every view lookup happens later in onActivityCreated.
		return inflater.inflate(R.layout.fragment_contribute_place, container, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		System.out.println("Contribute update : fragment : place");
		System.out.println("Contribute update : fragment : place code : " + requestCode);
		System.out.println("Contribute update : fragment : place : result length : " + grantResults.length);
		System.out.println("Contribute update : fragment : place : Premissions : " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "none"));
		System.out.println("Contribute update : fragment : place : granted code : " + requestCode);
		switch (requestCode) {
			case 224: {
				// A granted camera permission starts the capture straight away.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchCamera(224);
				} else {
					// On Android 11 and later each denial adds to a deny count shared with the
					// storage case; from the second denial on (count 2, 3 and so on) the settings
					// dialog is shown. The count is never reset in this class.
					if (app.media.AppUtils.isROrLater()) {
						int permissionRequestCount = prefs.getInt("permission_deny_count", 0);
						permissionRequestCount++;
						prefsEditor.putInt("permission_deny_count", permissionRequestCount).apply();
						System.out.println("Contribute update : fragment : place : denied");
						if (permissionRequestCount >= 2) {
							showPermissionRequiredDialog(true);
						}
					}
				}
				break;
			}
			case 101: {
				// Both the first and second results must be granted before the image picker opens
				// with request 532.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent,
							getString(R.string.select_file_msg)), 532);
				} else {
					if (app.media.AppUtils.isROrLater()) {
						int permissionRequestCount = prefs.getInt("permission_deny_count", 0);
						permissionRequestCount++;
						prefsEditor.putInt("permission_deny_count", permissionRequestCount).apply();
						System.out.println("Contribute update : fragment : place : denied");
						if (permissionRequestCount >= 2) {
							showPermissionRequiredDialog(true);
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before navigating, so returning after a save switches to the detail
		// screen only once.
		if(resumeReload) {
			resumeReload = false;
			((ContributionActivity) getContext()).showDetailFragment(tableName, "map_view");
		}
	}
}

/*
 * Shows the details of one term from a local table, picked by the term_id and table_name extras of
 * the launching intent. setupTermDetails fills a header, an image and an expandable list, and sets
 * the toolbar title by how the screen was opened. The favourite button keeps a local favourite
 * record and, for a signed-in user, mirrors it to a Firestore document under the user's in-app
 * key. The review button goes through a sign-in dialog (email through FirebaseUI or anonymous
 * guest) before opening the feedback screen; the flags reviewAwaitsLogin, isSkipLoginFlow and
 * isLoginDialogShowing coordinate the guest callback, onActivityResult and onResume for this. Back
 * returns review_edited and edubank_removed to the caller.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import com.firebase.ui.auth.AuthUI;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.FirebaseFirestore;

import app.adapter.TermDetailAdapter;

import config.AppConfig;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.CategoryItem2;
import model.UserProfile;

/**
 * Several members used here, such as prefsEditor, reviewAwaitsLogin, getInAppKey, setupToolbar and
 * loadImageWithFallback, are not declared in this class and come from NavDrawerActivity or its
 * ancestors.
 */
public class ListViewDetailActivity extends NavDrawerActivity{
	private TextView entityNameView;
    private RelativeLayout factLayout;
	
	private ImageView termImage;
	private boolean isFavouriteLoading = false;
	private TextView previousView;
	private TextView nextView;
	private ImageView autoPlayButton;
    private RelativeLayout speakLayout;
    private ImageView factImage;
    private ImageView writeReviewButton;
	private int scrollOffset = 0;
    private boolean isPremiumAd = false;
	private int headerHeight = 0;
	private ImageView autoPlayPauseButton;
	private LinearLayout topHeaderLayout;

	private boolean isAwaitingResult = false;
	private boolean isFavouriteChanged = false;
	private boolean isLoginPending = false;
	private boolean isInFavourites = false;
	private String termName;
	/**
	 * Extras of the launching intent, set in onCreate before setupTermDetails runs. They must
	 * carry table_name, because it is lower-cased with no null check, and term_id, which selects
	 * the term.
	 */
	private Bundle intentExtras;
	private ToggleButton tts;
	private int termPosition;
	private String imageName;
	private SharedPreferences prefs;
	private boolean isFactShown = false;
	/**
	 * Term loaded from DataManager in setupTermDetails; later code, including the click handlers,
	 * reads it without checking for null.
	 */
	private CategoryItem2 termData;
    private boolean isFirstLaunch = true;
    /**
     * Field names and matching field values of the term, used as the adapter's groups and
     * children.
     */
    private ArrayList groupNames;
    private ArrayList childValues;
    private boolean isSpeaking = false;
	private int pageIndex;
	private ImageView editContributeButton;
	/**
	 * Both bitmaps are recycled and cleared each time setupTermDetails runs.
	 */
	private Bitmap termBitmap;
	private int termId;
	private ProgressBar progressBar;
	private LinearLayout shareLayout;
	private String description;
    private Bitmap previewBitmap = null;
	private ImageView favouriteButton;
	private ExpandableListView termDetailList;
	/**
	 * One-shot flag set when the favourite button offers a login. The guest callback or the next
	 * onResume consumes it, so such a login never opens the feedback screen.
	 */
	private boolean isSkipLoginFlow = false;
	/**
	 * True only between the storage permission request from the share button and its answer in
	 * onRequestPermissionsResult.
	 */
	private boolean isPermissionPending = false;
	/**
	 * Document id under user_contribution in Firestore: the lower-cased table_name, except that
	 * Celebrity_Cells keeps its mixed case.
	 */
	private String tableName;

	/**
	 * Value returned by the feedback screen; it is passed back to that screen on the next open and
	 * to the caller on back.
	 */
	private boolean reviewEdited;
	/**
	 * Set once the user removes the favourite here, then reported to the caller on back.
	 */
	private boolean edubankRemoved = false;

	/**
	 * True while the login dialog is open; every dialog button clears it, and onResume will not
	 * open feedback while it is set.
	 */
	private boolean isLoginDialogShowing = false;

    private View adSeparator;

	/**
	 * Created lazily by addToFavourites or removeFromFavourites on first use.
	 */
	FirebaseFirestore mfireStore;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Guest sign-in. It does nothing when there is no network, and nothing on failure. After
	 * success, a pending review request (reviewAwaitsLogin) opens the feedback screen once. A login
	 * started from the favourite button (isSkipLoginFlow) only resets that flag.
	 */
	private void launchAfterSignIn(final Intent afterLogin, final boolean isShowAfterOnRate, final boolean isShowAfterRemindLater) {
		if (AppUtils.checkNetworkToast(this, true, null)) {
			FirebaseAuth mAuth = FirebaseAuth.getInstance();

			// The listener is bound to this activity, so the Task API drops it if the activity
			// stops before sign-in completes.
			mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(@NonNull Task<AuthResult> task) {
					if (task.isSuccessful()) {
						System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
						if (!isSkipLoginFlow) {
							// Clearing the flag before opening feedback keeps onResume from
							// opening a second feedback screen.
							if (reviewAwaitsLogin) {
								reviewAwaitsLogin = false;
								openUserFeedback();
								postFireBaseLoginWorkRecipe2(true, false);
							} else {
								postFireBaseLoginWorkRecipe2(true, true);
							}
						} else {
							isSkipLoginFlow = false;
							postFireBaseLoginWorkRecipe2(true, true);
						}

					}
				}
			});


		}
	}

	/**
	 * Starts the FirebaseUI sign-in screen with email as the only provider. The outcome comes back
	 * to onActivityResult under request code 990. The afterLogin and rating parameters are not
	 * read here.
	 */
	private void launchAuthUi(final Intent afterLogin, final boolean isShowAfterOnRate, final boolean isShowAfterRemindLater) {
		if (AppUtils.checkNetworkToast(this, true, null)) {
			List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build()});

			try {
				startActivityForResult(AuthUI.getInstance()
						.createSignInIntentBuilder()
						.setAvailableProviders(providers)
						.setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php",
								"http://www.publisher.example/privacy.php")
						.setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(), 990);
			} catch (Exception e) {
				// A failure to build or start the sign-in intent is only logged, so the user sees
				// no reaction.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records the favourite locally first. When getInAppKey yields a key, it also writes it to
	 * user_contribution/{tableName}/user_collection/{key}/favourite_collection/{doc}, where doc is
	 * the lower-cased table_name, an underscore and the term id. For example, table_name Animal
	 * and id 42 give document animal_42.
	 */
	private void addToFavourites(final Bundle intentExtras) {
		new DataManager(true).addFavourite(termData.getId(), termData.getName(), termData.getImageName(), intentExtras.getString("table_name"), DataManager.getInstance().getTableCategory(intentExtras.getString("table_name")), "list_view".toLowerCase(), 0);

		String inAppKey = getInAppKey();
		if (inAppKey != null) {
			if (mfireStore == null) {
				mfireStore = FirebaseFirestore.getInstance();
			}
			String doc_id = intentExtras.getString("table_name").toLowerCase() + "_" + termData.getId();
			// The document body holds the term id, lower-cased name, lower-cased table name and
			// image name, plus two fixed values.
			Map docData = new UserProfile(termData.getId(), termData.getName().toLowerCase(), intentExtras.getString("table_name").toLowerCase(), termData.getImageName(), "220", "Russia").toMap();
			mfireStore.collection("user_contribution")
					.document(tableName)
					.collection("user_collection")
					.document(inAppKey)
					.collection("favourite_collection")
					.document(doc_id).set(docData)
					.addOnCompleteListener(this, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							// Only a successful write turns the icon red and marks the local row
							// synced. A failure leaves the local favourite unsynced and only logs
							// a warning.
							if (task.isSuccessful()) {
								favouriteButton.setImageDrawable
										(getResources().getDrawable(R.drawable.edubank_red));
								new DataManager(true).markFavouriteSynced(termData.getId(), intentExtras.getString("table_name"));
								Log.d("Firestore", "Added in edubank");
							}
						}
					})
					.addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Log.w("Firestore", "Error adding in edubank", e);
						}
					});
		}
	}

	/**
	 * Acts only when no Firebase user is signed in. With showGuestLogin it shows the three-way
	 * dialog; otherwise it goes straight to email sign-in. A non-null allowText or refuseText
	 * replaces the default message or later-button text.
	 */
	private void showLoginDialog(final Intent afterLogin, boolean showGuestLogin, String allowText, String refuseText,
								 final boolean isShowAfterOnRate, final boolean isShowAfterRemindLater) {
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			if(showGuestLogin) {
				isLoginDialogShowing = true;
				Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
				dialog.setContentView(R.layout.dialog_firebase_login);

				TextView title = (TextView) dialog.findViewById(R.id.login_title);
				title.setText(R.string.user_login_text);

				TextView msg = (TextView) dialog.findViewById(R.id.login_msg);
				msg.setText(allowText == null ? getString(R.string.edubank_login_advantage_alert) : allowText);

				LinearLayout login_email = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
				TextView email_allow_text = (TextView) dialog.findViewById(R.id.login_email);
				email_allow_text.setText(R.string.sign_in);

				LinearLayout login_guest = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
				TextView guest_allow_text = (TextView) dialog.findViewById(R.id.login_guest);
				guest_allow_text.setText(R.string.sign_in_guest_login_text);

				LinearLayout login_later = (LinearLayout) dialog.findViewById(R.id.ll_later);
				TextView later_login_text = (TextView) dialog.findViewById(R.id.login_later);
				later_login_text.setText(refuseText == null ? getString(R.string.later) : refuseText);


				// The dialog cannot be cancelled, so only one of the three buttons can close it,
				// and each of them clears isLoginDialogShowing.
				dialog.setCancelable(false);

				login_email.setOnClickListener(view -> onLoginEmailClicked(afterLogin, isShowAfterOnRate, isShowAfterRemindLater, dialog, view));

				login_guest.setOnClickListener(view -> onLoginGuestClicked(afterLogin, isShowAfterOnRate, isShowAfterRemindLater, dialog, view));

				login_later.setOnClickListener(view -> onLoginLaterClicked(dialog, view));

				dialog.show();
			}
			else {
				launchAuthUi(null, isShowAfterOnRate, isShowAfterRemindLater);
			}
		}
	}

    /**
     * The email path ends in onActivityResult with code 990; on success onResume then opens
     * feedback if a review tap started the login.
     */
    private void onLoginEmailClicked(Intent afterLogin, boolean isShowAfterOnRate, boolean isShowAfterRemindLater, Dialog dialog, View view) {
		isLoginDialogShowing = false;
        launchAuthUi(afterLogin, isShowAfterOnRate, isShowAfterRemindLater);
        dialog.dismiss();
    }

    /**
     * The guest path signs in anonymously; feedback opens from its completion callback.
     */
    private void onLoginGuestClicked(Intent afterLogin, boolean isShowAfterOnRate, boolean isShowAfterRemindLater, Dialog dialog, View view) {
		isLoginDialogShowing = false;
        launchAfterSignIn(afterLogin, isShowAfterOnRate, isShowAfterRemindLater);
        dialog.dismiss();
    }

    /**
     * Declining also drops a pending review request, so a later onResume does not open feedback.
     */
    private void onLoginLaterClicked(Dialog dialog, View view) {
		isLoginDialogShowing = false;
        reviewAwaitsLogin = false;
        dialog.dismiss();
    }

    /**
     * The toolbar arrow takes the same path as the back button, so the caller always gets the
     * result extras.
     */
    private void onNavigationClicked(View view) {
	    onBackPressed();
    }

	/**
	 * Deletes the Firestore document that addToFavourites writes, using the same path and document
	 * id; nothing happens without an in-app key. The local record is removed by the click handler
	 * before this runs.
	 */
	private void removeFromFavourites(final Bundle intentExtras) {
		String inAppKey = getInAppKey();
		if (inAppKey != null) {
			if (mfireStore == null) {
				mfireStore = FirebaseFirestore.getInstance();
			}
			String doc_id = intentExtras.getString("table_name").toLowerCase() + "_" + termData.getId();
			mfireStore.collection("user_contribution")
					.document(tableName)
					.collection("user_collection")
					.document(inAppKey)
					.collection("favourite_collection")
					.document(doc_id).delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							favouriteButton.setImageDrawable
									(getResources().getDrawable(R.drawable.edubank_grsy));
							Log.d("Firestore", "DocumentSnapshot successfully deleted!");
						}
					})
					.addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Log.w("Firestore", "Error deleting document", e);
						}
					});
		}
	}

	/**
	 * Captures the current window as a bitmap on the main thread and writes it as a JPEG on a
	 * worker thread. It then opens a share chooser with the image, the description as subject and
	 * the store link as text.
	 */
	private void shareTermImage() {
        new AsyncTask<Void, Void, File>() {
            private View fullView;
            private Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    fullView = getWindow().getDecorView().getRootView();
                    if (fullView == null) {
                        fullView = getWindow().getDecorView().findViewById(android.R.id.content);
                    }
                    // The drawing cache must be on before getDrawingCache. createBitmap copies it,
                    // so the image survives when shareFile turns caching off.
                    if (fullView != null)
                        fullView.setDrawingCacheEnabled(true);
                    bitmap = Bitmap.createBitmap(fullView.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Deletes earlier share images and writes the captured screen to a new JPEG file.
             */
            @Nullable
            protected File createShareFile(Void... params) {
                try {
                    File bmpF = null;
                    String fileName = "rcpd_";
                    String Extn = ".jpg";

                    // Captures go to sharing/recipe_sharing_files under the app-specific external
                    // podcasts directory, which is created on first use.
                    File svdDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");
                    if (!svdDir.exists()) {
                        svdDir.mkdirs();
                    }
                    try {
                        if (svdDir.isDirectory()) {
                            // Old rcpd_ JPEGs are deleted first so captures do not pile up. If
                            // listing fails, that is logged and the new file is still written.
                            for (File child : svdDir.listFiles()) {
                                if (child.getName().startsWith("rcpd_") && child.getName().endsWith(".jpg")) {
                                    child.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The millisecond timestamp in the name gives each capture a new file.
                    long currenttime = System.currentTimeMillis();

                    bmpF = new File(svdDir.getAbsolutePath(), fileName + currenttime + Extn);

                    FileOutputStream out = null;

                    try {
                        out = new FileOutputStream(bmpF);
                        // Quality 90 of 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return bmpF;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Runs on the main thread after the file is written. It turns the drawing cache off
            // and always opens the chooser; the image stream is attached only when a file was
            // produced.
            protected void shareFile(@Nullable File bmpF) {
                super.onPostExecute(bmpF);
                try {
                    fullView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, description);
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.russia");
                share.setType("image/*");
                if (bmpF != null) {
                    Uri bmpUri = null;
                    // From API 24 the image is shared as a content URI through the provider
                    // authority, with read and write grants. Older versions receive a plain file
                    // URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        bmpUri = FileProvider.getUriForFile(ListViewDetailActivity.this, "com.seltavik.cg.russia.provider", bmpF);
                    } else {
                        bmpUri = Uri.fromFile(bmpF);
                    }
                    // The grant flags let the receiving app open the shared URI.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                }
                startActivity(Intent.createChooser(share, "Share"));
            }

            @Override
            protected File doInBackground(Void... voids) {
                return createShareFile(voids);
            }

            @Override
            protected void onPostExecute(File file) {
                shareFile(file);
            }
        }.execute();
    }

	/**
	 * Opens the feedback screen for this term under request code 720; onActivityResult reads its
	 * review_edited result. termId must already be set, which onCreate does before any click can
	 * reach here.
	 */
	private void openUserFeedback() {
		isLoginDialogShowing = false;
		Intent reviewIntent = new Intent(this, UserFeedbackActivity.class);
		reviewIntent.putExtra("term_id", termId)
				.putExtra("term_name", termName)
				.putExtra("imageName", imageName)
				.putExtra("table_name", intentExtras.getString("table_name"))
				.putExtra("detail_view_type", "list_view")
				.putExtra("review_edited", reviewEdited);
		startActivityForResult(reviewIntent, 720);
	}


    /**
     * Must run after onCreate has found the views and stored intentExtras, since it reads both. It
     * also installs the favourite and share click handlers.
     */
    private void setupTermDetails() {
	    String catName = "";
        pageIndex = 0;
        String subCatName = "";
        // Notification and term-of-the-day launches take the catName extra, else the table's
        // category name, title-cased, and fall back to Details when that is null or empty.
        // Feedback launches get a fixed title. All other launches use the selected subcategory,
        // except that in the nature app the animal and flora tables use fauna and flora instead.
        // For example, table_name ANIMAL there gives toTitleCase("fauna").
        if (intentExtras.getBoolean("intentFromGcm")
                || intentExtras.getBoolean("intent_from_termofday")) {
            catName = intentExtras.getString("catName", null);
            if (catName == null) {
                catName = DataManager.getInstance().getCategoryName(intentExtras.getString("table_name"));
            }

            if (catName != null && catName.length() > 0) {
                catName = AppUtils.toTitleCase(catName);
            } else {
                catName = "Details";
            }

        } else if (intentExtras.getBoolean("intentFromUserFeedback")) {
            catName = "From Feedback";
        } else {
            if (AppConfig.isNatureApp) {
                if (intentExtras.getString("table_name").equalsIgnoreCase("animal")) {
                    subCatName = "fauna";
                    catName = AppUtils.toTitleCase(subCatName);
                } else if (intentExtras.getString("table_name").equalsIgnoreCase("flora")) {
                    subCatName = "flora";
                    catName = AppUtils.toTitleCase(subCatName);
                } else {
                    subCatName = intentExtras.getString("selected_subcat");
                    catName = AppUtils.toTitleCase(subCatName);
                }
            } else {
                subCatName = intentExtras.getString("selected_subcat");
                catName = AppUtils.toTitleCase(subCatName);
            }
        }
        setToolbarTitle(catName);

        // The initial icon reflects the local favourite record: red when present, grey otherwise.
        isInFavourites = new DataManager(true).isFavourite(intentExtras.getInt("term_id"), intentExtras.getString("table_name"));
        if (isInFavourites) {
            favouriteButton.setImageResource(R.drawable.edubank_red);
        } else {
            favouriteButton.setImageResource(R.drawable.edubank_grsy);
        }

        termData = DataManager.getInstance().getTermDetails(intentExtras.getInt("term_id"), intentExtras.getString("table_name"));

		favouriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap re-reads the local favourite state instead of using isInFavourites, so
				// repeated taps keep toggling correctly.
				if (new DataManager(true).isFavourite(intentExtras.getInt("term_id"), intentExtras.getString("table_name"))) {
					isSkipLoginFlow = false;
					//removed from favourites
					new DataManager(true).removeFavourite(intentExtras.getInt("term_id"), intentExtras.getString("table_name"));

					edubankRemoved = true;
					// The Firestore removal runs on a single-use executor; shutdown lets the
					// queued task finish and then ends the thread.
					ExecutorService removeExecutor = Executors.newSingleThreadExecutor();
					removeExecutor.execute(this::removeFromFirestore);
					removeExecutor.shutdown();


                    favouriteButton.setImageResource(R.drawable.edubank_grsy);
					((Snackbar) Snackbar.make(view, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).setAnchorView(adSeparator)).show();

				} else {
					/*if add to favourites is pressed and logged out, add locally*/
					if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						// For a signed-in user, addToFavourites writes both the local record and
						// the Firestore document.
						addToFavourites(intentExtras);
					} else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
						// Offer the login dialog once when not logged in
						if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
							isSkipLoginFlow = true;
							showLoginDialog(null, true, null, null, false, true);
							prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
						}
						//locally adding by default
						new DataManager(true).addFavourite(termData.getId(), termData.getName(), termData.getImageName(), intentExtras.getString("table_name"), DataManager.getInstance().getTableCategory(intentExtras.getString("table_name")), "list_view".toLowerCase(), 0);
					}

                    favouriteButton.setImageResource(R.drawable.edubank_red);
					((Snackbar) Snackbar.make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).setAnchorView(adSeparator)).show();

					// Counts favourite adds for the rating prompt. Once the count reaches 6 and a
					// day (86,400,000 ms) has passed since appirater_launch_date, it is reset to
					// 0. For example, a count of 5 becomes 6 and is stored as 0 if the launch date
					// is older than a day. A missing launch date reads as 0, so then only the
					// count matters.
					int appiraterFavourites = prefs.getInt("appirater_fav_count", 0) + 1;
					prefsEditor.putInt("appirater_fav_count", appiraterFavourites);
					long date = prefs.getLong("appirater_launch_date", 0);
					long oneDayMillis = 86400000L;
					if (appiraterFavourites >= 6 && System.currentTimeMillis() >= date + oneDayMillis) {
						prefsEditor.putInt("appirater_fav_count", 0);
					}
					// A single apply commits both the increment and any reset.
					prefsEditor.apply();

				}


			}

			// Runs on the executor thread and touches Firestore only when a user is signed in.
			private void removeFromFirestore() {
				if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					removeFromFavourites(intentExtras);
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtils.isNetworkAvailable(getApplicationContext())) {
					description = "";
					// The subject is the value of the first field named description, ignoring
					// case, or empty when there is none.
					for (int i = 0; i < termData.getFieldNames().size(); i++) {
						if (((String) termData.getFieldNames().get(i)).equalsIgnoreCase("description")) {
							description = (String) termData.getFieldValues().get(i);
							break;
						}
					}
					// Storage access is asked once, as on the recipe screens; the answer shares a
					// screenshot of the item (onRequestPermissionsResult), later taps share the text.
					if (Build.VERSION.SDK_INT >= 23 && AppConstants.canRequestPermission
							&& checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						AppConstants.canRequestPermission = false;
						isPermissionPending = true;
						// Request code 7 is not checked in onRequestPermissionsResult;
						// isPermissionPending marks this request instead.
						requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
						return;
					}
					// Without a permission request pending, the share carries only text: the
					// description and the store link.
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(android.content.Intent.EXTRA_SUBJECT, description);
					share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.russia");

					startActivity(Intent.createChooser(share, "Share the app using"));
				} else {
					AppUtils.checkNetworkToast(ListViewDetailActivity.this, true, null);
				}
			}
		});

		speakLayout.setVisibility(LinearLayout.VISIBLE);

		termDetailList.setVisibility(View.VISIBLE);

		termName = termData.getName();
		imageName = termData.getImageName();

		entityNameView.setText(termName);

		groupNames = null;
		groupNames = termData.getFieldNames();
		childValues = null;
		childValues=termData.getFieldValues();
		TermDetailAdapter detailAdapter = new TermDetailAdapter(this, groupNames, childValues);
        termDetailList.setAdapter(detailAdapter);
        // Returning true consumes group clicks, so the groups expanded below cannot be collapsed.
        termDetailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        termDetailList.setSelection(0);

        // Every group starts expanded, so each field value shows at once.
        for(int i=0; i < detailAdapter.getGroupCount(); i++)
            termDetailList.expandGroup(i);


		// The image path is the base path, a location part from resources, then the term's image
		// name.
		String imageDir = AppConstants.imageBasePath + getString(R.string.imageSaveLocationPart) + termData.getImageName();
        loadImageWithFallback(this,termImage, termData.getImageName(), imageDir, true);
        // Bitmaps left from a previous term are recycled before the references are dropped.
        if (termBitmap != null) {
            termBitmap.recycle();
        }
        termBitmap = null;
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        previewBitmap = null;

    }

	/**
	 * Returns a new ARGB bitmap of the same size with everything outside a centred circle left
	 * transparent; the radius is half the shorter side. For example, a 200x100 input gives a
	 * circle of radius 50 centred at (99.5, 49.5). The input bitmap is not recycled.
	 */
	@Override
	public Bitmap makeCircleBitmap(Bitmap inputBitmap)
    {
        int height = inputBitmap .getHeight();
        int width = inputBitmap.getWidth();
 
        Bitmap cirlceBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
 
        Canvas mCanvas = new Canvas(cirlceBitmap);
 
        Path mPath = new Path();
 
        mPath.addCircle((width - 1) / 2f, (height - 1) / 2f,
                Math.min(width, height) / 2f, Path.Direction.CCW);
 
        mCanvas.clipPath(mPath);
        Bitmap sbmp = inputBitmap;
        mCanvas.drawBitmap(
                sbmp,
                new Rect(0,
                        0,
                        sbmp.getWidth(),
                        sbmp.getHeight()),
                new Rect(
                        0,
                        0,
                        width,
                        height),
                null);
 
        return cirlceBitmap;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 720 comes from the feedback screen, 990 from FirebaseUI sign-in.
        if (requestCode == 720) {
            if (resultCode == RESULT_OK) {
                // data is read only on RESULT_OK, where the feedback screen supplies
                // review_edited.
                reviewEdited = data.getBooleanExtra("review_edited", false);
            }

            if (AppUtils.checkNetworkToast(this, false, null)) {
                // When the feedback screen flagged a contribution, it counts toward the rating
                // prompt. Each second contribution resets the counter and may launch in-app
                // review. That requires the rate flag and 1,296,000,000 ms (15 days) since
                // date_firstlaunch, or the remind-later flag and one day since, or neither flag
                // set. It is skipped entirely once appirater_show_after_already_rated is true.
                if (prefs.getBoolean("is_contribution_happened", false)) {
                    long numContribution = prefs.getLong("appirater_contribute_entity_count", 0) + 1;
                    prefsEditor.putLong("appirater_contribute_entity_count", numContribution).apply();
                    long date = prefs.getLong("date_firstlaunch", 0);
                    long twoWeeksOfMillis = 1296000000L;
                    long oneDayOfMillis = 86400000L;
                    if (!prefs.getBoolean("appirater_show_after_already_rated", false) && numContribution >= 2) {
                        prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
                        if ((prefs.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= date + twoWeeksOfMillis) ||
                                (prefs.getBoolean("appirater_show_after_remind_later", false) && System.currentTimeMillis() >= date + oneDayOfMillis) ||
                                (!prefs.getBoolean("appirate_show_after_on_rate", false) && !prefs.getBoolean("appirater_show_after_remind_later", false))) {
                            AppUtils.launchInAppReview(this);
                        }
                    }
                    // Clearing the flag means each contribution is counted only once.
                    prefsEditor.putBoolean("is_contribution_happened", false).apply();
                }
            }
        } else if (requestCode == 990) {
            if (resultCode == RESULT_OK) {
                // Success leaves reviewAwaitsLogin as the review button set it, so onResume then opens
                // the feedback screen.
                postFireBaseLoginWorkEduReview(true, true);
            } else {
                // Clearing reviewAwaitsLogin stops onResume from opening the feedback screen after a
                // cancelled or failed sign-in.
                reviewAwaitsLogin = false;
            }
        }
    }

	/**
	 * Always returns RESULT_OK with both flags so the caller can refresh, then finishes directly.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("review_edited", reviewEdited);
		intent.putExtra("edubank_removed", edubankRemoved);
		setResult(RESULT_OK, intent);
		finish();
	}

    /**
     * Order matters: views and intentExtras must exist before setupTermDetails, and tableName must
     * be set before any favourite write uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_detail_view);
        drawerToggleEnabled = false;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));

        setupAdBanner();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        isPremiumAd = prefs.getBoolean("is_premium_ad", false);
        flyerEnabled = false;
        entityNameView = (TextView) findViewById(R.id.txt_entityName);
        entityNameView.setMovementMethod(new ScrollingMovementMethod());

        termDetailList = (ExpandableListView)findViewById(R.id.termDetaillist);


        nextView = (TextView) findViewById(R.id.next);
        previousView = (TextView) findViewById(R.id.previous);
        autoPlayButton = (ImageView) findViewById(R.id.autoplay);
        autoPlayButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_audio_play));
        autoPlayPauseButton = (ImageView) findViewById(R.id.autoplaypause);
        favouriteButton = (ImageView) findViewById(R.id.iv_fav_btn);
        favouriteButton.setVisibility(View.VISIBLE);
        tts = (ToggleButton) findViewById(R.id.speak);
        speakLayout = (RelativeLayout) findViewById(R.id.spk_layout);
        editContributeButton = (ImageView) findViewById(R.id.editContribute);
        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);

        progressBar = (ProgressBar) findViewById(R.id.userProgress);
        progressBar = (ProgressBar) findViewById(R.id.userProgress);
        writeReviewButton = (ImageView) findViewById(R.id.write_review);
        progressBar.setVisibility(View.GONE);

        termImage = (ImageView) findViewById(R.id.term_image);
        topHeaderLayout = (LinearLayout) findViewById(R.id.linearTopHeader);
		// measure(0, 0) measures with unspecified specs, giving the header's wrap-content height
		// before layout; it is stored as headerHeight.
		topHeaderLayout.measure(0, 0);
		RelativeLayout mainParent = (RelativeLayout) findViewById(R.id.main_parent_layout);
		mainParent.measure(0, 0);

        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        adSeparator = findViewById(R.id.ad_separator);

        termImage.measure(0, 0);
        // A missing screenHeight preference reads as 0, which gives the image a size of 0.
        int h = prefs.getInt("screenHeight", 0);
        topHeaderLayout.getHeight();
        headerHeight = topHeaderLayout.getMeasuredHeight();

        // The side is about 18.5 percent of the stored height. With h = 1000, (int)(0.815 * 1000)
        // = 815, so the side is 185. It is then treated as dp, converted to pixels and applied to
        // both dimensions, making the image square.
        int imgContainerWidth = h - (int) (0.815 * h);

        System.out.println("Height= " + imgContainerWidth);
        new LinearLayout.LayoutParams(imgContainerWidth, imgContainerWidth);
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgContainerWidth, getResources().getDisplayMetrics());
        termImage.getLayoutParams().height = pixel;
        termImage.getLayoutParams().width = pixel;
        Intent callerIntent = getIntent();
        intentExtras = getIntent().getExtras();

        // Celebrity_Cells keeps its mixed case as the Firestore id; every other table name is
        // lower-cased.
        if (intentExtras.getString("table_name").toLowerCase().equalsIgnoreCase("Celebrity_Cells".toLowerCase())) {
            tableName = "Celebrity_Cells";
        } else {
            tableName = intentExtras.getString("table_name").toLowerCase();
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        termPosition = callerIntent.getIntExtra("termpos", 0);

        setupTermDetails();
        // For non-premium users, each opening raises the fact counter until it reaches
        // NavDrawerActivity.lastPositionX.
        if (!isPremiumAd && prefs.getInt("sp_app_fact_counter", 0) < NavDrawerActivity.lastPositionX) {
            System.out.println("Fact interval below");
            prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
        }

        writeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a signed-in user, a review tap needs network and goes through the login
                // dialog. With one, it opens feedback directly.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (AppUtils.checkNetworkToast(ListViewDetailActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
                        isSkipLoginFlow = false;
                        // Setting reviewAwaitsLogin makes a later successful sign-in open the feedback
                        // screen, either through the guest callback or through onResume.
                        reviewAwaitsLogin = true;
                        showLoginDialog(null, true, null, null, false, true);
                    }

                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    openUserFeedback();
                }
            }
        });

        tts.setChecked(true);

        // termId is set after setupTermDetails; it is read only by openUserFeedback, which runs
        // later from clicks or callbacks.
        termId = intentExtras.getInt("term_id");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers only the share button's request. Granted or denied, it goes on to share the
        // screenshot, and the two outcomes differ only in the toast.
        if (isPermissionPending) {
            isPermissionPending = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareTermImage();
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                shareTermImage();
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
            }

        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (!isSkipLoginFlow) {
			// Opens the feedback screen when a review tap started a login that has not been
			// cancelled. onActivityResult runs before this, so a cancelled sign-in has already
			// cleared reviewAwaitsLogin, while a successful one leaves it set and lands here.
			// isSkipLoginFlow is one-shot: a login started from the favourite button only consumes
			// the flag here, so it never opens feedback.
			if (reviewAwaitsLogin && !isLoginDialogShowing) {
				reviewAwaitsLogin = false;
				openUserFeedback();
			}
		} else {
			isSkipLoginFlow = false;
		}
	}
}

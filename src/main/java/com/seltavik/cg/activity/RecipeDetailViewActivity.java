/*
 * Shows one recipe's details and reviews, and handles favourites, sharing, rating prompts and
 * sign-in prompts. onCreate reads the term id, name and table from the intent, binds the layout
 * and gets the two view models, then setupContent observes the detail and review LiveData and
 * starts refreshData. refreshData runs UserReviewLoader, which shows the current user's stored
 * review, or else observes other users' reviews through showUserReviews. Favourites are kept
 * locally through DataManager and, when a Firebase user is signed in, mirrored in a Firestore
 * document under the user's key. The flags returnFromLogin, reviewAwaitsLogin and
 * loginDialogShowing, read in onResume and onActivityResult, decide whether feedback opens after a
 * sign-in.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import com.firebase.ui.auth.AuthUI;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import adapter.RecipeListAdapter;
import app.binding.ActivityRecipeDetailBinding;

import model.FavouriteItem;
import model.RecipeItem;
import model.UserReview;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;

import com.seltavik.cg.activity.ContentRepository;
import viewmodel.ListViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Activity which displays details of recipe.
 */
public class RecipeDetailViewActivity extends BaseActivity {
    /**
     * Data binding for activity_recipe_detail; set in initBinding, which must run before any
     * method that touches views.
     */
    private ActivityRecipeDetailBinding binding;
    /**
     * Supplies the recipe detail and review LiveData, both keyed by termId.
     */
    private ContentRepository viewModel;
    private ListViewModel listViewModel;
    /**
     * Both LiveData fields are filled in setupContent and observed only when non-null.
     */
    private androidx.lifecycle.LiveData detailLiveData;
    private androidx.lifecycle.LiveData reviewsLiveData;
    private Observer detailObserver;
    private Observer reviewsObserver;
    private Observer userReviewsObserver;
    /**
     * Last non-empty list given to showUserReviews; on API 24 and above it is sorted so the newest
     * timestamp is at index 0.
     */
    private java.util.ArrayList userReviews;
    /**
     * Starts as the launch intent's extras; the nutrient button replaces it with a new Bundle, so
     * heading values read later would come from that Bundle.
     */
    private Bundle extras;
    /**
     * The "myPref" preferences and their editor hold the login-dialog-shown flag and the
     * rating-prompt counters.
     */
    private SharedPreferences prefs12;
    private SharedPreferences.Editor prefsEditor6;
    private RecipeListAdapter reviewAdapter;
    private java.util.List reviews;
    private RecipeItem recipeDetail;
    private com.google.firebase.firestore.FirebaseFirestore firestore;
    /**
     * True when the local store holds a review by the current key; while true, showUserReviews
     * leaves the review area to showCurrentUserReview.
     */
    private boolean hasUserReview;
    /**
     * Document under user_contribution that holds the per-user favourite collections.
     */
    private String collectionDoc = "food";
    private boolean favourite;
    /**
     * From the term_id extra, default 0; with tableName it forms the Firestore document id, e.g.
     * table "Recipes" and id 12 give "recipes_12".
     */
    private int termId;
    private String tableName;
    private String termName;
    private String imageName;
    private UserReview userReview = null;
    /**
     * Taken from the feedback screen's result, sent back to that screen on the next openFeedback
     * and returned to the caller on back.
     */
    private boolean reviewEdited;
    /**
     * Set once a favourite is removed here and returned to the caller in onBackPressed.
     */
    private boolean edubankRemoved = false;
    /**
     * True while the custom login dialog is open; onResume will not open feedback while it is set.
     */
    private boolean loginDialogShowing = false;
    /**
     * Set only when shareApp asks for storage access, so onRequestPermissionsResult acts on that
     * request alone.
     */
    private boolean permissionPending = false;
    /**
     * True when the login dialog was opened by the favourite button, so the next resume or
     * anonymous sign-in does not open feedback.
     */
    private boolean returnFromLogin = false;

    /**
     * Shows list of reviews.
     */
    private void showReviews(List reviews) {
        // A null list is ignored and the previous adapter stays in place.
        if (reviews != null) {
            this.reviews = reviews;
            // Each delivery builds a new layout manager and a new adapter over the list instead of
            // updating the old adapter.
            binding.recipeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            binding.recipeRecyclerView.setHasFixedSize(false);
            reviewAdapter = new RecipeListAdapter(this, termId, this.reviews);
            binding.recipeRecyclerView.setAdapter(reviewAdapter);
            reviewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows list of reviews from users.
     */
    private void showUserReviews(ArrayList reviews) {
        // A null or empty list falls to the else branch, which offers login or the write-review
        // button instead of a review.
        if (reviews != null && reviews.size() > 0) {
            userReviews = reviews;

            // List.sort and Comparator.comparing need API 24; below that the list keeps the order
            // in which it arrived. reversed() puts the greatest timestamp first, so index 0 is the
            // review shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                userReviews.sort(Comparator.comparing(UserReview::getTimestamp).reversed());
            }

            if (!hasUserReview) {
                binding.loginLayout.setVisibility(View.GONE);
                binding.reviewTitleLayout.setVisibility(View.VISIBLE);
                binding.userReviewLayout.setVisibility(View.VISIBLE);
                binding.writeReviewLayout.setVisibility(View.VISIBLE);

                binding.reviewCalloutLayout.setVisibility(View.GONE);
                // A first review whose photo URL is null or empty is drawn with the default avatar
                // instead of being loaded.
                boolean isGuestUser = false;
                try {
                    if (((UserReview) reviews.get(0)).getPhotoUrl() == null
                            || ((UserReview) reviews.get(0)).getPhotoUrl().toString().length() == 0) {
                        isGuestUser = true;
                    }
                    loadUserImage(binding.userImage, ((UserReview) reviews.get(0)).getPhotoUrl(), isGuestUser);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, ((UserReview) reviews.get(0)).getPhotoUrl(), isGuestUser);
                }

                // Name falls back to "Guest" when the review has none, and a Guest review shows
                // "..." instead of its text.
                String userName = "";
                try {
                    userName = ((UserReview) userReviews.get(0)).getUserName();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (userName == null || userName.isEmpty()) {
                    userName = "Guest";
                }

                try {
                    System.out.println("User Image : Other : " + ((UserReview) reviews.get(0)).getPhotoUrl());
                    System.out.println("User Image : Other user");
                    loadUserImage(binding.userImage, ((UserReview) reviews.get(0)).getPhotoUrl(), isGuestUser);
                    binding.userNameText.setText(userName);
                    binding.reviewDateText.setText(((UserReview) userReviews.get(0)).getTimestamp());
                    // The rating string is parsed as a float, e.g. "3.5" gives three and a half
                    // stars; a non-numeric value throws and the catch below skips the remaining
                    // fields.
                    binding.userRating.setRating(Float.parseFloat(((UserReview) userReviews.get(0)).getRating()));
                    loadUserImage(binding.userImage, ((UserReview) reviews.get(0)).getPhotoUrl(), isGuestUser);
                    if (((UserReview) userReviews.get(0)).getReview() != null
                            && ((UserReview) userReviews.get(0)).getReview().length() > 0) {
                        binding.reviewCalloutLayout.setVisibility(View.VISIBLE);
                        binding.reviewCallout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_review_callout));
                        if (userName.equalsIgnoreCase("Guest")) {
                            binding.reviewText.setText("...");
                        } else {
                            // Doubled single quotes collapse to one, e.g. "It''s good" becomes
                            // "It's good".
                            binding.reviewText.setText(((UserReview) userReviews.get(0)).getReview().replaceAll("''", "'"));
                        }
                    } else {
                        binding.reviewCalloutLayout.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, ((UserReview) reviews.get(0)).getPhotoUrl(), isGuestUser);
                }
            }

        } else {
            // With no reviews to show, a user without an in-app key sees the login prompt and one
            // with a key sees the write-review button.
            if (!hasUserReview) {
                if (getInAppKey() == null) {
                    binding.loginLayout.setVisibility(View.VISIBLE);
                    binding.writeReviewLayout.setVisibility(View.GONE);
                } else {
                    binding.writeReviewLayout.setVisibility(View.VISIBLE);
                    binding.loginLayout.setVisibility(View.GONE);
                }
                binding.reviewTitleLayout.setVisibility(View.GONE);
                binding.userReviewLayout.setVisibility(View.GONE);

                binding.reviewCalloutLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows recipe details.
     */
    private void showRecipeDetail(RecipeItem recipeDetail) {
        if (recipeDetail != null) {
            this.recipeDetail = recipeDetail;
            // imageName must be stored before loadRecipeImage, which reads the field.
            imageName = recipeDetail.getImageName();
            loadRecipeImage();
            // A null rating shows 4 stars, and a non-numeric one such as "abc" also ends at 4
            // through the catch; "4.5" shows four and a half.
            try {
                binding.recipeRating.setRating(
                        Float.parseFloat(
                                recipeDetail.getRating() == null ? "4" : recipeDetail.getRating()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                binding.recipeRating.setRating(4);
            }
            try {
                binding.reviewCountText.setText(String.valueOf(recipeDetail.getReviewCount()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            binding.titleText.setText(recipeDetail.getTitle());
            binding.descriptionText.setText(recipeDetail.getDescription());
        }
    }

    /**
     * Success callback of the Firestore delete; sets the grey icon and logs.
     */
    private void onFavouriteDeleted(Void unused) {
        binding.favouriteIcon.setImageDrawable(
                getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
    }

    private static void onDeleteFailed(Exception e) {
        Log.w("FireStore", "Error deleting document", e);
    }

    /**
     * Without network only a toast is shown. Clearing AppConstants.canRequestPermission before
     * asking means storage access is requested at most once while that flag stays false.
     */
    private void shareApp(View view) {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            // While storage access may still be asked for, the share asks; the screenshot share
            // follows the answer in onRequestPermissionsResult. Otherwise the text is shared.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && AppConstants.canRequestPermission) {
                AppConstants.canRequestPermission = false;
                permissionPending = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                return;
            }
            // Text-only share: the term name as subject and the store link as body.
            String sharingSubject = termName;
            String sharingBody = "https://play.google.com/store/apps/details?id=com.seltavik.cg.russia";
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharingBody);
            startActivity(Intent.createChooser(shareIntent, "Share the app using"));
        } else {
            AppUtils.checkNetworkToast(this, true, null);
        }
    }

    private void onBackNavClicked(View view) {
        onBackPressed();
    }

    /**
     * Runs the anonymous sign-in after a network check; a failed task is ignored. On success it
     * refreshes the user's review state before choosing the follow-up.
     */
    private void launchAfterSignIn(Intent data, boolean appendTosAndPrivacy,
                                   boolean appendLogo) {
        if (!AppUtils.checkNetworkToast(this, true, null)) {
            return;
        }

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        //This is the anonymous login
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        System.out.println(
                                "AnonymousLogin succeded--" + " Uid: " + ((AuthResult) task.getResult()).getUser().getUid());
                        refreshData();
                        // reviewAwaitsLogin is set by onLoginClicked. In that case feedback opens
                        // straight after an anonymous sign-in. Otherwise the flag set for the
                        // favourite-triggered dialog is cleared.
                        if (!returnFromLogin && reviewAwaitsLogin) {
                            reviewAwaitsLogin = false;
                            openFeedback();
                            postFireBaseLoginWorkRecipe2(true, false);
                        } else {
                            returnFromLogin = false;
                            postFireBaseLoginWorkRecipe2(true, true);
                        }
                    }
                });
    }

    /**
     * Re-enables reviewButton; posted two seconds after onReviewButtonClicked disabled it.
     */
    private void enableFavouriteButton() {
        binding.reviewButton.setEnabled(true);
    }

    /**
     * Starts the FirebaseUI email sign-in screen with request code 990, whose result
     * onActivityResult handles.
     */
    private void launchAuthUi(Intent data, boolean appendTosAndPrivacy,
                              boolean appendLogo) {
        boolean canOpen = AppUtils.checkNetworkToast(this, true, null);
        if (!canOpen) {
            return;
        }

        List providers =
                Arrays.asList(
                        new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build()}
                );
        // If building or starting the sign-in intent throws, only a stack trace is printed and no
        // screen opens.
        try {
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosAndPrivacyPolicyUrls(
                                    // Terms of service URL
                                    "http://www.publisher.example/terms.php",
                                    // Privacy Policy URL
                                    "http://www.publisher.example/privacy.php"
                            )
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabling the button for 2000 ms keeps quick repeated taps from opening feedback more than
     * once.
     */
    private void onReviewButtonClicked(View view) {
        binding.reviewButton.setEnabled(false);

        new Handler().postDelayed(this::enableFavouriteButton, 2000);
        openFeedback();

    }

    private void enableRateButton() {
        binding.rateButton.setEnabled(true);
    }

    /**
     * Same two-second guard as the review button, for the rate button.
     */
    private void onRateButtonClicked(View view) {
        binding.rateButton.setEnabled(false);

        new Handler().postDelayed(this::enableRateButton, 2000);
        openFeedback();
    }

    /**
     * Sets reviewAwaitsLogin so feedback opens once sign-in completes, and passes true for the
     * terms flag so the custom dialog is shown rather than the sign-in screen directly.
     */
    private void onLoginClicked(View view) {
        if (AppUtils.checkNetworkToast(this, true,
                getResources().getString(R.string.internet_connection_to_login))) {
            returnFromLogin = false;
            reviewAwaitsLogin = true;
            showLoginDialog(null, true, null, null, true, true);
        }
    }

    private void setLoginClickListener() {
        binding.loginButton.setOnClickListener(this::onLoginClicked);
    }

    /**
     * The click reads recipeDetail, which is set only after the detail LiveData has delivered a
     * non-null item.
     */
    private void setNutrientClickListener() {
        binding.nutrientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nutrientValues = new Intent(RecipeDetailViewActivity.this,
                        NutrientValues.class);
                extras = new Bundle();
                extras.putInt("recipeId", termId);
                extras.putString("recipeName", termName);
                extras.putString("recipeImage", recipeDetail.getImageName());
                extras.putBoolean("isRecipeImageClick", true);
                nutrientValues.putExtras(extras);
                startActivity(nutrientValues);

            }
        });
    }

    /**
     * Each call registers a fresh observer on the LiveData returned for this term, key,
     * "food_view" and table; it runs from UserReviewLoader and from refreshData's delayed task.
     */
    private void observeUserReviews() {
        userReviewsObserver = reviews1 -> showUserReviews((java.util.ArrayList) reviews1);
        listViewModel.getUserReviews(termId, getInAppKey(), "food_view", tableName)
                .observe(this, userReviewsObserver);
    }

    /**
     * The LiveData fields are fetched before observeRecipeDetail and observeReviews because those
     * methods read the fields.
     */
    private void setupContent() {
        setupAdBanner();
        refreshData();
        String currentHeading = "";
        // The heading is "From Feedback" when opened from feedback, otherwise the title-cased
        // selected_subcat extra, or empty when that extra is absent.
        if (extras.getBoolean("intentFromUserFeedback")) {
            currentHeading = "From Feedback";

        } else {
            currentHeading = extras.getString("selected_subcat");
            currentHeading =
                    currentHeading == null ? "" :
                            AppUtils.toTitleCase(currentHeading);

        }
        setToolbarTitle(currentHeading);
        DataManager dm = new DataManager(true);
        // The initial icon follows the local favourite state: red when stored, grey otherwise.
        favourite = dm.isFavourite(termId, tableName);
        binding.favouriteIcon.setImageResource(favourite ? R.drawable.edubank_red : R.drawable.edubank_grsy);
        detailLiveData = viewModel.getRecipeDetail(termId);
        reviewsLiveData = viewModel.getReviews(termId);
        observeRecipeDetail();
        observeReviews();
        refreshData();
        binding.recipeNameText.setText(AppUtils.toTitleCase(termName));
    }

    /**
     * Must run first in onCreate: the two base-class flags are set before initBinding calls
     * setupToolbar, and the term fields are needed by setupContent. The intent is expected to
     * carry extras.
     */
    private void readIntentExtras() {

        drawerToggleEnabled = false;
        flyerEnabled = false;
        prefs12 = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor6 = prefs12.edit();

        Intent intent = getIntent();
        extras = intent.getExtras();
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        tableName = extras.getString("table_name");
    }

    private void observeRecipeDetail() {
        detailObserver = recipeDetail -> showRecipeDetail((RecipeItem) recipeDetail);
        if (detailLiveData != null) {
            detailLiveData.observe(this, detailObserver);
        }
    }

    /**
     * Deletes user_contribution/food/user_collection/<key>/favourite_collection/<table>_<id>; with
     * no in-app key nothing is sent. The Firestore instance is fetched once and reused.
     */
    private void removeFavouriteFromFirestore() {
        String key = getInAppKey();
        if (key != null) {
            if (firestore == null) {
                firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
            }
            String documentId = tableName.toLowerCase() + "_" + termId;
            firestore.collection("user_contribution").document(collectionDoc)
                    .collection("user_collection").document(key).
                            collection("favourite_collection").document(documentId)
                    .delete().
                    addOnSuccessListener(this, this::onFavouriteDeleted)
                    .addOnFailureListener(this, RecipeDetailViewActivity::onDeleteFailed);
        }
    }

    /**
     * Shows the signed-in user's own review and hides the write-review button, using currentUser's
     * photo and the app's user label rather than the data stored in the review.
     */
    private void showCurrentUserReview(UserReview userReview) {
        binding.loginLayout.setVisibility(View.GONE);
        binding.reviewTitleLayout.setVisibility(View.VISIBLE);
        binding.userReviewLayout.setVisibility(View.VISIBLE);

        binding.writeReviewLayout.setVisibility(View.GONE);

        binding.reviewCalloutLayout.setVisibility(View.GONE);
        boolean isGuestUser = false;
        // A "guest" label or a missing photo URL selects the default avatar.
        if (AppUtils.getUserLabel(this).equalsIgnoreCase("guest") ||
                currentUser.getPhotoUrl() == null) {
            isGuestUser = true;
        }
        System.out.println("User Image : current : " + currentUser.getPhotoUrl());
        System.out.println("User Image : current user");
        loadUserImage(binding.userImage, currentUser.getPhotoUrl(), isGuestUser);
        binding.userNameText.setText(AppUtils.getUserLabel(this));
        binding.reviewDateText.setText(userReview.getTimestamp());
        // UserReviewLoader calls this only after the rating has parsed to a value above zero.
        binding.userRating.setRating(Float.parseFloat(userReview.getRating()));
        if (userReview.getReview() != null && userReview.getReview().length() > 0) {
            binding.reviewCalloutLayout.setVisibility(View.VISIBLE);
            binding.reviewCallout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_review_callout));
            binding.reviewText.setText(userReview.getReview().replaceAll("''", "'"));
        } else {
            binding.reviewCalloutLayout.setVisibility(View.GONE);
        }
        loadUserImage(binding.userImage,
                currentUser.getPhotoUrl(), isGuestUser);

    }

    /**
     * The image URL is the base path, then the save-location string resource, then imageName.
     */
    private void loadRecipeImage() {

        String imageURL = AppConstants.imageBasePath + getString(R.string.imageSaveLocationPart) + imageName;
        loadCategoryImage(this, binding.recipeImage, imageName, imageURL, true);
    }

    private void setShareClickListener() {
        binding.shareButton.setOnClickListener(this::shareApp);
    }

    /**
     * Captures the current window on the UI thread, writes it as a JPEG in the background under
     * the app's external files directory, then offers it with the link text through a chooser.
     */
    private void shareRecipeImage() {
        new AsyncTask<Void, Void, File>() {
            private View rootView;
            private Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    rootView =
                            getWindow().getDecorView().getRootView();
                    if (rootView == null) {
                        rootView = getWindow()
                                .getDecorView().findViewById(android.R.id.content);
                    }
                    if (rootView != null) {
                        rootView.setDrawingCacheEnabled(true);
                    }
                    // Copying the drawing cache keeps the bitmap valid after the cache is turned
                    // off in onPostExecute.
                    bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected File doInBackground(Void... voidA) {
                File file = null;
                try {
                    File path = new File(
                            getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                            "sharing/recipe_sharing_files/");

                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    try {
                        if (path.isDirectory()) {
                            // Earlier screenshots named rcpd_*.jpg are deleted first, so repeated
                            // shares do not pile up files.
                            for (File tempFile : path.listFiles()) {
                                if (tempFile.getName().startsWith("rcpd_") && tempFile.getName().endsWith(".jpg")) {
                                    tempFile.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Name is rcpd_ plus the current time in milliseconds plus .jpg, which the
                    // cleanup above matches next time.
                    file = new File(path.getAbsolutePath(),
                            "rcpd" + "_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // JPEG at quality 90. If any write step throws, no File is returned and
                        // only the subject and link text are shared.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                    } catch (FileNotFoundException e) {
                        file = null;
                        e.printStackTrace();
                    } catch (IOException e) {
                        file = null;
                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    file = null;
                    e.printStackTrace();
                }
                return file;
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);
                try {
                    rootView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, termName);


                String shareBody = "https://play.google.com/store/apps/details?id=com.seltavik.cg.russia";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                sharingIntent.setType("image/*");
                if (result != null) {
                    Uri uriToImage;
                    // On API 24 and above the file is exposed through the FileProvider authority
                    // as a content URI, since file URIs cannot be shared across apps there; older
                    // versions use a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uriToImage = FileProvider.getUriForFile(
                                RecipeDetailViewActivity.this,
                                "com.seltavik.cg.russia.provider",
                                result);
                    } else {
                        uriToImage = Uri.fromFile(result);
                    }
                    // The grant flags let the receiving app open the attached URI.
                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                }
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        }.execute();
    }

    private void setBackNavigationListener() {
        binding.toolbar.setNavigationOnClickListener
                (this::onBackNavClicked);
    }

    private void setReviewClickListener() {
        binding.reviewButton.setOnClickListener(this::onReviewButtonClicked);
    }

    private void initViewModels() {
        viewModel = new ViewModelProvider(this).get(ContentRepository.class);
        listViewModel = new ViewModelProvider(this).get(ListViewModel.class);
    }

    private void setRateClickListener() {
        binding.rateButton.setOnClickListener(this::onRateButtonClicked);
    }

    /**
     * Looks up the current key's review in the local DataManager off the main thread. The review
     * is passed to onPostExecute through the review field, not through the return value.
     */
    private class UserReviewLoader extends AsyncTask<String, Void, UserReview> {

        int termId;
        String userId;
        UserReview review;

        public UserReviewLoader(int termId, String userId) {
            this.termId = termId;
            this.userId = userId;
        }

        @Override
        protected UserReview doInBackground(String... strings) {
            DataManager dm = new DataManager(true);
            ArrayList list = dm.queryUserReview(userId, termId);
            if (list != null && list.size() > 0) {
                try {
                    UserReview review = (UserReview) list.get(0);

                    if (review != null) {
                        hasUserReview = true;
                        this.review = review;
                    } else {
                        this.review = null;
                        hasUserReview = false;
                    }
                } catch (IndexOutOfBoundsException e) {
                    this.review = null;
                    hasUserReview = false;
                    e.printStackTrace();
                }
            } else {
                this.review = null;
                hasUserReview = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserReview review) {
            super.onPostExecute(review);
            // A review counts only with a rating above zero; e.g. a stored "0" is treated as no
            // review and other users' reviews are observed instead.
            if (this.review != null && Float.parseFloat(this.review.getRating()) > 0) {
                hasUserReview = true;
                showCurrentUserReview(this.review);
            } else {
                hasUserReview = false;
                observeUserReviews();
            }
        }
    }

    private void loadUserReview() {
        new UserReviewLoader(termId, getInAppKey()).execute();
    }

    private void setFavouriteClickListener() {
        binding.favouriteIcon
                .setOnClickListener(this::onFavouriteToggled);
    }

    /**
     * With a signed-in user nothing happens; with appendTosAndPrivacy false the sign-in screen
     * opens directly, passing appendVl on; otherwise the custom dialog with email, guest and later
     * buttons is shown.
     */
    private void showLoginDialog(final Intent recievedIntent, boolean appendTosAndPrivacy,
                                 String customMsg, String customBtn2,
                                 boolean appendVl, boolean appendLogo) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // When mAuth.getCurrentUser() is non-null no dialog is shown.
        if (mAuth.getCurrentUser() != null) {
            return;
        }
        if (!appendTosAndPrivacy) {
            launchAuthUi(null, appendVl, appendLogo);
            return;
        }
        loginDialogShowing = true;
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this,
                R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_login);

        TextView tv = dialog.findViewById(R.id.login_title);
        tv.setText(R.string.user_login_text);

        tv = dialog.findViewById(R.id.login_msg);
        tv.setText(customMsg == null ? getString(R.string.edubank_login_advantage_alert) : customMsg);

        LinearLayout loginEmail = dialog.findViewById(R.id.ll_login_email);
        tv = dialog.findViewById(R.id.login_email);
        tv.setText(R.string.sign_in);

        LinearLayout loginGuest = dialog.findViewById(R.id.ll_login_guest);
        tv = dialog.findViewById(R.id.login_guest);
        tv.setText(R.string.sign_in_guest_login_text);

        LinearLayout loginLater = dialog.findViewById(R.id.ll_later);
        tv = dialog.findViewById(R.id.login_later);
        tv.setText(customBtn2 == null ? getString(R.string.later) : customBtn2);

        loginEmail
                .setOnClickListener
                        (v -> onLoginEmailClicked(recievedIntent, appendVl,
                                appendLogo, dialog, v));

        loginGuest.setOnClickListener(v -> onLoginGuestClicked(recievedIntent, dialog, v));

        loginLater.setOnClickListener
                (v -> onLoginLaterClicked(dialog, v));

        // The dialog cannot be cancelled, so it closes only through one of its three buttons, each
        // of which clears loginDialogShowing.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Clearing reviewAwaitsLogin stops onResume from opening feedback after the user declines to sign
     * in.
     */
    private void onLoginLaterClicked(Dialog dialog, View v) {
        loginDialogShowing = false;
        reviewAwaitsLogin = false;
        dialog.dismiss();
    }

    /**
     * The guest choice signs in anonymously through launchAfterSignIn.
     */
    private void onLoginGuestClicked(Intent recievedIntent, Dialog dialog,
                                     View v) {
        loginDialogShowing = false;
        launchAfterSignIn(recievedIntent, false, false);
        dialog.dismiss();
    }

    /**
     * The email choice opens the FirebaseUI sign-in screen.
     */
    private void onLoginEmailClicked(Intent recievedIntent, boolean appendTosAndPrivacy,
                                     boolean appendLogo, Dialog dialog, View v) {
        loginDialogShowing = false;
        launchAuthUi(recievedIntent, appendTosAndPrivacy, appendLogo);
        dialog.dismiss();
    }

    private void observeReviews() {
        reviewsObserver = reviews1 -> showReviews((List) reviews1);
        if (reviewsLiveData != null) {
            reviewsLiveData.observe(this, reviewsObserver);
        }
    }

    /**
     * Inflates the layout through data binding and hands its toolbar to setupToolbar.
     */
    private void initBinding() {
        binding =
                DataBindingUtil.setContentView(this,
                        R.layout.activity_recipe_detail);

        setupToolbar(true, binding.toolbar);
    }

    /**
     * Saves the favourite locally first, then writes it to the same Firestore path used for
     * deletion; the red icon and addToEduBank follow only a successful write.
     */
    private void addFavourite() {
        new DataManager(true).saveFavourite(termId, termName, imageName,
                tableName, DataManager.getTableHelper().getTableKey(tableName), "food_view", 0);
        String key = getInAppKey();
        if (key != null) {
            if (firestore == null) {
                firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
            }
            String documentId = tableName.toLowerCase() + "_" + termId;
            Map favourite = new FavouriteItem(termId, termName.toLowerCase(), tableName.toLowerCase(),
                    imageName, "220", "Russia").toMap();
            firestore.collection("user_contribution").document(collectionDoc)
                    .collection("user_collection").document(key)
                    .collection("favourite_collection").document(documentId)
                    .set(favourite)
                    .addOnCompleteListener(this, this::onFavouriteAdded)
                    .addOnFailureListener(this, RecipeDetailViewActivity::onAddFavouriteFailed);
        }
    }

    /**
     * Completion callback of the Firestore write; a failed task only reaches the failure
     * listener's log.
     */
    private void onFavouriteAdded(Task task) {
        if (task.isSuccessful()) {
            binding.favouriteIcon.setImageDrawable(
                    getResources().getDrawable(R.drawable.edubank_red));
            DataManager dm = new DataManager(true);
            dm.addToEduBank(termId, tableName);
            Log.d("FiresStore", "Added in eduBank");
        }
    }

    private static void onAddFavouriteFailed(Exception e) {
        Log.w("FireStore", "Error adding in eduBank", e);
    }

    /**
     * Reads the favourite state from DataManager on every tap, not from the favourite field.
     */
    private void onFavouriteToggled(View view) {
        DataManager dm = new DataManager(true);
        if (dm.isFavourite(termId, tableName)) {
            returnFromLogin = false;
            dm = new DataManager(true);
            dm.removeFavourite(termId, tableName);
            edubankRemoved = true;
            // The remote delete is attempted only when mAuth.getCurrentUser() is non-null. The local removal
            // above always happens.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                removeFavouriteFromFirestore();
            }

            binding.favouriteIcon.setImageResource(R.drawable.edubank_grsy);
            Snackbar.
                    make(view, R.string.successfully_removed_from_favourites,
                            Snackbar.LENGTH_LONG)
                    .setAnchorView(binding.snackbarAnchor)
                    .show();

        } else {
            // A signed-out user's favourite is saved only locally; the login dialog is offered
            // once ever, tracked by edubank_firebase_login_dialog_shown, and DelayedAction
            // refreshes review state one second later.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                addFavourite();
            } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                boolean isLoginDialogShown = prefs12.getBoolean("edubank_firebase_login_dialog_shown", false);
                if (!isLoginDialogShown) {

                    returnFromLogin = true;

                    showLoginDialog(null, true, null,
                            null, true, true);
                    prefsEditor6.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    new Handler().postDelayed(new DelayedAction(this), 1000);
                }

                new DataManager(true).saveFavourite(termId, termName, imageName,
                        tableName, DataManager.getTableHelper().getTableKey(tableName), "food_view", 0);
            }
            binding.favouriteIcon.setImageResource(R.drawable.edubank_red);
            Snackbar.
                    make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG)
                    .setAnchorView(binding.snackbarAnchor)
                    .show();

            // Each added favourite bumps a counter; at 6 or more and at least 86400000 ms (one
            // day) after appirater_launch_date, the counter resets to 0 and the in-app review
            // starts. E.g. the sixth add two days after launch prompts; an absent launch date
            // reads 0, so only the count matters.
            int fav_count = prefs12.getInt("appirater_fav_count", 0);
            fav_count++;
            prefsEditor6.putInt("appirater_fav_count", fav_count);
            final long launchDate =
                    prefs12.getLong("appirater_launch_date", 0);
            if (fav_count >= 6 && System.currentTimeMillis()
                    >= launchDate + 86400000) {
                prefsEditor6.putInt("appirater_fav_count", 0);
                AppUtils.launchInAppReview(this);
            }
            // One apply commits the incremented or reset counter.
            prefsEditor6.apply();
        }
    }

    /**
     * Guests get the default avatar; otherwise Picasso loads the URL and the result is cut to a
     * circle. The view is disabled while loading and after a failure.
     */
    public void loadUserImage(final ImageView mUserPhoto, Uri photoUrl, boolean isGuestUser) {

        if (isGuestUser) {
            mUserPhoto.setImageResource(R.drawable.user_default);
        } else {
            Picasso.get().load(photoUrl).placeholder(R.drawable.user_default).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom loadedFrom) {
                    mUserPhoto.setImageBitmap(makeCircleBitmap(bmp));
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    mUserPhoto.setEnabled(false);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    mUserPhoto.setImageResource(R.drawable.user_default);
                    mUserPhoto.setEnabled(false);
                }
            });
        }
    }


    /**
     * Loads the user's own review now and observes other users' reviews after one second;
     * showUserReviews skips the layout when hasUserReview is set, so the later call does not hide
     * the user's own review.
     */
    public void refreshData() {

        loadUserReview();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                observeUserReviews();
            }
        }, 1000);
    }

    /**
     * Opens the feedback screen with request code 720 and clears loginDialogShowing so onResume's
     * check is not blocked.
     */
    public void openFeedback() {
        loginDialogShowing = false;
        Intent userfeed = new Intent(this,
                UserFeedbackActivity.class);
        userfeed.putExtra("term_id", termId).
                putExtra("term_name", termName)
                .putExtra("imageName", imageName).
                putExtra("table_name", tableName)
                .putExtra("detail_view_type", "food_view")
                .putExtra(
                        "review_edited", reviewEdited);
        startActivityForResult(userfeed, 720);
    }


    /**
     * Code 720 is the feedback screen; -1 equals RESULT_OK, and only then is review_edited taken
     * from the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 720:
                if (resultCode == -1) {
                    reviewEdited =
                            data.getBooleanExtra("review_edited", false);
                }
                if (AppUtils.checkNetworkToast(this, false, null)) {
                    // After a contribution the counter rises by one; from 2 on it resets and the
                    // review prompt runs when "rate" is flagged and 1296000000 ms (15 days) have
                    // passed, when "remind later" is flagged and one day has passed, or when
                    // neither is flagged. && binds tighter than ||, which gives these three cases.
                    if (prefs12.getBoolean("is_contribution_happened", false)) {
                        long contribution_count = prefs12.getLong("appirater_contribute_entity_count", 0) + 1;
                        prefsEditor6.putLong("appirater_contribute_entity_count",
                                contribution_count).apply();
                        long launchDate = prefs12.getLong("appirater_launch_date", 0);
                        if (!prefs12.getBoolean("appirater_show_after_already_rated", false)) {
                            if (contribution_count >= 2) {
                                prefsEditor6.putLong("appirater_contribute_entity_count", 0).apply();
                                if (prefs12.getBoolean("appirate_show_after_on_rate", false)
                                        && System.currentTimeMillis() >= launchDate + 1296000000
                                        || prefs12.getBoolean("appirater_show_after_remind_later", false)
                                        && System.currentTimeMillis() >= launchDate + 86400000
                                        || !prefs12.getBoolean("appirate_show_after_on_rate", false)
                                        && !prefs12.getBoolean("appirater_show_after_remind_later", false))
                                    AppUtils.launchInAppReview(this);
                            }
                        }
                        // The contribution flag is cleared so the same contribution is counted
                        // once.
                        prefsEditor6.putBoolean("is_contribution_happened", false).apply();
                    }
                }
                break;
            case 990:
                // 990 is the request code used by launchAuthUi. On any other result reviewAwaitsLogin is
                // cleared so onResume does not open feedback after a cancelled sign-in.
                if (resultCode == RESULT_OK) {
                    postFireBaseLoginWorkEduReview(true, true);
                } else {
                    reviewAwaitsLogin = false;
                }

                break;

        }
    }


    /**
     * Always returns RESULT_OK with review_edited and edubank_removed so the caller can refresh
     * its list.
     */
    @Override
    public void onBackPressed() {
        // add some data to the intent
        Intent intent = new Intent();
        intent.putExtra("review_edited", reviewEdited);
        intent.putExtra("edubank_removed", edubankRemoved);
        // set the result
        setResult(RESULT_OK, intent);
        // finally finish this activity
        finish();
    }

    /**
     * Order matters: extras before binding, binding and view models before setupContent, and
     * listeners last once the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        initBinding();

        initViewModels();

        setupContent();

        setupListeners();
    }

    private void setupListeners() {
        setBackNavigationListener();
        setFavouriteClickListener();
        setNutrientClickListener();
        setShareClickListener();
        setRateClickListener();
        setReviewClickListener();
        setLoginClickListener();
    }

    /**
     * The request code is not checked; permissionPending alone decides. The screenshot share runs
     * whether access was granted or denied, and only the toast text differs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionPending) {
            permissionPending = false;

            int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            shareRecipeImage();

            if (grantResult == PackageManager.PERMISSION_GRANTED) {

                Toast toast = Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT);

                int textColor = getResources().getColor(R.color.text_color_black_white);
                int backgroundColor = getResources().getColor(R.color.bg_color_white_darkGrey);

                // Toast.getView can return null for text toasts on newer Android versions; the
                // catch then leaves the toast unstyled but still shown.
                View view = toast.getView();
                try {
                    view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                toast.show();


            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT);

                int textColor = getResources().getColor(R.color.text_color_black_white);
                int backgroundColor = getResources().getColor(R.color.bg_color_white_darkGrey);

                View view = toast.getView();
                try {
                    view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                toast.show();
            }
        }
    }

    /**
     * Refreshes the user's review state on every resume, including returns from sign-in and
     * feedback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshData();

        // Opens feedback after returning from a sign-in that began at the login button. Both the
        // "later" choice and a cancelled auth result clear reviewAwaitsLogin, so neither reopens
        // feedback.
        if (!returnFromLogin && reviewAwaitsLogin && !loginDialogShowing) {
            reviewAwaitsLogin = false;
            openFeedback();
        } else {
            returnFromLogin = false;
        }
    }

    /**
     * Posted one second after the favourite button opened the login dialog: refreshes the user's
     * review state, which a sign-in from that dialog changes.
     */
    static class DelayedAction implements Runnable {
        /**
         * Holds the activity and refreshes only while it is not finishing.
         */
        private final RecipeDetailViewActivity activity;

        DelayedAction(RecipeDetailViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (!activity.isFinishing()) {
                activity.refreshData();
            }
        }
    }

}

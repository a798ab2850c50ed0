/*
 * Shows the detail screen for one recipe. onCreate reads the recipe rows for the term id in the
 * launching intent and fills the header views. It hosts ingredient and method pages in a ViewPager
 * and wires the favourite, share, nutrition and contribute buttons. Favourites are written to the
 * local store through DataManager and, for a signed-in Firebase user, mirrored to a Firestore
 * document keyed by table name and term id. Sharing captures the window as a bitmap, writes it to
 * a JPEG off the UI thread and offers it through a chooser. The skipResume, reviewAwaitsLogin and
 * openFeedbackAfterLoad flags decide when returning from login opens the feedback screen.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.data.DatabaseHelper;

import app.media.UserAccountUtils;

import model.FavouriteItem;
import model.RecipeItem;
import model.UserProfile;

import app.contribute.IngredientsFragment;
import app.contribute.RecipeMethodFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Uses setupToolbar, showLoginDialogIfNeeded, loadCategoryImage, getInAppKey, reviewAwaitsLogin,
 * drawerToggleEnabled and flyerEnabled without declaring them here, so it relies on
 * NavDrawerActivity to provide them.
 */
public class FoodDetailViewActivity extends NavDrawerActivity {

    /**
     * Set once in onCreate from the local store to pick the first icon; the favourite click
     * handler queries the store again instead of reading this field.
     */
    private boolean isInFavourites;
    private Toolbar toolbar6;
    private int termId;
    private String termName;

    /**
     * When true, the next onResume only clears it and does nothing else. The guest favourite path
     * sets it before showing the login dialog, so returning from that dialog does not open
     * feedback.
     */
    private boolean skipResume = false;
    /**
     * Set after the login result (request 711) and consumed once by
     * LoadFavouritesTask.onPostExecute, which then opens the feedback screen.
     */
    private boolean openFeedbackAfterLoad = false;
    /**
     * True only between the storage permission request in the share handler and its result, so
     * onRequestPermissionsResult acts only on that request.
     */
    private boolean awaitingPermission = false;

    /**
     * Comes from the intent extra "table_name". It is lower-cased to form the Firestore document
     * key, so both Firestore methods need it non-null.
     */
    private String tableName;
    private RatingBar ratingBar;
    private ImageView favButton , shareButton;
    private ImageView contributeButton;

    private TextView servingText;
    private TextView tasteText;
    private TextView cookingTimeText;
    private TextView nutritionText;
    private TextView countryText;
    private TextView nameText;
    private ImageView recipeImage;
    private ImageView nutritionImage;

    private ViewPager viewPager;
    private FoodPagerAdapter pagerAdapter;
    /**
     * Handle on the "myPref" store, which holds the rating-prompt counters and the login and
     * feedback flags. prefsEditor3 writes to the same store.
     */
    private SharedPreferences prefs5;
    private SharedPreferences.Editor prefsEditor3;
    private boolean isPendingLoad = false;
    FirebaseFirestore firestore;
    private String imageName;
    private Bundle extrasBundle;
    /**
     * Rows returned by getRecipes(termId). Only index 0 is ever read, so onCreate needs at least
     * one row.
     */
    private ArrayList recipeList;
    /**
     * Static, so the list is shared by every instance of this screen. LoadFavouritesTask fills it
     * and sorts it with FavouriteComparator.
     */
    public static ArrayList favouriteEntries;
    private ProgressBar progressBar;
    private LinearLayout imageLayout;
    /**
     * Second path segment under "user_contribution" in both saveFavourite and removeFavourite,
     * which keeps both methods pointing at the same document tree.
     */
    private String collectionKey="food";

    /**
     * Adds the favourite to the local store first. Then, if getInAppKey returns a uid, it sets the
     * remote document user_contribution/food/user_collection/{uid}/favourite_collection/{key}.
     * Only a successful remote write turns the icon red here and calls markFavouriteLocally.
     */
    private void saveFavourite() {
        new DataManager(true).addFavourite(termId, termName, imageName, tableName, DataManager.getHelper().getTypeId(tableName), "food_view",
                0);

        String uid = getInAppKey();
        if(uid!=null) {
            if (firestore == null)
                firestore = FirebaseFirestore.getInstance();
            getResources().getString(R.string.app_id);
            String name = termName;
            String docType = tableName.toLowerCase();
            // For example, tableName "Recipes" and termId 42 give "recipes_42". removeFavourite
            // builds the same key, so a delete hits the document this write created.
            String docKey = docType + "_" + termId;


            // The name and type are lower-cased before storing; the two remaining string arguments
            // are fixed literals.
            Map<String, Object> upvotingClass = new UserProfile(termId,name.toLowerCase(),docType.toLowerCase(),imageName ,"220","Russia").toMap();

            // Passing the activity as the first listener argument ties the listeners to its
            // lifecycle. If the write finishes after the activity stops, the icon update and local
            // mark are skipped.
            firestore.collection("user_contribution").document(collectionKey).collection("user_collection").document(uid).collection("favourite_collection").document(docKey).set(upvotingClass).addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {

                        favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                        new DataManager(true).markFavouriteLocally(termId, tableName);

                        Log.d("Firestore", "Added in edubank");
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w("Firestore", "Error adding in edubank", e);
                }
            });
        }
    }

   /**
    * Deletes only the remote document; the click handler clears the local favourite before calling
    * this. It takes the uid from UserAccountUtils.getUserId rather than getInAppKey, and on
    * success sets the grey icon, which the handler has already set.
    */
   private void removeFavourite() {

       String uid = UserAccountUtils.getUserId();
       if(uid!=null) {
           getResources().getString(R.string.app_id);
           if (firestore == null)
               firestore = FirebaseFirestore.getInstance();
           String docType = tableName.toLowerCase();
           String docKey = docType + "_" + termId;

           firestore.collection("user_contribution").document(collectionKey).collection("user_collection").document(uid).collection("favourite_collection").document(docKey)
                   .delete()
                   .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                       @Override
                       public void onSuccess(Void aVoid) {
                           favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                           Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                       }
                   })
                   .addOnFailureListener(this, new OnFailureListener() {
                       @Override
                       public void onFailure(Exception e) {
                           Log.w("Firestore", "Error deleting document", e);
                       }
                   });
       }
   }

    /**
     * onPreExecute runs on the UI thread and copies the window's drawing cache into a bitmap.
     * doInBackground hands that bitmap to saveScreenshot, and onPostExecute passes the file to
     * shareFile. The capture has to happen before the background step because views may only be
     * read on the UI thread.
     */
    private void shareRecipe() {
        new AsyncTask<Void, Void, File>() {
            private View view;
            private Bitmap bitmap;

            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // The root of the decor view covers the whole window, so the image includes
                    // the toolbar and the visible pager page as well as the recipe header.
                    view = getWindow().getDecorView().getRootView();
                    if (view == null)
                        view = getWindow().getDecorView().findViewById(android.R.id.content);

                    if (view != null) {
                        view.setDrawingCacheEnabled(true);
                    }
                    // Any exception in the capture is only printed, so a failed capture leaves
                    // bitmap null instead of stopping the task.
                    bitmap = Bitmap.createBitmap(view.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;

            // Runs on the background thread. It creates sharing/recipe_sharing_files/ under the
            // app's external files directory for the podcasts type, removes older rcpd_ files and
            // writes a new JPEG at quality 90. The path is returned even if the write failed; it
            // stays null only when an exception occurs before the path is built.
            protected File saveScreenshot(Void... params) {
                File imagePath = null;
                try {
                    File share_file_directory = new File(FoodDetailViewActivity.this.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");
                    if (!share_file_directory.exists()) {
                        share_file_directory.mkdirs();
                    }
                    // Remove screenshots left over from earlier shares
                    try {
                        if (share_file_directory.isDirectory()) {
                            File[] files = share_file_directory.listFiles();
                            for (File file : files) {
                                // The prefix and suffix match the names built below, so only
                                // screenshots made by this method are removed from the directory.
                                if (file.getName().startsWith("rcpd_") && file.getName().endsWith(".jpg"))
                                    file.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The millisecond timestamp gives each share its own file name, so a new
                    // capture never overwrites a file being written in the same call.
                    imagePath = new File(share_file_directory.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imagePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return imagePath;
            }

            // Called from onPostExecute on the UI thread. It turns the drawing cache off again,
            // then builds an ACTION_SEND intent with termName as the subject and the store link as
            // the text. The image stream is attached only when a file exists; otherwise the
            // chooser offers text only.
            protected void shareFile(File file) {
                super.onPostExecute(file);
                try {
                    view.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, termName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.russia");
                shareIntent.setType("image/*");
                Uri imageUri = null;
                if (file != null) {
                    // On API 24 and up the file is shared through a content URI. The authority
                    // string must match the provider declared for this package, or getUriForFile
                    // throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        imageUri = FileProvider.getUriForFile(FoodDetailViewActivity.this, "com.seltavik.cg.russia.provider", file);
                    else
                        imageUri = Uri.fromFile(file);
                    // setFlags replaces any earlier flags and addFlags then adds write access.
                    // Together they let the chosen app open the content URI.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }

            ;

            @Override
            protected File doInBackground(Void... params) {
                // Keeps the file I/O off the UI thread; the returned path goes to onPostExecute.
                return saveScreenshot(params);
            }

            ;

            @Override
            protected void onPostExecute(File imagePath) {
                shareFile(imagePath);
            }

            ;
        }.execute();
    }

    /**
     * Sends the term's id, name, image and table along with the "food_view" type. Request code 720
     * is the one onActivityResult matches to count contributions.
     */
    public void openFeedback() {
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("table_name", tableName)
                .putExtra("detail_view_type", "food_view");
        startActivityForResult(intent, 720);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 711) {
            if (prefs5.getBoolean("is_facebook_login", false)) {
                new FetchUserDataTask().execute();
                // Setting the flag after execute() still works: onPostExecute is posted to this
                // same UI thread, so it cannot run before this method returns.
                openFeedbackAfterLoad = true;
            }
        } else if (requestCode == 720) {
            if (AppUtils.checkNetworkToast(this, false, null)) {
                if (prefs5.getBoolean("is_contribution_happened", false)) {
                    // The counter grows by one for each flagged contribution. For example, the
                    // first stores 1; the second reaches 2, passes the test below and resets it to
                    // 0.
                    long contributionCount = prefs5.getLong("appirater_contribute_entity_count", 0) + 1;
                    prefsEditor3.putLong("appirater_contribute_entity_count", contributionCount).apply();
                    long prevDate = prefs5.getLong("appirater_launch_date", 0);
                    boolean alreadyShown = prefs5.getBoolean("appirater_show_after_already_rated", false);
                    // Once the "already rated" flag is true the prompt is never shown here, but
                    // the counter above still grows.
                    if (!alreadyShown && (contributionCount >= 2)) {
                        prefsEditor3.putLong("appirater_contribute_entity_count", 0).apply();
                        boolean showAfterOnRate = prefs5.getBoolean("appirate_show_after_on_rate", false);
                        boolean showAfterRemindLater = prefs5.getBoolean("appirater_show_after_remind_later", false);
                        // The L suffix keeps the product in long arithmetic. 1000·60·60·24·15 =
                        // 1,296,000,000 ms, which is fifteen days; oneDay is 86,400,000 ms.
                        long twoWeeks = 1000L * 60 * 60 * 24 * 15;
                        long oneDay = 1000L * 60 * 60 * 24;
                        // There are three ways to prompt. After a rating, wait fifteen days from
                        // appirater_launch_date; after "remind later", wait one day; with neither
                        // flag set, prompt at once. For example, with remind-later set and launch
                        // date D, a contribution at D + 90,000,000 ms prompts.
                        if (((showAfterOnRate) && (System.currentTimeMillis() >= prevDate + twoWeeks)) || ((showAfterRemindLater) && (System.currentTimeMillis() >= prevDate + oneDay)) || (!showAfterOnRate && !showAfterRemindLater))
                            AppUtils.launchInAppReview(this);
                    }
                    // Clearing the flag stops a later feedback result from counting this same
                    // contribution again.
                    prefsEditor3.putBoolean("is_contribution_happened", false).apply();
                    new LoadFavouritesTask().execute();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detail_view);
        drawerToggleEnabled = false;
        toolbar6 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar6);
        toolbar6.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs5 = getSharedPreferences("myPref", 0);
        prefsEditor3 = prefs5.edit();
        setupAdBanner();
        flyerEnabled = false;

        String categoryToDisplay = "";
        extrasBundle = getIntent().getExtras();
        // A launch from user feedback titles the toolbar "From Feedback". Otherwise the
        // selected_subcat extra is title-cased, and the title stays empty when that extra is
        // absent.
        if (extrasBundle.getBoolean("intentFromUserFeedback"))
            categoryToDisplay = "From Feedback";
        else {
            String globalCategory = extrasBundle.getString("selected_subcat");
            if (globalCategory != null)
                categoryToDisplay = AppUtils.toTitleCase(globalCategory);
        }

        setToolbarTitle(categoryToDisplay);
        // Falls back to 0 when the extra is missing, and that id is then used for the recipe
        // lookup.
        termId = extrasBundle.getInt("term_id", 0);
        termName = extrasBundle.getString("term_name");
        tableName = extrasBundle.getString("table_name");
        recipeList = DatabaseHelper.getInstance(this).getRecipes(termId);
        // imageName is later used by the favourite writes, the feedback intent and the header
        // image path.
        imageName = ((RecipeItem)recipeList.get(0)).getImageName();

        viewPager = findViewById(R.id.viewPager);

        countryText = findViewById(R.id.tv_country);
        servingText = (TextView) findViewById(R.id.tv_serving);
        tasteText = (TextView) findViewById(R.id.tv_taste);
        recipeImage = (ImageView) findViewById(R.id.iv_recipe);
        nameText = (TextView) findViewById(R.id.txt_entityName);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        cookingTimeText = (TextView) findViewById(R.id.tv_cookinTime);
        nutritionText = (TextView) findViewById(R.id.tv_nutrition);
        nutritionImage = (ImageView)findViewById(R.id.iv_nutritions);
        favButton = (ImageView) findViewById(R.id.iv_fav_btn);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        contributeButton = (ImageView) findViewById(R.id.edit_contribute);
        progressBar = findViewById(R.id.userProgress);
        imageLayout = findViewById(R.id.image_layout);
        imageLayout.setBackgroundResource(R.drawable.bg_food_detail_view);

        // Opens the nutrient screen for this recipe. It reassigns the extrasBundle field, so after
        // a tap that field holds these nutrition extras instead of the launching intent's.
        this.nutritionImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FoodDetailViewActivity.this, NutrientValues.class);
                extrasBundle = new Bundle();
                extrasBundle.putInt("recipeId", FoodDetailViewActivity.this.termId);
                extrasBundle.putString("recipeName", FoodDetailViewActivity.this.termName);
                extrasBundle.putString("recipeImage", ((RecipeItem) FoodDetailViewActivity.this.recipeList.get(0)).getImageName());
                extrasBundle.putBoolean("isRecipeImageClick", true);
                intent.putExtras(FoodDetailViewActivity.this.extrasBundle);
                FoodDetailViewActivity.this.startActivity(intent);
            }
        });
        nutritionImage.setBackgroundResource(R.drawable.nutritient_food);

        // The local store alone decides the first icon; the remote copy is not read here.
        DataManager dataManager = new DataManager(true);
        if (dataManager.isFavourite(termId, tableName))
            isInFavourites = true;
        else
            isInFavourites = false;

        favButton.setImageResource(isInFavourites ? R.drawable.edubank_red : R.drawable.edubank_grsy);


        // A user who is not signed in gets a network check with a toast, then the login dialog,
        // with the flags set so the next resume opens feedback. A signed-in user goes straight to
        // openFeedback.
        contributeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (AppUtils.checkNetworkToast(FoodDetailViewActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
                        // skipResume false plus reviewAwaitsLogin true means the next onResume opens the
                        // feedback screen once, then clears reviewAwaitsLogin.
                        skipResume = false;
                        reviewAwaitsLogin = true;
                        showLoginDialogIfNeeded(null, true, null, null, true, true);
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                    openFeedback();
            }
        });
        // Toggles the favourite. It reads the local store on each tap, so the result does not
        // depend on isInFavourites.
        this.favButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DataManager dataManager = new DataManager(true);
                boolean isFav = dataManager.isFavourite(FoodDetailViewActivity.this.termId, FoodDetailViewActivity.this.tableName);
                if (isFav) {
                    skipResume = false;
                    // The local favourite is cleared whether or not the user is signed in; the
                    // remote delete follows only for a signed-in user.
                    new DataManager(true).unsetFavourite(FoodDetailViewActivity.this.termId, FoodDetailViewActivity.this.tableName);
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        removeFavourite();
                    favButton.setImageResource(R.drawable.edubank_grsy);
                } else {
                    // For a signed-in user, saveFavourite writes both the local and remote copies.
                    // The icon is still set red below right away, without waiting for the remote
                    // write.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        saveFavourite();
                    else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        // A guest sees the login prompt at most once, because this pref is set
                        // after the first showing. skipResume makes the resume after that dialog
                        // do nothing, and the favourite is saved locally either way.
                        boolean isFirebaseLoginPromptShown = prefs5.getBoolean("edubank_firebase_login_dialog_shown", false);
                        if (!isFirebaseLoginPromptShown) {
                            skipResume = true;
                            showLoginDialogIfNeeded(null, true, null, null, true, true);
                            prefsEditor3.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                        new DataManager(true).addFavourite(termId, termName, imageName, tableName, DataManager.getHelper().getTypeId(tableName), "food_view",
                                0);
                    }
                    favButton.setImageResource(R.drawable.edubank_red);

                    // Only additions are counted. For example, the sixth addition at least a day
                    // after appirater_launch_date shows the prompt and resets the count; before
                    // that day the count keeps growing and each later addition checks again.
                    int count = prefs5.getInt("appirater_fav_count", 0);
                    count++;
                    prefsEditor3.putInt("appirater_fav_count", count);
                    long datePrevious = prefs5.getLong("appirater_launch_date", 0);
                    // 1000 * 60 * 60 * 24 is computed in int as 86,400,000, which fits without
                    // overflow before it is added to the long date. This branch resets the counter
                    // and asks for the rating prompt.
                    if (count >= 6 && System.currentTimeMillis() >= (datePrevious + 1000 * 60 * 60 * 24)) {
                        prefsEditor3.putInt("appirater_fav_count", 0);
                        AppUtils.launchInAppReview(FoodDetailViewActivity.this);
                    }
                    prefsEditor3.apply();

                }
            }
        });

        // Sharing needs a network connection. On API 23 and up, missing storage permissions are
        // requested only while the global AppConstants.canRequestPermission flag is true, and that
        // flag is cleared here; every other case shares at once.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(FoodDetailViewActivity.this.getApplicationContext())) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        int readPermissionCheck = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int writePermissionCheck = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // 0 is PackageManager.PERMISSION_GRANTED, so this asks only when either
                        // permission is missing.
                        if ((readPermissionCheck != 0 || writePermissionCheck != 0) && (AppConstants.canRequestPermission)) {
                            AppConstants.canRequestPermission = false;
                            // Request code 7 is not checked in the result handler, which relies on
                            // awaitingPermission instead.
                            ActivityCompat.requestPermissions(FoodDetailViewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                            awaitingPermission = true;
                        } else
                            shareRecipe();
                    } else
                        shareRecipe();
                } else
                    AppUtils.checkNetworkToast(FoodDetailViewActivity.this, true, null);
            }
        });
        // Disabling the bar makes it display-only, so taps cannot change the rating.
        ratingBar.setEnabled(false);
        nameText.setText(termName);
        // A TextView only scrolls marquee text while it is selected, so this starts the scroll if
        // the layout uses marquee ellipsizing.
        nameText.setSelected(true);
        // String.valueOf keeps a numeric servings value from reaching the setText(int) overload,
        // which treats its argument as a resource id.
        servingText.setText(String.valueOf(((RecipeItem) recipeList.get(0)).getServings()));
        tasteText.setText(getResources().getString(R.string.taste) + " " + ((RecipeItem) recipeList.get(0)).getTaste());
        countryText.setText(getResources().getString(R.string.cooking_type) + " " + ((RecipeItem) recipeList.get(0)).getCookingType());
        cookingTimeText.setText(((RecipeItem) recipeList.get(0)).getCookingTime());

        pagerAdapter = new FoodPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 is higher than the two pages getCount reports, so both pages stay alive
        // while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // The image path joins the storage base path, the location string resource and imageName,
        // with no separator added between them.
        String path = AppConstants.storageBasePath + getString(R.string.imageSaveLocationPart) + imageName;
        loadCategoryImage(this, recipeImage, imageName, path, true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (awaitingPermission) {
            awaitingPermission = false;
            boolean isGranted = (grantResults.length > 0 && grantResults[0] == 0);
            // The screenshot goes to app-specific storage, so sharing proceeds either way
            shareRecipe();
            if (isGranted)
            {
                Toast.makeText(getApplicationContext(), "Permission granted",
                        Toast.LENGTH_SHORT).show();

            }
            else
                Toast.makeText(getApplicationContext(), "Permission denied",
                        Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        // Analytics failures are only printed, so they never block the screen from starting.
        try {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            AppUtils.getInstance(this).logEvent("Recipe Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // The screen is logged before the session ends; the same try keeps analytics errors
            // from interrupting onStop.
            AppUtils.getInstance(this).logScreen("Recipe Detail Page");
            AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Shows a dialog the user cannot cancel while it loads user data, then starts
     * LoadFavouritesTask from onPostExecute. Because of that chaining, the 711 result path reaches
     * openFeedback only after both tasks finish.
     */
    private class FetchUserDataTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        FetchUserDataTask() {
            progressDialog = new ProgressDialog(FoodDetailViewActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.fetch_user_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (AppUtils.isNetworkAvailable(FoodDetailViewActivity.this)) {
                // The fetch runs only until "is_user_feedback_data_stored" is set. When offline
                // nothing is stored and the flag stays false, so a later run tries again.
                if (!prefs5.getBoolean("is_user_feedback_data_stored", false)) {
                    ArrayList userFeedbackDataList = AppUtils.fetchServerReviews();
                    final DataManager dataManager = new DataManager(true);
                    dataManager.loadUserData();
                    // Server reviews are stored only when the list is non-empty, but the sync time
                    // and stored flag are written in either case.
                    if (userFeedbackDataList != null && userFeedbackDataList.size() > 0) {
                        new DataManager(true).storeUserFeedback(userFeedbackDataList);
                    }
                    long feedbackSyncTime = System.currentTimeMillis();
                    prefsEditor3.putLong("sp_get_user_feedback_data_time", feedbackSyncTime).apply();
                    prefsEditor3.putBoolean("is_user_feedback_data_stored", true).apply();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            new LoadFavouritesTask().execute();
        }
    }

    /**
     * Shows the progress bar and, for a signed-in user only, queries the favourites for termId and
     * sorts them. onPostExecute hides the bar and opens feedback if openFeedbackAfterLoad is set.
     * With no signed-in user, favouriteEntries keeps whatever an earlier run left in it.
     */
    private class LoadFavouritesTask extends AsyncTask<Void, Void, Void> {
        boolean hasFavourites = false;
        String firstEntryName = null;
        public LoadFavouritesTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                DataManager dataManager = new DataManager(true);
                favouriteEntries = dataManager.queryFavourites(termId);

                if ((favouriteEntries != null) && (favouriteEntries.size() > 0)) {
                    hasFavourites = true;
                    // The sort puts the entry with the greatest term id string first;
                    // firstEntryName is read from that entry.
                    Collections.sort(favouriteEntries, new FoodDetailViewActivity.FavouriteComparator());
                    firstEntryName = ((FavouriteItem) favouriteEntries.get(0)).getName();
                    if ((firstEntryName == null) || (firstEntryName.equalsIgnoreCase("")))
                        if (firstEntryName != null) {
                            dataManager = new DataManager(true);
                            dataManager.updateFavouriteName(((FavouriteItem) favouriteEntries.get(0)).getId() + "", firstEntryName);
                        }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (openFeedbackAfterLoad) {
                openFeedbackAfterLoad = false;
                openFeedback();
            }
        }

    }

    /**
     * Sorts FavouriteItem objects in descending order of their term ids compared as decimal
     * strings, not as numbers. For example, ids 9, 10 and 100 sort as 9, 100, 10.
     */
    public class FavouriteComparator implements Comparator {

        public FavouriteComparator() {
        }

        public int compareEntries(FavouriteItem arg0, FavouriteItem arg1) {
            return String.valueOf(arg1.getTermId()).compareTo(String.valueOf(arg0.getTermId()));
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            // Casts both arguments, so the list being sorted must hold only FavouriteItem objects.
            return compareEntries((FavouriteItem) arg0, (FavouriteItem) arg1);
        }
    }

    @Override
    protected void onResume() {
        // After the base class resumes, this checks whether a pending login should now open the
        // feedback screen.
        super.onResume();

        // Only one of the two flags acts per resume. A set skipResume swallows this resume, and
        // reviewAwaitsLogin stays set for a later one.
        if (!skipResume) {
            if (reviewAwaitsLogin) {
                reviewAwaitsLogin = false;
                openFeedback();
            }
        } else
            skipResume = false;

    }

    /**
     * Builds a new fragment for each page. Each one receives the recipe id and name plus the
     * method and cooking type from the first recipe row. FragmentStatePagerAdapter saves the state
     * of fragments that are removed and restores it when they return.
     */
    private class FoodPagerAdapter extends FragmentStatePagerAdapter {

        public FoodPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for positions 0 to 2, but getCount limits the pager to positions 0 and
            // 1; any other position gets an empty title.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.ingredients);
                case 1:
                    return getResources().getString(R.string.direction);
                case 2:
                    return getResources().getString(R.string.similar_recipe);

                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new IngredientsFragment();
                    break;
                case 1:
                    fragment = new RecipeMethodFragment();
                    break;

                // Any position other than 0 or 1 falls back to the ingredients page.
                default:
                    fragment = new IngredientsFragment();
                    break;
            }
            Bundle data = new Bundle();
            data.putInt("recipeId", termId);
            data.putString("recipeName", termName);
            data.putString("recipeMethod", ((RecipeItem) recipeList.get(0)).getMethod());
            data.putString("recipeCookingType", ((RecipeItem) recipeList.get(0)).getCookingType());
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            // Only the ingredients and method pages are shown; the "similar recipe" title at
            // position 2 is never reached.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages instead
            // of keeping the existing fragments.
            return POSITION_NONE;
        }
    }
}

/*
 * Shows the signed-in user's own review of one entity passed in the intent extras, lets them
 * submit, edit or delete it, and lists other users' reviews of the same entity. onCreate reads the
 * extras and maps the view type and table name to a Firestore category. It then starts
 * fetchUserReview, which caches a matching remote review in the local DataManager store, and
 * preFetch, which loads other users' reviews into the RecyclerView. refreshUserContribution
 * switches between the review form and the submitted-review card using the review field.
 * Submitting stores the review locally, then SendUserDataTask calls saveReview, which writes the
 * user-side and entity-side documents in one batch. onBackPressed reports through review_edited
 * whether anything was submitted or deleted.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapter.ReviewsAdapter;

import app.data.DataManager;
import app.data.AppUtils;

import config.AppConfig;
import app.util.DrawableUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import model.FavouriteItem;
import model.UserProfile;

/**
 * The fields below are shared between the UI callbacks, the Firestore listeners and
 * SendUserDataTask. category must be set before any method that builds a Firestore path runs.
 */
public class UserFeedbackActivity extends Activity {



    /**
     * Entity id from the term_id extra, defaulting to 0. It is compared as text with the stored
     * entity_id and used as the key for local review lookups.
     */
    private int termId;
    /**
     * category is derived in onCreate and stays null when no mapping matches. feedbackText is the
     * trimmed form text, set by the feedback watcher, and stays null until the user types.
     */
    private String category, termName,imageName,userId,feedbackText,tableName,detailViewType;
    private TextView entityText;
    private EditText experienceEdit;
    private TextView submitButton;
    private ImageView entityImage;
    private RatingBar rateBar;
    FirebaseAuth auth;
    /**
     * The field initializer runs before onCreate and assigns auth inline. currentUser is null when
     * nobody is signed in; several methods ask auth again while it is still null.
     */
    FirebaseUser currentUser = (auth = FirebaseAuth.getInstance()).getCurrentUser();
    Bundle extras;
    SharedPreferences preferences;
    /**
     * Assigned only in the submit handler, just before updateReviewCount uses it.
     */
    SharedPreferences.Editor editor;
    private LinearLayout loginLayout,recyclerLayout,submitLayout,reviewedLayout;
    private CardView submitCard,reviewCard;
    NavDrawerActivity helper;
    /**
     * Current star value from rateBar. 0 means no stars, and the submit handler refuses to submit
     * at 0.
     */
    private double rating  = 0;
    /**
     * Written on the background thread by SendUserDataTask and read by saveReview inside that same
     * task.
     */
    String timestamp = null;
    FirebaseFirestore firestore;
    private ImageView reviewedEntityImage;
    private TextView reviewedUserName, reviewedTime,reviewedDescription,cancelEdit;
    private RatingBar reviewedRatingBar;
    ImageButton editReview,deleteReview;
    /**
     * Set only by enterEditMode. Because a submission needs rating > 0, the default 0 never equals
     * rating, so the "nothing changed" check in the submit handler can only match after edit mode
     * is entered.
     */
    private double previousRating = 0;
    private String previousFeedback;
    private ProgressBar progressBar;
    private TextView noReviewText;
    private RecyclerView reviewRecyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Other users' reviews, filled by fetchAllUsersReviews and handed to the adapter. showReviews
     * then points this field at a fresh list, so a later fetch appends to that new list and not to
     * the one the adapter received.
     */
    private ArrayList reviews = new ArrayList<>();
    /**
     * Small spinner created in code. Its visibility is switched on when a submit starts and off in
     * SendUserDataTask.onPostExecute.
     */
    private ProgressBar submitProgress;
    /**
     * Starts from the review_edited extra, becomes true on submit or delete, and is sent back to
     * the caller by onBackPressed.
     */
    private boolean reviewEdited = false;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns RESULT_OK with the review_edited flag. The delete listener also calls this directly
     * to close the screen after deleting.
     */
    @Override
    public void onBackPressed()
    {
            Intent output = new Intent();
            output.putExtra("review_edited",reviewEdited);
            setResult(Activity.RESULT_OK, output); // OK is from resultCode
            finish(); // Don't forget to finish this Activity.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userfeedback);
        // Mode 0 is MODE_PRIVATE. The same preferences supply the theme choice and the review
        // counters.
        preferences = getSharedPreferences("myPref", 0);
        helper = new NavDrawerActivity();
        loginLayout = findViewById(R.id.activity_fblogin);
        submitLayout = findViewById(R.id.submit_layout);
        reviewedLayout = findViewById(R.id.reviewed_layout);
        entityText = findViewById(R.id.entityText);
        reviewedEntityImage =findViewById(R.id.reviewed_entity_image);
        reviewedUserName = findViewById(R.id.reviewed_user_name);
        reviewedTime =findViewById(R.id.reviewd_time);
        reviewedDescription = findViewById(R.id.reviewed_description);
        reviewedRatingBar = findViewById(R.id.reviewed_rateBar);
        editReview =findViewById(R.id.edit_review);
        deleteReview = findViewById(R.id.delete_review);
        cancelEdit = findViewById(R.id.cancel_edit);
        noReviewText = findViewById(R.id.no_review_text);
        noReviewText.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        submitProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        submitProgress.setVisibility(View.GONE);
        submitButton =findViewById(R.id.submit);
        experienceEdit =(EditText) findViewById(R.id.experienceEdit);
        rateBar = findViewById(R.id.rateBar);
        entityImage = findViewById(R.id.entity_image);
        submitCard  = findViewById(R.id.card_submit_layout);
        reviewCard = findViewById(R.id.review_card_layout);
        recyclerLayout = findViewById(R.id.recycler_layout);
        reviewRecyclerView = findViewById(R.id.user_review_recycler_view);
        reviewRecyclerView.setHasFixedSize(true);
        // A grid with a span count of 1 lays the reviews out as one vertical column.
        layoutManager = new GridLayoutManager(UserFeedbackActivity.this, 1);
        reviewRecyclerView.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        // The launching intent must carry extras: getExtras returns null when there are none, and
        // the next line would then throw.
        extras = getIntent().getExtras();
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        imageName = extras.getString("imageName");
        tableName = extras.getString("table_name");
        detailViewType = extras.getString("detail_view_type");
        reviewEdited = extras.getBoolean("review_edited",false);
        // Runs after every view above has been looked up, because it recolors those views.
        applyTheme(preferences);

        // Maps the view type to the Firestore category node. For example, detail_view_type
        // "list_view" with table_name "Celebrity_Cells" gives "people". Any unmatched value leaves
        // category null. When usePlacesOnly is false, detail_view_type must be present, because a
        // switch on a null String throws.
        if (!AppConfig.usePlacesOnly) {
            switch (detailViewType) {
                case "language_view":
                    category = "language";
                    break;
                case "food_view":
                    category = "food";
                    break;
                case "list_view":
                    // table_name must be present for list_view.
                    if (tableName.equalsIgnoreCase("movie")) {
                        category = "movie";
                    } else if (tableName.equalsIgnoreCase("flora")) {
                        category = "flora";
                    } else if (tableName.equalsIgnoreCase("animal")) {
                        category = "animal";
                    } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                        category = "people";
                    } else if (tableName.equalsIgnoreCase("cc")) {
                        category = "cc";
                    }
                    break;
                case "route_view":
                    category = "route";
                    break;
                case "map_view":
                    category = "places";
                    break;
            }
        }
        else{
            category = "places";
        }
        // Must run after category is set, because category is part of the collection path. The
        // query is asynchronous and calls refreshUserContribution itself when it returns.
        fetchUserReview();
        // Assigned after fetchUserReview starts, which is why fetchUserReview reads the user id
        // into its own local variable.
        userId = getCurrentUserId();
        preFetch();
        // Draws the screen at once from the local store. Once the remote fetch completes, it draws
        // again.
        refreshUserContribution();
        setupViews();
        // Seeds rating from the bar's initial value, so a rating set in the layout counts before
        // the user touches the bar.
        rating =rateBar.getRating();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
        Refreshing the UI
        Whether the review of the user is uploaded or not
     */
    public void refreshUserContribution(){
        System.out.println("UserFeedbackActivity : userContribution");
        ArrayList<FavouriteItem> storedReviews = new DataManager(true).getReviews(userId, termId);
        if (storedReviews.size() > 0) {
            review = storedReviews.get(0);
        }
        if (review!=null){
            // 1. Review already sent
            loadUserImage(reviewedEntityImage);
            submitLayout.setVisibility(View.GONE);
            reviewedLayout.setVisibility(View.VISIBLE);
            String userLabel  = AppUtils.getUserLabel(this);
            reviewedUserName.setText(userLabel);
            reviewedTime.setText(review.getTimestamp());
            // The rating is stored as text. For example, "4.0" parses to 4.0f, and text that is
            // not numeric makes parseFloat throw.
            reviewedRatingBar.setRating(Float.parseFloat(review.getRating()));
            // Turns each doubled single quote back into one, so "it''s" is shown as "it's".
            String feedback = review.getFeedback().replaceAll("''","\'");
            reviewedDescription.setText(feedback);
        }
        else{
            // 2. Review Form
            loadUserImage(entityImage);
            submitLayout.setVisibility(View.VISIBLE);
            reviewedLayout.setVisibility(View.GONE);
            entityText.setText(AppUtils.toTitleCase(termName));
            // Lets a long entity name scroll inside the text view instead of being cut off.
            entityText.setMovementMethod(new ScrollingMovementMethod());
            cancelEdit.setVisibility(View.GONE);

        }
    }

    /*
        Fetch the feedback of the user for this entity
     */
    private void fetchUserReview()
    {
        System.out.println("UFA : fetching");

        String userId = getCurrentUserId();
        // With no signed-in user nothing is queried, and the screen keeps what onCreate's local
        // refresh showed.
        if (userId == null) {
            return;
        }
        // Path user_contribution/{category}/user_collection/{uid}/review_collection. saveReview
        // and removeReview write and delete under the same path.
        CollectionReference docRef = FirebaseFirestore.getInstance().collection("user_contribution").document(category)
                .collection("user_collection")
                .document(userId)
                .collection("review_collection");

        docRef.get()
                .addOnCompleteListener(this, task -> {
                    System.out.println("UFA : fetching : complete listener");
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            try {
                                System.out.println("UFA : fetching : "+document.getData().get("entity_id") +" - "+termId);
                                // Both sides are compared as text, so a stored number 42 and a
                                // stored string "42" both match termId 42. A document without
                                // entity_id throws here, and the catch below absorbs it.
                                if (document.getData().get("entity_id").toString().equals(String.valueOf(termId))) {
                                    System.out.println("UFA : fetching : entity id");
                                    FavouriteItem item = new FavouriteItem();
                                    item.setEntityId(termId);
                                    item.setTermName(termName);
                                    item.setImageName(imageName);
                                    item.setTableName(tableName);
                                    // String.valueOf keeps a numeric rating as text, so 4.5
                                    // becomes "4.5". A missing field becomes "null".
                                    item.setRating(String.valueOf(document.getData().get("entity_rating")));
                                    item.setFeedback((String) document.getData().get("entity_feedback"));
                                    item.setTimestamp((String) document.getData().get("entity_rate_timeStamp"));
                                    item.setUserId(userId);
                                    item.setUserName(AppUtils.getUserDisplayName());
                                    item.setStatus(1);
                                    DataManager dataManager = new DataManager(true);
                                    // Caches the remote review in the local store, which is where
                                    // refreshUserContribution looks.
                                    dataManager.insertReview(item);
                                    refreshUserContribution();
                                }
                                else{
                                    System.out.println("UFA : fetching : not entity id");
                                }

                            }
                            catch (Exception e){
                                System.out.println("UFA : fetching : exception caught");
                                e.printStackTrace();
                            }


                        }
                        // Refreshes even when no document matched, so the screen reflects the
                        // local store after every successful fetch.
                        refreshUserContribution();
                    } else {
                        System.out.println("UFA : fetching : complete listener : task unsuccessful");

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("UFA : fetching : fail listener");

                    }
                });
    }
    /**
     * Loads every user's review stored under this entity, newest first, and skips the current
     * user's own entry.
     */
    private void fetchAllUsersReviews(){
        // Fetch reviews except of user.
        System.out.println("fetching users reviews : fetching");
        String currentUserId = getCurrentUserId();
        // The node key is the lower-cased table name, then "_", then the id. For example, table
        // "Movie" and id 42 give "movie_42". The table_name extra must be present, or toLowerCase
        // throws.
        String entityCollectionNode = tableName.toLowerCase()+"_"+termId;
        CollectionReference docRef = FirebaseFirestore.getInstance().collection("user_contribution").document(category)
                .collection("entity_collection")
                .document(entityCollectionNode)
                .collection("user_list");

        // Ordering by the timestamp string works because the "yyyy-MM-dd HH:mm:ss" format is
        // fixed-width and zero-padded, so text order equals time order.
        docRef.orderBy("entity_rate_timeStamp", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        System.out.println("fetching users reviews : fetching : complete listener");
                        if (task.isSuccessful()) {

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                try {
                                    String userId = (String) document.getData().get("user_id");
                                    // If no user is signed in, currentUserId is null and this call
                                    // throws for every document. The catch absorbs it, so no
                                    // reviews are listed.
                                    if (!currentUserId.equalsIgnoreCase(userId)) {
                                        // Builds a display item from the user name, image URL,
                                        // rating text, feedback and timestamp. A missing image URL
                                        // is parsed from the text "null".
                                        FavouriteItem item = new FavouriteItem((String) document.getData().get("user_name"), Uri.parse(String.valueOf(document.getData().get("user_image_url"))), String.valueOf(document.getData().get("entity_rating")), (String) document.getData().get("entity_feedback"), (String) document.getData().get("entity_rate_timeStamp"));
                                        reviews.add(item);
                                    }

                                    System.out.println("fetching users reviews : fetching : sync() method : size" + reviews.size());
                                    System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : size" + reviews.size());
                                    System.out.println("Entities size : " + reviews.size());


                                } catch (Exception e) {
                                    System.out.println("fetching users reviews : fetching : exception caught");
                                    e.printStackTrace();
                                }


                            }
                            // Runs once, after every document has been handled. It also hides the
                            // loading spinner.
                            showReviews();
                        }
                        // task is failed
                        else {
                            System.out.println("fetching users reviews : fetching : complete listener : task unsuccessful");
                            // On failure, showReviews still runs, so the spinner is hidden and,
                            // with an empty list, the "no review" text appears.
                            showReviews();
                            System.out.println("getEduBankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");

                        }

                    }

                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("fetching users reviews : fetching : fail listener");
                        // Can run as well as the complete listener on the same failure. The list
                        // is still empty, so the second call shows the same "no review" state.
                        showReviews();
                        System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : failListener");
                        System.out.println("getEduBankListFromFirebaseDb : addOnFailureListener ");

                    }
                });
    }

    /*
    User Id
     */
    private String getCurrentUserId(){
        String userId;
        if (currentUser==null){
            currentUser = auth.getCurrentUser();
            if (currentUser!=null){
                userId = currentUser.getUid();
            }
            else{
                userId = null;
            }
        }
        else{
            userId = currentUser.getUid();
        }
        return userId;
    }
    /*
    Set image click
     */
    private void setupImageRotation(){
        entityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rotating image
                ObjectAnimator rotationAnimator =  ObjectAnimator.ofFloat(entityImage, View.ROTATION, new float[]{360, 0});
                rotationAnimator.setDuration(600);
                rotationAnimator.start();

            }
        });
    }

    /**
     * Hides the spinner and shows either the list or the "no review" text, depending on how many
     * reviews were collected.
     */
    private void showReviews(){
        System.out.println("fetching users reviews : postFetching");
        progressBar.setVisibility(View.GONE);

        if (reviews.size() != 0) {
            System.out.println("fetching users reviews : postFetching : recycler view");
            noReviewText.setVisibility(View.GONE);
            reviewRecyclerView.setVisibility(View.VISIBLE);
            // List.sort and Comparator.comparing need API 24 (N). On older devices the
            // newest-first order from the Firestore query is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                reviews.sort(Comparator.comparing(FavouriteItem::getTimestamp).reversed());
            }
            // A new adapter is created on each call rather than updating an existing one.
            adapter = new ReviewsAdapter(this, reviews, this);
            reviewRecyclerView.setAdapter(adapter);

            System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : adapter set");
        }
        else{
            System.out.println("fetching users reviews : postFetching : no review found");
            System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : size is 0");
            noReviewText.setVisibility(View.VISIBLE);
            reviewRecyclerView.setVisibility(View.GONE);
        }
        // Points the field at a new list so the next fetch starts from empty.
        reviews = new ArrayList();
    }
    /**
     * Shows only the spinner while the asynchronous fetch runs, then starts it.
     */
    private void preFetch(){
        System.out.println("fetching users reviews : preFetch");
        // Initialize
        reviewRecyclerView.setVisibility(View.GONE);
        noReviewText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        fetchAllUsersReviews();
    }
    /*
        Listen for rating
         */
    private void setupRatingListener()
    {
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating = ratingBar.getRating();
                if (rating>0){
                    submitButton.setClickable(true);
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                }
                else{
                    submitButton.setClickable(false);
                    submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
                }
            }
        });
    }

    /*
        Remove review
     */
    private void removeReview(FavouriteItem item){
        System.out.println("Review check : removeReviewFromFirebaseDatabase");
        String userId = getCurrentUserId();
        if(userId!=null){
            getResources().getString(R.string.app_id);
            if (firestore==null){
                firestore =FirebaseFirestore.getInstance();
            }
            // The key is read before item.reset() runs, so whatever reset changes cannot alter
            // which documents are deleted.
            String entityCollectionNode = item.getType().toLowerCase()+"_"+ item.getId();

            item.reset();
            firestore
                    .collection("user_contribution").document(category)
                    .collection("user_collection")
                    .document(userId).collection("review_collection")
                    .document(entityCollectionNode)
                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("Firestore", "Review Deleted");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting review ", e);
                        }
                    });

            // Entity-side path
            // user_contribution/{category}/entity_collection/{key}/user_list/{uid}. It mirrors the
            // second write in saveReview.
            firestore
                    .collection("user_contribution").document(category)
                    .collection("entity_collection").document(entityCollectionNode)
                    .collection("user_list").document(userId)
                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("Firestore", "Entity Review Deleted");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting entity review ", e);
                        }
                    });
        }


    }

    /* Delete the reviews
     */
    private void setupDeleteListener(){
        deleteReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager dataManager = new DataManager(true);
            
                // The stored review is read before the local delete on the next line, so it is
                // still available to build the remote keys.
                ArrayList<FavouriteItem> reviews = dataManager.getReviews(userId,termId);
            
                new DataManager(true).deleteReview(termId,userId);
                // When no local row exists, the review already held in the field is used instead.
                if (reviews.size()>0){
                    review
                            = reviews.get(0);
                }
                review.setEntityId(termId);
                review.setUserId(userId);
                review.setTableName(tableName);
                removeReview(review);
                reviewEdited = true;
                onBackPressed();
            }
        });
    }
    /**
     * Counts submissions in preferences and asks for an in-app review at set points. The very
     * first submission triggers a request, sets the first-time flag and saves 0. After that, the
     * count goes 1, 2, 3, 4, 5, and at 5 it triggers again and resets to 0. editor must already be
     * assigned when this is called.
     */
    private void updateReviewCount(){
        int reviewCount = preferences.getInt("appirator_entity_review_count", 0);
        reviewCount += 1;
        System.out.println("contribute count : "+reviewCount);
        if (!preferences.getBoolean("appirator_entity_review_shown_first_time",false)) {
            if (reviewCount == 1) {
                AppUtils.requestInAppReview(this);
                // apply writes asynchronously. The flag stops the first-submission branch from
                // running again.
                editor.putBoolean("appirator_entity_review_shown_first_time", true).apply();
                reviewCount = 0;
            }

        }
        if (reviewCount == 5) {
            AppUtils.requestInAppReview(this);
            reviewCount = 0;

        }
        editor.putInt("appirator_entity_review_count", reviewCount).apply();
    }
    /*
        Listen for submission
         */
    FavouriteItem review;
    /**
     * The handler has three cases. With no stars it shows a toast. With the rating and feedback
     * unchanged since edit mode it shows a toast and restores the reviewed card. Otherwise it
     * builds the review, stores it locally, uploads it and counts the submission. For example,
     * re-sending a 4-star edit with the same text gives the toast, while changing the text
     * re-submits.
     */
    private void setupSubmitListener()
    {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating >0 ){
                    if (previousRating == rating) {
                        // A null previousFeedback counts as unchanged, so with the same rating
                        // this also takes the toast path.
                        if (previousFeedback==null || previousFeedback.equals(feedbackText)) {
                            Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                            int toastBackgroundColor;
                            int toastMessageColor;
                            // The theme check used across this class: "DARKMODE" forces dark,
                            // "LIGHTMODE" forces light, and any other value follows the system
                            // night mode.
                            if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                                    || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
                                    && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                                toastMessageColor = getApplicationContext().getResources().getColor(R.color.white);

                            } else {
                                // set toast color in light mode is default
                                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                                toastMessageColor = getApplicationContext().getResources().getColor(R.color.black);

                            }
                            View toastView = toast.getView(); // This'll return the default View of the Toast.
                            try {
                                // On newer platforms getView returns null for text toasts. The
                                // NullPointerException is then caught and the toast is shown with
                                // default styling.
                                toastView.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                                TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
                                toastMessage.setTextColor(toastMessageColor);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            toast.show();
                            // Leaves edit mode by showing the reviewed card again, because the
                            // review field is still set.
                            refreshUserContribution();
                        }
                        else{
                            submitProgress.setVisibility(View.VISIBLE);
                            reviewEdited = true;
                            // An English locale keeps the digits ASCII, so the stored timestamps
                            // sort correctly as text.
                            String  timestamp =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en")).format(new Date());
                            review = new FavouriteItem();
                            review.setEntityId(termId);
                            review.setTermName(termName);
                            review.setImageName(imageName);
                            review.setUserId(userId);
                            // Stores the double as text, for example 4.0 becomes "4.0".
                            // refreshUserContribution parses it back with parseFloat.
                            review.setRating(""+rating);
                            review.setTableName(tableName);
                            review.setFeedback(feedbackText);
                            review.setStatus(1);
                            review.setTimestamp(timestamp);
                            System.out.println("Review check : submit click");

                            // Add review to local database
                            DataManager dataManager = new DataManager(true);
                            // Stored locally before the upload, so the local store already holds
                            // the review when the task's onPostExecute refreshes the screen.
                            dataManager.insertReview(review);

                            SendUserDataTask sendUserDataTask = new SendUserDataTask();
                            sendUserDataTask.execute();
                            // editor is created here because updateReviewCount, two lines below,
                            // writes through it.
                            editor = preferences.edit();
                            editor.putBoolean("is_contribution_happened", true).apply();
                            updateReviewCount();
                        }
                    }
                    else {
                        // Show progress bar
                        submitProgress.setVisibility(View.VISIBLE);
                        reviewEdited = true;
                        
                        // Same steps as the branch above. This is reached on a first submission,
                        // since previousRating is still 0, or when the rating changed in edit
                        // mode.
                        String  timestamp =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en")).format(new Date());
                        review = new FavouriteItem();
                        review.setEntityId(termId);
                        review.setTermName(termName);
                        review.setImageName(imageName);
                        review.setUserId(userId);
                        review.setRating(""+rating);
                        review.setTableName(tableName);
                        review.setFeedback(feedbackText);
                        review.setStatus(1);
                        review.setTimestamp(timestamp);
                        System.out.println("Review check : submit click");

                        // Add review to local database
                        DataManager dataManager = new DataManager(true);
                        dataManager.insertReview(review);

                        SendUserDataTask sendUserDataTask = new SendUserDataTask();
                        sendUserDataTask.execute();
                        editor = preferences.edit();
                        editor.putBoolean("is_contribution_happened", true).apply();
                        updateReviewCount();
                    }
                }
                else
                {
                    // Reached when no stars are set. It shows the same themed "empty fields"
                    // toast.
                    Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                    int toastBackgroundColor;
                    int toastMessageColor;
                    if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                            || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
                            && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                        toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                        toastMessageColor = getApplicationContext().getResources().getColor(R.color.white);

                    } else {
                        // set toast color in light mode is default
                        toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                        toastMessageColor = getApplicationContext().getResources().getColor(R.color.black);

                    }
                    View toastView = toast.getView(); // This'll return the default View of the Toast.
                    try {
                        toastView.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                        TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
                        toastMessage.setTextColor(toastMessageColor);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    toast.show();
                }

            }
        });
    }

    /**
     * doInBackground fills the review and calls saveReview off the main thread. onPostExecute runs
     * on the main thread to update the store and the UI.
     */
    private class SendUserDataTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Review check : SendUserDataToServerAsync : preExecute");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // 1. Current Date format
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));

            // 2. Check is user authenticated
            if(auth==null){
                auth = FirebaseAuth.getInstance();
                if(currentUser ==null){
                    currentUser = auth.getCurrentUser();
                }
            }
            else{
                if(currentUser==null){
                    currentUser =auth.getCurrentUser();
                }
            }

            // 3. Timestamp
            timestamp = dateFormat.format(new Date());

            // 4. Fill the review
            if (feedbackText==null){
                // When the user never typed, feedbackText is still null, so an empty string is
                // sent instead.
                feedbackText = "";
            }
            if (review == null){
                review = new FavouriteItem();
            }
            review.setEntityId(termId);
            review.setTermName(termName);
            review.setImageName(imageName);
            review.setUserId(userId);
            review.setUserName(currentUser.getDisplayName());
            review.setRating(""+rating);
            review.setTableName(tableName);
            review.setFeedback(feedbackText);
            // Status stays 0 unless the check below finds a signed-in user. Only then is it set to
            // 1 and the review uploaded.
            review.setStatus(0);
            review.setTimestamp(timestamp);

            // 5. Review
            if (FirebaseAuth.getInstance().getCurrentUser()!=null){
                // 1. Send Review
                review.setStatus(1);
                System.out.println("Review check : SendUserDataToServerAsync : background : userData : Not Null");
                // saveReview only queues an asynchronous batch commit, so doInBackground returns
                // without waiting for the server.
                saveReview(review);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The no-argument Handler uses the main looper here. After 700 ms the review filled by
            // this task, now with the user name and final status, is inserted into the local store
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 3. Local
                   DataManager dataManager = new DataManager(true);
                   dataManager.insertReview(review);
                }
            }, 700);

            System.out.println("Review check : SendUserDataToServerAsync : postExecute");
            AppUtils.getInstance(UserFeedbackActivity.this).logSelectItem("Contribution Done", "User feedback");
            Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
            int toastBackgroundColor;
            int toastMessageColor;
            if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                    || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
                    && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))

            {
                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                toastMessageColor = getApplicationContext().getResources().getColor(R.color.white);

            } else {
                //set toast color in light mode is default
                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                toastMessageColor = getApplicationContext().getResources().getColor(R.color.black);

            }
            View toastView = toast.getView(); // This'll return the default View of the Toast.
            try {
                toastView.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
                toastMessage.setTextColor(toastMessageColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            toast.show();
            // Hides the submit spinner that the click handler showed.
            submitProgress.setVisibility(View.GONE);
            // Shows the reviewed card, because the review field is set.
            refreshUserContribution();

        }
    }




    /*

        send review to firebase
     */

    private void saveReview(FavouriteItem review){

        String userId = getCurrentUserId();
        if (currentUser==null){
            currentUser = auth.getCurrentUser();
        }
        String userName = currentUser.getDisplayName();
        if(userId!=null){
            if (firestore==null){
                firestore =FirebaseFirestore.getInstance();
            }

            String imageUrl =  null;
            try {
                // A null photo URL becomes the text "null" through String.valueOf. The catch only
                // covers a null currentUser.
                imageUrl =String.valueOf(currentUser.getPhotoUrl());
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            getResources().getString(R.string.app_id);
            // The same key shape that removeReview uses, so a later delete finds both documents.
            String docKey = review.getType().toLowerCase()+"_"+review.getId();

            // --> User collection
            // 1. review collection

            Map<String, Object> reviewNode;
            // The maps take the rating field and the shared timestamp field rather than the
            // review's stored strings.
            reviewNode = new UserProfile(review.getId(), review.getName().toLowerCase(), review.getType().toLowerCase()
                    , review.getImageUrl(),rating,review.getFeedback(),timestamp,"220"
                    , "Russia",imageUrl).toReviewMap();
            WriteBatch writeBatch = firestore.batch();

            DocumentReference documentReference = firestore
                    .collection("user_contribution").document(category)
                    .collection("user_collection")
                    .document(userId).collection("review_collection")
                    .document(docKey);
            // set replaces the whole document, so a re-submission overwrites the earlier review
            // instead of merging into it.
            writeBatch.set(documentReference,reviewNode);

            // 2. entity collection
            Map<String, Object> userReviewNode = new UserProfile(rating,review.getFeedback(),timestamp
                    ,"220","Russia",userId,userName,imageUrl).toEntityUserMap();

            DocumentReference entityDocRef = firestore.collection("user_contribution").document(category)
                    .collection("entity_collection")
                    .document(docKey)
                    .collection("user_list")
                    .document(userId);
            writeBatch.set(entityDocRef,userReviewNode);


            // Errors thrown synchronously by commit are caught here. Server-side failures arrive
            // only through the listener, which just logs them.
            try {
                writeBatch
                        .commit()
                        .addOnCompleteListener(UserFeedbackActivity.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    System.out.println("Review check : addReviewToFirebaseDatabase : success");
                                }
                                else{
                                    System.out.println("Review check : addReviewToFirebaseDatabase : fail");
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /*
        Edit review
     */
    public void enterEditMode(){
        DataManager dataManager = new DataManager(true);
        ArrayList<FavouriteItem> reviews = dataManager.getReviews(userId,termId);
        if(reviews.size()>0){
            review
                    = reviews.get(0);
        }
        submitLayout.setVisibility(View.VISIBLE);
        reviewedLayout.setVisibility(View.GONE);
        entityText.setText(AppUtils.toTitleCase(termName));
        entityText.setMovementMethod(new ScrollingMovementMethod());
        cancelEdit.setVisibility(View.VISIBLE);
        // A programmatic setRating still fires the rating listener, which copies the value into
        // rating and re-enables the submit button.
        rateBar.setRating(Float.parseFloat(review.getRating()));
        // setText fires the feedback watcher, which sets feedbackText to the trimmed text. That
        // lets an unchanged edit compare equal to previousFeedback.
        experienceEdit.setText(review.getFeedback());
        // Star values such as 4.0 or 3.5 are exact in both float and double, so
        // Double.valueOf("4.0") equals the rating read back from the bar, and the == comparison on
        // submit works.
        previousRating =Double.valueOf(review.getRating());
       previousFeedback = review.getFeedback();
        loadUserImage(entityImage);
    }

    /*
    setup  view
     */
    private void setupViews(){
        setupImageRotation();
        setupRatingListener();
        setupFeedbackWatcher();
        setupSubmitListener();
        setupEditListener();
        setupCancelListener();
        setupDeleteListener();
    }
    private void setupEditListener(){
        editReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
    }
    /**
     * Cancel simply redraws from the stored review. The form keeps whatever was typed.
     */
    private void setupCancelListener(){
        cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUserContribution();
            }
        });
    }

    /*
        Listen for feedback text edit
     */
    private void setupFeedbackWatcher(){
        experienceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                feedbackText = experienceEdit.getText().toString().trim();
                // Turns the button green only when stars and text are both present. It never turns
                // it back to grey.
                if (rating >0 && feedbackText.length()>0){
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Dark colors apply for "DARKMODE", or for any setting other than "LIGHTMODE" while the system
     * is in night mode. Light colors apply for "LIGHTMODE" or when the system is in day mode. If
     * neither case matches, the layout colors are left as they are.
     */
    public void applyTheme(SharedPreferences mPrefs) {
        if (mPrefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                || (!mPrefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
                && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            loginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            editReview.setBackgroundColor(getResources().getColor(R.color.transparent));
            editReview.setImageDrawable(DrawableUtil.getDrawable(this,R.drawable.ic_edit3_white));
            deleteReview.setBackgroundColor(getResources().getColor(R.color.transparent));
            deleteReview.setImageDrawable(DrawableUtil.getDrawable(this,R.drawable.ic_delete_white));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            entityText.setTextColor(getResources().getColor(R.color.white));
            experienceEdit.setTextColor(getResources().getColor(R.color.white));
            reviewedUserName.setTextColor(getResources().getColor(R.color.white));
            noReviewText.setTextColor(getResources().getColor(R.color.white));
            reviewedTime.setTextColor(getResources().getColor(R.color.white));
            reviewedDescription.setTextColor(getResources().getColor(R.color.white));


        } else if (mPrefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") ||
                (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
        {
            loginLayout.setBackgroundColor(getResources().getColor(R.color.white));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            editReview.setBackgroundColor(getResources().getColor(R.color.white));
            editReview.setImageDrawable(DrawableUtil.getDrawable(this,R.drawable.ic_edit3));
            deleteReview.setBackgroundColor(getResources().getColor(R.color.white));
            deleteReview.setImageDrawable(DrawableUtil.getDrawable(this,R.drawable.ic_delet));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            entityText.setTextColor(getResources().getColor(R.color.black));
            experienceEdit.setTextColor(getResources().getColor(R.color.black));
            // The hint color is set only in the light branch.
            experienceEdit.setHintTextColor(getResources().getColor(R.color.light_grey));
            reviewedUserName.setTextColor(getResources().getColor(R.color.black));
            noReviewText.setTextColor(getResources().getColor(R.color.black));
            reviewedTime.setTextColor(getResources().getColor(R.color.black));
            reviewedDescription.setTextColor(getResources().getColor(R.color.black));


        }
    }

    /*
      Crops the bitmap to a circle
     */
    public Bitmap circleCrop(Bitmap bitmap) {
        final int sz = bitmap.getWidth();
        final Bitmap output = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Path path = new Path();
        path.addCircle(((float) sz - 1) / 2
                , ((float) sz - 1) / 2
                , (Math.min(((float) sz), ((float) sz)) / 2)
                , Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, sz, sz), null);
        return output;
    }
    /**
     * Loads the signed-in user's photo into the given view, cropped to a circle. It shows the
     * default image while loading or when the load fails.
     */
    public void loadUserImage(ImageView imageView){
        if (currentUser==null){
            currentUser = auth.getCurrentUser();
        }

        Uri photoUrl = null;
        try {
            photoUrl = currentUser.getPhotoUrl();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        Target target = new Target() {
            @Override
            public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
                imageView.setImageBitmap(circleCrop(bitmap));
                // The view is enabled only once a real photo has loaded, and disabled while
                // showing the default image.
                imageView.setEnabled(true);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable){
                imageView.setImageResource(R.drawable.user_default);
                imageView.setEnabled(false);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable){
                imageView.setImageResource(R.drawable.user_default);
                imageView.setEnabled(false);

            }
        };
        // Picasso holds a Target only weakly, so storing it as the view's tag keeps it alive until
        // the load finishes.
        imageView.setTag(target);
        Picasso.get().load(photoUrl).into(target);
    }

    @Override
    public void onStart() {

        // Analytics errors are caught so that they cannot stop the activity from starting.
        try{
            AppUtils.getInstance(this).startAnalyticsSession(this);
            String eventName = "User feedback View";
            AppUtils.getInstance(this).logEvent(eventName);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        // Logs the screen and ends the analytics session. As in onStart, errors are printed and
        // ignored.
        try{
            String screenName = "User feedback View";
            AppUtils.getInstance(this).logScreen(screenName);
            AppUtils.getInstance(this).endAnalyticsSession(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStop();
    }
}

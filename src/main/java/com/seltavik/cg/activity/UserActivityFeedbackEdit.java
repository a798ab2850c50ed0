/*
 * Shows one item's stored rating and comment so the user can change them, then saves the result to
 * a local store and, for a signed-in user, to Firestore. onCreate runs loadReview, inflateLayout,
 * populateViews and setListeners in that order. loadReview must come first because it sets the
 * preferences that the theme code reads and the original values that the views show. The
 * rating-bar and text listeners keep the rating and comment fields current and toggle the submit
 * button. A valid submit starts SaveReviewTask, which writes the review off the main thread, then
 * shows a toast and finishes with a review_edited result.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;

import app.binding.ActivityFeedbackBinding;

import app.util.HttpHelper;

import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import model.FavouriteItem;
import model.UserProfile;

public class UserActivityFeedbackEdit extends Activity {
    private ActivityFeedbackBinding binding;
    private int termId;
    private FavouriteItem review;
    /**
     * rating follows the rating bar live, and originalRating keeps the loaded value so a change
     * can be detected; the default of 0 means no rating, and submit needs a value above 0.
     */
    private double rating = 0, originalRating;
    /**
     * comment holds the trimmed text from the edit field, and originalComment holds the loaded
     * text; both become "" when no stored review exists.
     */
    private String comment, originalComment;
    /**
     * reviewDate stays null until the background task stamps it, and saveReview reads it after
     * that.
     */
    private String detailViewType, reviewDate = null, userEmail, entityType;
    private String entityName, userId;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Bundle extras;
    private String tableName;
    /**
     * Returned to the caller in onBackPressed; it is set true only in onPostExecute, after the
     * save has run.
     */
    private boolean reviewEdited = false;
    private FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Read once when the activity is constructed, so it may be null; saveReview reads the current
     * user again in that case.
     */
    private FirebaseUser user = auth.getCurrentUser();
    private FirebaseFirestore firestore;

    /**
     * Puts two documents into one WriteBatch so they commit together: the review under the user's
     * review_collection keyed by keyInTable, and a summary under the entity's user_list keyed by
     * userId. Nothing is written when userId is null. The only caller is doInBackground, and it
     * calls this only when a Firebase user is signed in.
     */
    private void saveReview(final FavouriteItem review) {
        if (user == null) {
            user = auth.getCurrentUser();
        }
        if (userId != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            // The value passed on as userName is the text of the user's photo URL; String.valueOf
            // makes it "null" when there is none.
            String userName = String.valueOf(user.getPhotoUrl());

            String tableName;
            // In debug mode every review is keyed under AppConstants.defaultUserName instead of
            // the item's own table.
            if (AppConfig.debugMode) {
                tableName = AppConstants.defaultUserName;
            } else {
                tableName = review.getTableName();
            }
            // Document key built from the table and id, e.g. table "Movie" with id 42 gives
            // "movie_42"; both documents use this key.
            String keyInTable = tableName.toLowerCase() + "_" + review.getId();

            // Review stored under the user's own collection
            UserProfile userProfile = new UserProfile(review.getId(), review.getName().toLowerCase(), tableName.toLowerCase(), review.getImageName(), rating, review.getReview(), reviewDate,
                    "220", "Russia",userName);
            Map<String, Object> review_map = userProfile.toMap();
            WriteBatch batch = firestore.batch();
            batch.set(firestore.collection("user_contribution").document(entityType).collection("user_collection").document(userId).collection("review_collection").document(keyInTable), review_map);

            // Same review listed under the entity's user list
            UserProfile singlePlaceProfile = new UserProfile(rating, review.getReview(), reviewDate, "220", "Russia", userId, userEmail,userName);

            Map<String, Object> single_place_map = singlePlaceProfile.toSummaryMap();
            batch.set(firestore.collection("user_contribution").document(entityType).collection("entity_collection").document(keyInTable).collection("user_list").document(userId), single_place_map);

            try {
                // The commit completes asynchronously; a listener registered with an Activity is
                // removed when that activity stops, so the result may go unlogged if the screen
                // closes first.
                batch.commit()
                        .addOnCompleteListener(UserActivityFeedbackEdit.this, UserActivityFeedbackEdit::logSaveResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only prints whether the batch commit succeeded; no state changes on either outcome.
     */
    private static void logSaveResult(Task task) {
        if (task.isSuccessful())
            System.out.println("FireStore : Review : Added : allReviewCollection");
        else
            System.out.println("FireStore : Review : Error adding : allReviewCollection");

    }

    /**
     * Rejects the submit with a toast when no rating is set, or when the rating is unchanged and
     * the comment is unchanged or the original was null. For example, a loaded rating of 4 with
     * comment "good" and no edits shows the toast. Otherwise it starts the save and sets
     * is_contribution_happened at once, before the save finishes.
     */
    private void onSubmitClicked(View view) {
        if (rating <= 0 ||
                (originalRating == rating && (originalComment == null || originalComment.equals(comment)))) {
            Toast mToast = Toast.makeText(this,
                    getResources().getString(R.string.empty_fields_to_review_msg),
                    Toast.LENGTH_SHORT);
            int bgColor, textColor;
            // A stored DARKMODE forces dark colours and LIGHTMODE forces light ones; any other
            // value, including the default "SYSTEMDEFAULT", follows the system night-mode flag.
            if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || ((preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE"))?false:((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))) {
                bgColor = getApplicationContext().getResources().getColor(R.color.black);
                textColor =getApplicationContext().getResources().getColor(R.color.white);
            }else {
                bgColor =getApplicationContext().getResources().getColor(R.color.white);
                textColor =getApplicationContext().getResources().getColor(R.color.black);
            }
            // Toast.getView can return null on newer platforms; the catch below then leaves the
            // toast unstyled but still shows it.
            View toastView = mToast.getView();
            try {
                toastView.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                TextView text = (TextView) toastView.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            mToast.show();
        } else {
            new SaveReviewTask().execute();
            preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("is_contribution_happened", true).apply();

        }
    }

    /**
     * The button is made non-clickable rather than disabled and is only recoloured, so
     * onSubmitClicked repeats the change check. Example: loaded 3.0 with "ok"; moving to 3.5
     * enables it, and moving back to 3.0 with "ok" disables it again.
     */
    private void updateSubmitButton() {
        if (rating > 0 && (rating!= originalRating || (!comment.equals(originalComment)))) {
            (binding.C).setClickable(true);
            (binding.C).setTextColor(getResources().getColor(R.color.submit_green));
        } else {
            (binding.C).setClickable(false);
            (binding.C).setTextColor(getResources().getColor(R.color.shade_color));
        }

    }

    public  void inflateLayout() {

        // Must run after loadReview, because applyTheme reads the preferences field that
        // loadReview sets.
        binding = (ActivityFeedbackBinding) DataBindingUtil.setContentView(UserActivityFeedbackEdit.this, R.layout.user_activity_feedback_edit);
        applyTheme(preferences);
    }

    public  void setListeners() {

        // Rating changed listener
        binding.B.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // RatingBar gives a float; it is widened into the double field that the change
                // checks compare.
                rating = ratingBar.getRating();
                updateSubmitButton();
            }
        });

        // Comment type listener
        binding.x.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimmed, so whitespace added at the ends does not count as a change against
                // originalComment.
                comment = binding.x.getText().toString().trim();
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        binding.C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClicked(view);
            }
        });
        // This is the cancel control: it reports no edit to the caller and closes the screen.
        binding.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewEdited = false;
                onBackPressed();
            }
        });
    }

    /**
     * Starts with submit inactive because nothing has changed yet; the listeners are attached
     * afterwards, so these setText and setRating calls do not reach updateSubmitButton.
     */
    public  void populateViews() {
        (binding.C).setClickable(false);
        (binding.C).setTextColor(getResources().getColor(R.color.shade_color));

        (binding.z).setText(AppUtils.toTitleCase(entityName));
        (binding.B).setRating((float) originalRating);
        (binding.x).setText(originalComment.replaceAll("''", "'"));


    }

    public  void loadReview() {
        // Lock to portrait below API 26 (Oreo)
        if ( android.os.Build.VERSION.SDK_INT < 26 ) {
            //Stop rotation
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        preferences = getSharedPreferences("myPref",
                Context.MODE_PRIVATE);

        // userId may be null, and saveReview then skips the Firestore write.
        userId = AppUtils.getUserId();
        userEmail = AppUtils.getUserDisplayName();
        // Get data brought from the previous activity
        extras = getIntent().getExtras();
        // Missing extras fall back to 0 or "", and "" matches no case in the switch below.
        termId = extras.getInt("term_id", 0);
        tableName = extras.getString("table_name", "");
        detailViewType = extras.getString("detail_view_type", "");
        entityName = extras.getString("intent_entity_name", "");

        // Maps the caller's view type to the Firestore entity document. An unknown view type
        // leaves entityType null.
        if (!AppConfig.debugMode) {
            switch (detailViewType) {
                case "map_view":
                    entityType = "places";
                    break;
                case "list_view":
                    // Table names are matched case-insensitively, so "Movie" and "movie" both map
                    // to "movie".
                    if (tableName.equalsIgnoreCase("movie"))
                        entityType = "movie";
                    else if (tableName.equalsIgnoreCase("flora"))
                        entityType = "flora";
                    else if (tableName.equalsIgnoreCase("animal"))
                        entityType = "animal";
                    else if (tableName.equalsIgnoreCase("Celebrity_Cells"))
                        entityType = "people";
                    else if (tableName.equalsIgnoreCase("cc"))
                        entityType = "cc";
                    break;
                case "food_view":
                    entityType = "food";
                    break;
                case "language_view":
                    entityType = "language";
                    break;
                case "route_view":
                    entityType = "route";
                    break;
            }
        } else {
            // In debug mode every review goes to the places entity, whatever the caller passed.
            entityType = "places";
        }
        DataManager dm = new DataManager(
                true);
        // Only the first matching review is used; an empty list throws in get(0), the catch
        // swallows it, and review stays null, which sends the save down the insert path.
        ArrayList<FavouriteItem> list = dm.getUserReviews(userId, termId);
        try {
            review = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (review != null) {
            review.setTableName(tableName);
            // The stored rating is text, so it is parsed; the same value seeds both the live and
            // the original rating.
            originalRating = rating = Float.parseFloat(review.getRating());
            originalComment = comment = review.getReview();
        } else {
            originalComment = comment = "";
        }
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread, so UI
     * work is kept in onPostExecute.
     */
    private class SaveReviewTask extends AsyncTask<Void, Void, Void> {
        HttpHelper helper = new HttpHelper();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The English locale keeps the timestamp digits and format fixed whatever the device
            // language is.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
            String date = formatter.format(new Date());

            // Must be set before saveReview, which copies reviewDate into both Firestore
            // documents.
            reviewDate = date;

            if (comment == null) {
                comment = "";
            }

            // A review loaded in loadReview is updated in place; otherwise a new one is built and
            // inserted.
            if (review != null) {
                // Update the existing review
                System.out.println("Edit check : update case : rate : "
                        + rating + " Exp star : " + comment);
                review.setTermId(termId);
                review.setName(review.getName());
                review.setCategory(review.getCategory());
                review.setUserId(userId);
                review.setUserEmail(userEmail);
                review.setRating(rating + "");
                review.setTableName(review.getTableName());
                review.setReview(comment);
                review.setType(1);
                review.setReviewDate(date);
                // The local update always runs; the Firestore copy is written only for a signed-in
                // user.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    saveReview(review);
                }
                new DataManager(true).updateReview(review);
            } else {
                // Insert a new review
                System.out.println("Edit check : insert case : rate : " + rating
                        + " Exp star : " + comment);
                // Assigned to the field so that a second save from the same screen takes the
                // update path.
                review = new FavouriteItem();
                review.setTermId(termId);
                review.setName(review.getName());
                review.setCategory(review.getCategory());
                review.setUserId(userId);
                review.setUserEmail(userEmail);
                review.setRating(rating + "");
                review.setTableName(review.getTableName());
                review.setReview(comment);
                review.setType(1);
                review.setReviewDate(date);
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    saveReview(review);
                }
                new DataManager(true).insertReview(review);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Logs the finished contribution as an analytics event before the confirmation toast.
            AppUtils.getInstance(UserActivityFeedbackEdit.this).logSelectItem("Contribution Done", "User feedback");
            Toast mToast = Toast.makeText(UserActivityFeedbackEdit.this,
                    getResources().getString(R.string.contribution_submitted),
                    Toast.LENGTH_SHORT);
            int bgColor, textColor;
            if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")?false:((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))) {
                bgColor = getApplicationContext().getResources().getColor(R.color.black);
                textColor =getApplicationContext().getResources().getColor(R.color.white);
            }else {
                bgColor =getApplicationContext().getResources().getColor(R.color.white);
                textColor =getApplicationContext().getResources().getColor(R.color.black);
            }
            View toastView = mToast.getView();
            try {
                toastView.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                TextView text = (TextView) toastView.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            mToast.show();
            // Tells the caller through onBackPressed that a save happened.
            reviewEdited = true;
            onBackPressed();

        }

    }

    /**
     * Checks an explicit DARKMODE or LIGHTMODE preference first and otherwise follows the system
     * night flag. Only the dark branches recolour v, and only the light branches set the hint
     * colour, so each side keeps the layout's defaults for the other.
     */
    public  void applyTheme(SharedPreferences preferences) {
        if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")){
            binding.A.setBackgroundColor(getResources().getColor(R.color.black));
            binding.w.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            binding.z.setTextColor(getResources().getColor(R.color.white));
            binding.x.setTextColor(getResources().getColor(R.color.white));
            binding.v.setTextColor(getResources().getColor(R.color.white));
        }else if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")){
            binding.A.setBackgroundColor(getResources().getColor(R.color.white));
            binding.w.setBackgroundColor(getResources().getColor(R.color.white));
            binding.z.setTextColor(getResources().getColor(R.color.black));
            binding.x.setTextColor(getResources().getColor(R.color.black));
            binding.x.setHintTextColor(getResources().getColor(R.color.light_grey));
        }else if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES){
            binding.A.setBackgroundColor(getResources().getColor(R.color.black));
            binding.w.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            binding.z.setTextColor(getResources().getColor(R.color.white));
            binding.x.setTextColor(getResources().getColor(R.color.white));
            binding.v.setTextColor(getResources().getColor(R.color.white));
        }else if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO){
            binding.A.setBackgroundColor(getResources().getColor(R.color.white));
            binding.w.setBackgroundColor(getResources().getColor(R.color.white));
            binding.z.setTextColor(getResources().getColor(R.color.black));
            binding.x.setTextColor(getResources().getColor(R.color.black));
            binding.x.setHintTextColor(getResources().getColor(R.color.light_grey));
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK; the caller tells a save from a cancel by the review_edited
        // extra, not by the result code.
        Intent data = new Intent();
        data.putExtra("review_edited", reviewEdited);
        setResult(RESULT_OK, data);
        // Calls finish directly rather than super.onBackPressed, so the result set above is what
        // the caller receives.
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadReview must run first: inflateLayout needs its preferences, and populateViews needs
        // its original values.
        loadReview();
        inflateLayout();
        populateViews();
        setListeners();
    }
}

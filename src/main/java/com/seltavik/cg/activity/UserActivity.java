/*
 * Shows the signed-in user's own reviews as a single-column list, loaded from the local database
 * on a background task and sorted newest first. When the shared sync flag is unset and the user is
 * online and logged in to Firebase, a sync service runs first; its callbacks toggle the progress
 * view and reload the list. Tapping a row opens a detail screen chosen by the item's view type and
 * premium state. Swiping left asks to delete the review locally and in two Firestore documents;
 * swiping right opens the editor. The fields reviewList, selectedPosition, isSyncing and isOpening
 * are shared by these paths, and onCreate must run initData before initBinding and
 * setupRecyclerView.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SectionedEntityAdapter;
import app.adapter.UserEntityAdapter;
import app.binding.ActivityUserBinding;
import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.media.ColorUtils;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.service.SyncReviewsWithFirebaseService;
import com.google.firebase.firestore.FirebaseFirestore;

import app.util.DrawableUtil;

import config.AppConfig;

import model.FavouriteItem;

import app.callback.SyncCallback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserActivity extends NavDrawerActivity {
	/**
	 * Created lazily by deleteFromFirestore on its first use.
	 */
	private FirebaseFirestore firestore;
	private ActivityUserBinding binding;
	/**
	 * Created once in initData and reused for every detail launch, so keys are overwritten but
	 * never cleared between launches.
	 */
	private Bundle extrasBundle;

	public String imageExtension2 = ".jpg";
	private ArrayList termCategories = new ArrayList<>();
	/**
	 * Rows currently bound to the adapter. Each ReviewLoaderTask replaces it with an empty list in
	 * onPreExecute, then with the loaded list, which may be null, in onPostExecute. Positions from
	 * taps and swipes index into it.
	 */
	private ArrayList reviewList;
	private ArrayList reviewsCache = new ArrayList<>();
	private ArrayList reviewIds = new ArrayList<>();
	SectionedEntityAdapter.ItemClickListener adapterListener;
	/**
	 * Stays null until a load returns at least one review, because only that path creates it.
	 */
	private RecyclerView.Adapter reviewAdapter;
	RecyclerView.LayoutManager layoutManager;
	/**
	 * The "myPref" file, opened in mode 0 (private). It supplies the premium flags and the
	 * Firebase login flag.
	 */
	private SharedPreferences prefs15;
	private SharedPreferences.Editor prefsEditor9;
	private String userName;
	/**
	 * Blocks repeated taps from opening a second detail screen. It is cleared when a 720 result
	 * arrives, on resume, or when no screen is opened because of an unknown view type or a bad
	 * index.
	 */
	private boolean isOpening = false;
	/**
	 * Index in reviewList of the row last tapped or swiped. deleteFromFirestore reads it to pick
	 * the category, and onActivityResult reads it to update that row.
	 */
	private int selectedPosition = 0;
	/**
	 * One Paint is reused by onChildDraw for every swipe frame; only its colour changes.
	 */
	private Paint p = new Paint();
	/**
	 * True while the sync service is running. It keeps the empty-state text hidden, so a local
	 * list that is still empty is not reported until the sync ends.
	 */
	private boolean isSyncing = false;
	/**
	 * The swipe helper currently attached; setupSwipeHelper detaches it before attaching a new
	 * one, so repeated loads do not stack handlers.
	 */
	private ItemTouchHelper itemTouchHelper;

	// --- 1. Setup Toolbar ---
	private void setupToolbarListener() {
		// The navigation icon goes through onBackPressed, which only calls the superclass.
		binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
	}

	// --- 2. Initialize Data/Variables ---
	private void initData() {
		// Set before initBinding calls setupToolbar.
		this.drawerToggleEnabled = false;
		extrasBundle = new Bundle();
		this.reviewsCache = new ArrayList<FavouriteItem>();
		// Preferences must exist before setupRecyclerView runs, because syncReviews reads
		// is_firebase_login from them.
		this.prefs15 = getSharedPreferences("myPref", 0);
		this.prefsEditor9 = prefs15.edit();
		// Owner key for the local review queries and the user document id in Firestore;
		// deleteFromFirestore does nothing while it is null.
		userName = getInAppKey();

		this.termCategories.add("places");
		termCategories.add("food");
		termCategories.add("movie");
		termCategories.add("animal");
		termCategories.add("flora");
		termCategories.add("language");
		termCategories.add("Celebrity_Cells");
		termCategories.add("route");


	}

	// --- 3. Setup Views ---
	private void setupViews() {
		setupToolbarListener();
	}

	// Retrieve a bitmap representation of the drawable
	public static Bitmap drawableToBitmap(Context currentActivity, int drawableId) {
		// Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap. onChildDraw
		// calls it for every swipe frame, so each frame allocates a bitmap. The drawable needs a
		// positive intrinsic width and height, because createBitmap rejects sizes of zero or
		// below.
		Drawable drawable = DrawableUtil.getDrawable(currentActivity, drawableId);

		// On API 21 and below the drawable is wrapped and mutated, so it gets its own state
		// instead of sharing it with other uses of the same resource.
		if (android.os.Build.VERSION.SDK_INT <= 21) drawable = DrawableCompat.wrap(drawable).mutate();
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds cover the whole canvas, so the drawable fills the bitmap exactly.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	private void initBinding(){
		// Every later step reads binding, so this must run before setupRecyclerView and
		// setupViews.
		binding = DataBindingUtil.setContentView(this ,R.layout.activity_user);
		setupToolbar(true, binding.toolbar);
		setToolbarTitle(AppUtils.getUserLabel(UserActivity.this));
	}


	/**
	 * Positive-button handler of the delete dialog. It builds a FavouriteItem key from the term
	 * id, user and table for Firestore, deletes the local review by term id and user, then drops
	 * the row. In places-only builds the table name is always the default constant. An index that
	 * is no longer in reviewList, for example after a reload while the dialog was open, is caught
	 * and only logged.
	 */
	private void reviewDelete(int index, DialogInterface dialog, int which) {
		try {

			int termId = ((FavouriteItem) reviewList.get(index)).getTermId();
			FavouriteItem entityItem = new FavouriteItem();
			entityItem.setTermId(termId );
			entityItem.setUserKey(userName);
			entityItem.setTableName(( AppConfig.placesOnly ? AppConstants.DEFAULT_TABLE_NAME : ((FavouriteItem) reviewList.get(index)).getTableName() ));
			DataManager dataManager = new DataManager(true);
			dataManager.deleteReview(termId, userName);
			// Must run before remove below, because deleteFromFirestore reads reviewList at
			// selectedPosition, which onSwiped set to this same index, to choose the category.
			deleteFromFirestore(entityItem);
			reviewList.remove(index);
			reviewAdapter.notifyDataSetChanged();
			// When the last row is removed, the empty-state text is shown unless a sync is
			// running.
			if (reviewList.size() == 0) updateEmptyView();
			reviewAdapter.notifyItemChanged(index);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Rebinding the swiped row makes it slide back into place; ItemTouchHelper otherwise leaves
	 * the swiped view displaced.
	 */
	private void reviewDeleteCancel(int position, DialogInterface dialog, int which) {
		dialog.dismiss();
		reviewAdapter.notifyItemChanged(position);
	}


	private void onBackClicked(View v) {
		onBackPressed();
	}



	/**
	 * Hides the list either way. While the sync progress view is visible, the empty text is hidden
	 * too, so the user never sees "no reviews" during a sync.
	 */
	private void showNoReviewView() {
		binding.recyclerView.setVisibility(View.GONE);
		if (binding.syncProgress.getVisibility()==View.VISIBLE) {
			binding.noReviewText.setVisibility(View.GONE);
			return;
		}
		binding.parentLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_white_darkGrey));
		binding.noReviewText.setVisibility(View.VISIBLE);
		binding.noReviewText.setText(getResources().getString(R.string.no_reviews_given));
	}

	/**
	 * Does nothing while a sync is running. The sync callbacks start a new load afterwards, and
	 * that load decides whether the list is empty.
	 */
	private void updateEmptyView() {
		if (isSyncing){
			return;
		}
		showNoReviewView();
	}

	/**
	 * Chooses the detail screen from AppConfig.placesOnly, then from the item's detail view type.
	 * An item opens if is_premium_all is set or the item is free; map_view also accepts
	 * is_premium_place and food_view also accepts is_premium_recipe. Locked items open
	 * PremiumActivity and leave isOpening set until onResume. For example, a locked food_view item
	 * with only is_premium_place set goes to PremiumActivity.
	 */
	private void openReviewDetail(ArrayList reviews, int position) {
		selectedPosition = position;
		try {
			Intent userIntent;
			// In places-only builds every item opens the map detail and adds the clickability
			// flag; no table name is put.
			if (AppConfig.placesOnly) {
				if (prefs15.getBoolean("is_premium_all", false) || ((FavouriteItem) reviews.get(position)).isFree()) {
					userIntent = new Intent(UserActivity.this, MapViewDetailActivityNew.class);
					extrasBundle.putInt("term_id", ((FavouriteItem) reviews.get(position)).getTermId());
					extrasBundle.putString("term_name", ((FavouriteItem) reviews.get(position)).getTermName());
					extrasBundle.putBoolean("intentFromUserFeedback", true);
					extrasBundle.putBoolean("intent_from_clickability", true);
					userIntent.putExtras(extrasBundle);
				} else {
					startActivity(new Intent(UserActivity.this, PremiumActivity.class));
					return;
				}

			} else if ("map_view".equalsIgnoreCase(((FavouriteItem) reviews.get(position)).getDetailViewType())) {
				if (prefs15.getBoolean("is_premium_all", false)
						|| prefs15.getBoolean("is_premium_place", false)
						|| ((FavouriteItem) reviews.get(position)).isFree()) {
					userIntent = new Intent(UserActivity.this, MapViewDetailActivityNew.class);
					extrasBundle.putInt("term_id", ((FavouriteItem) reviews.get(position)).getTermId());
					extrasBundle.putString("term_name", ((FavouriteItem) reviews.get(position)).getTermName());
					extrasBundle.putString("table_name", ((FavouriteItem) reviews.get(position)).getTableName());
					extrasBundle.putBoolean("intentFromUserFeedback", true);
					userIntent.putExtras(extrasBundle);
				} else {
					startActivity(new Intent(UserActivity.this, PremiumActivity.class));
					return;
				}

			} else if ("list_view".equalsIgnoreCase(((FavouriteItem) reviews.get(position)).getDetailViewType())) {
				if (prefs15.getBoolean("is_premium_all", false) || ((FavouriteItem) reviews.get(position)).isFree()) {
					// Hides the sync progress view before a list-view launch.
					binding.syncProgress.setVisibility(View.GONE);
					userIntent = new Intent(UserActivity.this, ListViewDetailActivity.class);
					extrasBundle.putInt("term_id", ((FavouriteItem) reviews.get(position)).getTermId());
					extrasBundle.putString("term_name", ((FavouriteItem) reviews.get(position)).getTermName());
					extrasBundle.putString("table_name", ((FavouriteItem) reviews.get(position)).getTableName());
					extrasBundle.putBoolean("intentFromUserFeedback", true);
					userIntent.putExtras(extrasBundle);
				} else {
					startActivity(new Intent(UserActivity.this, PremiumActivity.class));
					return;
				}

			} else if ("food_view".equalsIgnoreCase(((FavouriteItem) reviews.get(position)).getDetailViewType())) {
				if (prefs15.getBoolean("is_premium_all", false)
						|| prefs15.getBoolean("is_premium_recipe", false)
						|| ((FavouriteItem) reviews.get(position)).isFree()) {
					userIntent = new Intent(UserActivity.this, RecipeDetailViewActivity.class);
					extrasBundle.putInt("term_id", ((FavouriteItem) reviews.get(position)).getTermId());
					extrasBundle.putString("term_name", ((FavouriteItem) reviews.get(position)).getTermName());
					extrasBundle.putString("table_name", ((FavouriteItem) reviews.get(position)).getTableName());
					extrasBundle.putBoolean("intentFromUserFeedback", true);
					userIntent.putExtras(extrasBundle);
				} else {
					startActivity(new Intent(UserActivity.this, PremiumActivity.class));
					return;
				}

			} else if ("route_view".equalsIgnoreCase(((FavouriteItem) reviews.get(position)).getDetailViewType())) {
				if (prefs15.getBoolean("is_premium_all", false) || ((FavouriteItem) reviews.get(position)).isFree()) {
					userIntent = new Intent(UserActivity.this, RouteDetailViewActivity.class);
					extrasBundle.putInt("term_id", ((FavouriteItem) reviews.get(position)).getTermId());
					extrasBundle.putString("term_name", ((FavouriteItem) reviews.get(position)).getTermName());
					extrasBundle.putString("table_name", ((FavouriteItem) reviews.get(position)).getTableName());
					extrasBundle.putBoolean("intentFromUserFeedback", true);
					userIntent.putExtras(extrasBundle);
				} else {
					startActivity(new Intent(UserActivity.this, PremiumActivity.class));
					return;
				}

			} else {
				// Any other view type, including language_view, opens nothing, so isOpening is
				// cleared here.
				isOpening = false;
				return;
			}
			// Request code 720 is shared with openEditFeedback, and onActivityResult handles both
			// the same way.
			startActivityForResult(userIntent, 720);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			// An out-of-range position clears isOpening so that taps work again.
			isOpening = false;
		}
	}

	private void setupRecyclerView() {
		// ColorUtils returns a colour string with the default alpha applied to colorPrimaryDark,
		// and Color.parseColor turns it into a colour int.
		this.binding.headerView.setBackgroundColor(Color.parseColor(ColorUtils.colorWithDefaultAlpha(
				getResources().getColor(R.color.colorPrimaryDark))));


		System.out.println("Rev Check : UserActivity : boolean : "+AppConstants.REVIEW_SYNC_INITIATED);
		// A sync starts only while AppConstants.REVIEW_SYNC_INITIATED is false; this method does
		// not set it.
		if (!AppConstants.REVIEW_SYNC_INITIATED) {
			syncReviews();
		}
		// A grid with one column acts as a plain vertical list.
		this.layoutManager = new GridLayoutManager(this, 1);
		setupAdBanner();
		this.binding.recyclerView.setHasFixedSize(true);
		this.binding.recyclerView.setLayoutManager(layoutManager);
		// The first load runs whether or not a sync started; a sync's end callback queues a second
		// load, so the list can be filled twice.
		new ReviewLoaderTask().execute();
	}



	/**
	 * Both buttons end in a call that rebinds the swiped row. The dialog cannot be cancelled, so
	 * one of them must be chosen.
	 */
	private void showDeleteDialog(int position) {
		try {
			TextView tv = new TextView(UserActivity.this);
			tv.setText(UserActivity.this.getResources().getString(R.string.alert));
			tv.setBackgroundColor(UserActivity.this.getResources().getColor(R.color.title_bg));
			tv.setPadding(10, 10, 10, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);

			android.app.AlertDialog.Builder builde = new android.app.AlertDialog.Builder(UserActivity.this)
					.setCancelable(false).setCustomTitle(tv).setMessage(getString(R.string.alert_msg_review_delete))
					.setPositiveButton(getResources().getString(R.string.delete_camel_case),
							(dialog, which) -> UserActivity.this.reviewDelete(position, dialog, which))
					.setNegativeButton(getResources().getString(R.string.cancel_camel_case),
							(dialog, which) -> reviewDeleteCancel(position, dialog, which));
			Dialog dialog = builde.show();
			Button b1 = (Button) dialog.findViewById(android.R.id.button1);
			Button b2 = (Button) dialog.findViewById(android.R.id.button2);
			// Clearing the transformation method removes the all-caps transformation, so the
			// button labels appear as written.
			b1.setTransformationMethod(null);
			b2.setTransformationMethod(null);
			// The message view exists only after show(), so it is looked up afterwards and
			// centred.
			TextView textView = (TextView) dialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
			dialog.show();
		} catch (Resources.NotFoundException | IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	// --- 1. Logic to decide whether to sync and start using Service ---

	private void syncReviews() {
		// Needs both a network connection and the is_firebase_login flag. isSyncing is set before
		// the service starts, so a local load that finishes first does not show the empty text.
		if (AppUtils.checkNetworkToast(this, false, null) && prefs15.getBoolean("is_firebase_login", false)) {
			isSyncing = true;
			try {
				Intent reviewService = new Intent(this, SyncReviewsWithFirebaseService.class);
				SyncReviewsWithFirebaseService.startSync(UserActivity.this, reviewService, new SyncCallback2() {
					@Override
					public void onSyncStopped() {
						// Each callback does nothing once NavDrawerActivity.currentActivity is
						// null. View changes and the new load are posted with runOnUiThread so
						// they happen on the main thread whichever thread the service calls back
						// on.
						if (NavDrawerActivity.currentActivity != null) {
							isSyncing = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (binding.syncProgress!=null){
										binding.syncProgress.setVisibility(View.GONE);
									}
									new ReviewLoaderTask().execute();
								}
							});
						}
					}

					@Override
					public void onSyncStarted() {
						if (NavDrawerActivity.currentActivity != null) {
							isSyncing = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (binding.syncProgress!=null){
										binding.syncProgress.setVisibility(View.VISIBLE);
									}
								}
							});

						}
					}

					@Override
					public void onSyncFinished() {
						if (NavDrawerActivity.currentActivity != null) {
							isSyncing = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (binding.syncProgress!=null){
										binding.syncProgress.setVisibility(View.GONE);
									}
									isSyncing = false;
									new ReviewLoaderTask().execute();
								}
							});
						}
					}
				}, SyncSupport.getSyncParameter());
			} catch (Exception e) {
				e.printStackTrace();
				// If starting the service throws, syncing is marked over and the list shows local
				// data only.
				isSyncing = false;
				binding.syncProgress.setVisibility(View.GONE);
			}
		}
		else{
			// Without a network connection or a Firebase login, only the progress view is hidden;
			// the loader started in setupRecyclerView still shows the local reviews.
			binding.syncProgress.setVisibility(View.GONE);
		}
	}



	/**
	 * A new instance is created for each load. AsyncTask.execute runs tasks one after another, so
	 * overlapping reload requests finish in the order they were made.
	 */
	private class ReviewLoaderTask extends AsyncTask<Void, Void, Void> {
		private ArrayList loadedReviews;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting to an empty list means a tap during a load hits an index error, which is
			// caught.
			reviewList = new ArrayList<FavouriteItem>();
		}

		// Loads the user's reviews on a background thread
		@Override
		protected Void doInBackground(Void... params) {
			if (AppConfig.placesOnly) {
				// Places-only builds query only place reviews; other builds query every review
				// type for the user.
				loadedReviews = new DataManager(true, true).getUserPlaceReviews(userName);
			} else {
				loadedReviews = new DataManager(true, true).getUserReviews(userName);
			}

			if (loadedReviews != null && loadedReviews.size() > 0) {
				// Sorted newest first by ReviewDateComparator, before the list reaches the main
				// thread.
				Collections.sort(loadedReviews, new ReviewDateComparator());
			}
			return null;
		}

		// Render the fetched reviews in UI
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// May become null if DataManager returns null, which the check below handles.
			reviewList = loadedReviews;

			if (reviewList != null && reviewList.size() > 0) {
				if (UserActivity.this.binding.recyclerView.getVisibility() == View.GONE) {
					UserActivity.this.binding.recyclerView.setVisibility(View.VISIBLE);
				}
				if (UserActivity.this.binding.noReviewText != null && UserActivity.this.binding.noReviewText.getVisibility() == View.VISIBLE) {
					UserActivity.this.binding.noReviewText.setVisibility(View.GONE);
				}
				// A fresh adapter is created on every non-empty load, and the swipe helper is
				// attached again for it.
				UserActivity.this.reviewAdapter = new UserEntityAdapter(UserActivity.this, UserActivity.this.reviewList, adapterListener);
				UserActivity.this.binding.recyclerView.setAdapter(UserActivity.this.reviewAdapter);
				reviewAdapter.notifyDataSetChanged();
				setupSwipeHelper();
			} else {
				// An empty or null result shows the empty text only when no sync is running.
				if (!isSyncing) {
					updateEmptyView();
				}
			}
		}
	}


	/**
	 * Passes the term id, table, view type and name to the editor. The 720 result returns to
	 * onActivityResult, which re-reads this row.
	 */
	public void openEditFeedback(int position) {
		try {
			Intent userIntent = new Intent(UserActivity.this, UserActivityFeedbackEdit.class);
			userIntent.putExtra("term_id", ((FavouriteItem) reviewList.get(position)).getTermId());
			userIntent.putExtra("table_name", ((FavouriteItem) reviewList.get(position)).getTableName());
			userIntent.putExtra("detail_view_type", ((FavouriteItem) reviewList.get(position)).getDetailViewType());
			userIntent.putExtra("intent_entity_name", ((FavouriteItem) reviewList.get(position)).getTermName());
			startActivityForResult(userIntent, 720);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void onReviewClicked(int position) {
		// The guard stops fast repeated taps from launching two detail screens.
		if (!isOpening){
			isOpening = true;
			openReviewDetail(reviewList, position);
		}
	}


	/**
	 * Chooses the Firestore category from the detail view type of reviewList at selectedPosition
	 * and, for list_view, from the item's table name; for example, a list_view row with table
	 * Celebrity_Cells gives "people". Unmatched types or tables give an empty category. Success
	 * and failure results are ignored.
	 */
	public void deleteFromFirestore(FavouriteItem item){
		String categoryType ;
		if (  userName != null){

			if (AppConfig.placesOnly){
				categoryType = "places" ;
			}else{
				switch (((FavouriteItem) reviewList.get(selectedPosition)).getDetailViewType()){
					case "map_view":
						categoryType = "places" ;
						break;
					case "list_view":
						if (item.getTableName().equalsIgnoreCase("movie")){
							categoryType = "movie";
						}else if (item.getTableName().equalsIgnoreCase("flora")){
							categoryType = "flora";
						}else if (item.getTableName().equalsIgnoreCase("animal")){
							categoryType = "animal";
						}else if (item.getTableName().equalsIgnoreCase("Celebrity_Cells")){
							categoryType = "people";
						}else if (item.getTableName().equalsIgnoreCase("cc")){
							categoryType = "cc";
						}else {
							categoryType = "";
						}
						break;
					case "food_view":
						categoryType = "food" ;
						break;
					case "language_view":
						categoryType = "language";
						break;
					case "route_view":
						categoryType = "route" ;
						break;
					default:
						categoryType = "";
				}
			}

			if (firestore == null){
				firestore = FirebaseFirestore.getInstance();
			}
			// For example, table "Movie" and term 42 give the document id "movie_42".
			String docId = item.getTableName().toLowerCase()+"_"+ item.getTermId();
			// Deletes the user's own copy of the review at
			// user_contribution/category/user_collection/user/review_collection/docId.
			firestore.collection("user_contribution")
					.document(categoryType)
					.collection("user_collection")
					.document(userName)
					.collection("review_collection")
					.document(docId)
					.delete()
					.addOnSuccessListener(this, aVoid -> {
						// Success
					})
					.addOnFailureListener(this, e -> {
						// Failure is ignored
					});
			// Also removes the user from the entity's list at
			// user_contribution/category/entity_collection/docId/user_list/user. Both listeners
			// are tied to the activity's lifecycle.
			firestore.collection("user_contribution")
					.document(categoryType)
					.collection("entity_collection")
					.document(docId)
					.collection("user_list")
					.document(userName)
					.delete()
					.addOnSuccessListener(this, aVoid -> {
						// Success
					})
					.addOnFailureListener(this, e -> {
						// Failure is ignored
					});
		}
	}

	public void setupSwipeHelper() {
		// Drag flags are 0, so rows cannot be reordered; only left and right swipes are handled.
		ItemTouchHelper.SimpleCallback mCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}


			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

				int position = 0;
				try {
					position = viewHolder.getAdapterPosition();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				try {
					selectedPosition = position;
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				try {
					// A left swipe asks for delete confirmation; a right swipe opens the editor.
					// Both paths later rebind the row so it slides back.
					if (direction == ItemTouchHelper.LEFT) {
						showDeleteDialog(position);
					} else {
						openEditFeedback(position);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
				// Only swipes are drawn. A right swipe gets a green background with an edit icon,
				// a left swipe a red one with a delete icon. The icon is a square one third of the
				// row height, inset one third from the edge. For example, a 150-pixel row gives a
				// 50-pixel icon placed 50 pixels from the top and from the side edge.
				if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
					View itemView = viewHolder.itemView;
					float height = (float) itemView.getBottom() - (float) itemView.getTop();
					float width = height / 3;

					if (dX > 0) {
						p.setColor(Color.parseColor("#A3CFA4"));
						RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
						c.drawRect(background, p);
						Bitmap bitmap = drawableToBitmap(currentActivity, R.drawable.ic_edit3);
						RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
						c.drawBitmap(bitmap, null, icon_dest, p);
					} else if (dX < 0) {
						p.setColor(Color.parseColor("#ECABAB"));
						RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
						c.drawRect(background, p);
						Bitmap bitmap = drawableToBitmap(currentActivity, R.drawable.ic_delete);
						RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
						c.drawBitmap(bitmap, null, icon_dest, p);
					}
				}
				// The superclass then draws the row itself shifted by dX over the background.
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
			}
		};
		if (itemTouchHelper != null) {
			// Detaching the old helper first prevents every reload from adding another swipe
			// handler.
			itemTouchHelper.attachToRecyclerView(null);
		}
		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
		mItemTouchHelper.attachToRecyclerView(binding.recyclerView);
		itemTouchHelper = mItemTouchHelper;
	}

	public class ReviewDateComparator implements Comparator<FavouriteItem> {

		@Override
		public int compare(FavouriteItem o1, FavouriteItem o2) {
			// Compares the text form of the review dates, with o2 before o1, so larger strings
			// come first. String.valueOf turns a null date into "null" instead of throwing.
			return String.valueOf(o2.getReviewDate())
					.compareTo(String.valueOf(o1
							.getReviewDate()));
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 720 comes from the detail and edit screens and clears isOpening. On RESULT_OK (-1)
		// with review_edited set, the local database is checked for the selected term. If reviews
		// remain, the list reloads; if none remain, the row is removed locally.
		if (requestCode == 720) {
			this.isOpening = false;
			if (resultCode == -1) {
				boolean reviewEdited = data.getBooleanExtra("review_edited", false);
				System.out.println("Boolean Check : " + reviewEdited);
				if (reviewEdited) {
					try {
						if (new DataManager(true).getUserReviewsForTerm(userName, ((FavouriteItem) reviewList.get(selectedPosition)).getTermId()).size() > 0) {
							new ReviewLoaderTask().execute();
						} else {
							reviewList.remove(selectedPosition);
							reviewAdapter.notifyDataSetChanged();
							if (this.reviewList != null && this.reviewList.size() == 0) {
								updateEmptyView();
							}
						}
					} catch (IndexOutOfBoundsException indexOutOfBoundsException) {
						indexOutOfBoundsException.printStackTrace();
					}
				}
			}
			try {
				// Rebinds the selected row, which also returns a row swiped right for editing to
				// its place.
				reviewAdapter.notifyItemChanged(selectedPosition);
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		} else {
			// Any other request code reloads the whole list.
			new ReviewLoaderTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData comes first because the preferences and userName it sets are read by the sync
		// and the loader started in setupRecyclerView.
		initData();
		initBinding();
		setupRecyclerView();
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also covers the return from PremiumActivity, which was started without a request code
		// and leaves isOpening set.
		isOpening = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

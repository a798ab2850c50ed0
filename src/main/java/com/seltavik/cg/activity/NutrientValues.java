/*
 * Shows nutrient values in a list, either for one ingredient of a recipe or summed over the whole
 * recipe. onCreate rebuilds a RecipeItem from the intent extras and the recipe's ingredients in
 * the database, then branches on isRecipeImageClick. The recipe path hands the work to
 * NutrientLoadTask on the thread pool, while the single-ingredient path fetches on the UI thread
 * and fills the list at once. Both paths sort nutrients by name, reverse them, bind a
 * NutrientAdapter and cancel the progress dialog shown at the start, and the header shows the
 * recipe name and image in either case.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.russia.R;

import app.adapter.NutrientAdapter;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.model.Ingredient;
import app.model.NutrientItem;
import model.RecipeItem;

public class NutrientValues extends NavDrawerActivity {

	private TextView driTextView;
	Bundle extras;
	private Toolbar toolbar12;
	private TextView ingredientTextView;
	private ListView listView;
	private int baseIngredientId;
	private List baseIngredientIds;
	private ArrayList gramQuantities;
	private float gramEquivalentQuantity;
	private List ingredients;
	private ImageView ingredientImage;
	private NutrientAdapter adapter;
	private TextView quantityTitle;
	private RecipeItem recipe;
	private boolean isRecipeImageClick;
	private int selectedIngredientPos;
	private int recipeId;
	private String ingredientName;
	private ProgressDialog progressDialog5;
	private String pageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog is shown before the layout is set and cannot be cancelled by the user; it is
		// cancelled only after the adapter is set in either branch below.
		progressDialog5 = new ProgressDialog(NutrientValues.this);
		progressDialog5.setMessage(getString(R.string.loading_data));
		progressDialog5.setCancelable(false);
		progressDialog5.show();

		pageName = "Nutrition";
		extras = getIntent().getExtras();
		recipe = new RecipeItem();
		recipeId = extras.getInt("recipeId");
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		// Ingredients come from the database by recipeId, not from the intent; in the
		// single-ingredient branch, selected_ingredient_pos must be a valid index into this list.
		recipe.setIngredients(dbHelper.getRecipeIngredients(recipeId));
		recipe.setName(extras.getString("recipeName"));
		recipe.setImage(extras.getString("recipeImage"));
		selectedIngredientPos = extras.getInt("selected_ingredient_pos");
		
		setContentView(R.layout.nutrition_footer_layout);
		drawerToggleEnabled = false;
		toolbar12 = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar12);
		setToolbarTitle("Nutritional Value");
		toolbar12.setNavigationOnClickListener(new View.OnClickListener(){ 

			@Override
			public void onClick(View v) {
				onBackPressed();
			}	
		});
		setupAdBanner();
		ingredientImage = (ImageView) findViewById(R.id.ingredient_image_textview);
		ingredientTextView = (TextView) findViewById(R.id.ingredient_textview);
		driTextView = (TextView) findViewById(R.id.textview_dri);
		listView = (ListView) findViewById(android.R.id.list);
		// Keeps a drag that starts on the list inside the list: on ACTION_DOWN the parent is told
		// not to intercept, and on ACTION_UP it may intercept again. The event is then passed to
		// the list's own onTouchEvent and consumed by returning true.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				}

				view.onTouchEvent(event);
				return true;
			}
		});
		quantityTitle = (TextView) findViewById(R.id.quantity_title);
		baseIngredientIds = new ArrayList();
		gramQuantities = new ArrayList();
		ingredients = new ArrayList();
		baseIngredientId = extras.getInt("baseingredientid");
		gramEquivalentQuantity = extras.getFloat("GramEquavalentQuantity");
		isRecipeImageClick = extras.getBoolean("isRecipeImageClick");
		// In the recipe path, totals for every ingredient are computed off the UI thread and the
		// adapter is set in onPostExecute.
		if (isRecipeImageClick) {
			((TextView)findViewById(R.id.quantity_title)).setText(R.string.qty);
			((TextView)findViewById(R.id.tv_dri)).setText(R.string.dri_title_forRecipe_Nutiriton);
			NutrientLoadTask nutrientLoadTask = new NutrientLoadTask();
			nutrientLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// These single-element lists hold the selected ingredient's base id and gram quantity,
			// which are read back at index 0 just below.
			baseIngredientIds.add(baseIngredientId);
			gramQuantities.add(gramEquivalentQuantity);
			// load the nutrient values when the selected ingredient has none yet
			if (recipe.getIngredients().get(selectedIngredientPos).getNutrients() == null
					|| recipe.getIngredients().get(selectedIngredientPos).getNutrients().size() == 0) {
				// The fetched list is stored on the ingredient, so the sort, the reverse and the
				// adapter below all work on this same list.
				recipe.getIngredients().get(selectedIngredientPos).setNutrients(
						DatabaseHelper.getInstance(
								getApplicationContext())
								.getNutrientValues((Integer) baseIngredientIds.get(0),
										(Float) gramQuantities.get(0),
										false));

			}

			// A case-insensitive name sort followed by a reverse gives descending order, for
			// example Zinc, Protein, Iron, Calcium.
			Collections.sort(recipe.getIngredients().get(selectedIngredientPos).getNutrients(),
					new Comparator() {

						@Override
						public int compare(Object arg0, Object arg1) {
							NutrientItem food1 = (NutrientItem) arg0;
							NutrientItem food2 = (NutrientItem) arg1;
							return ((String) food1.getName())
									.compareToIgnoreCase(food2.getName());
						}
					});

			Collections.reverse(recipe.getIngredients().get(selectedIngredientPos).getNutrients());

			if (recipe.getIngredients().get(selectedIngredientPos).getNutrients() != null
					&& recipe.getIngredients().get(selectedIngredientPos).getNutrients().size() != 0) {
				recipe.getIngredients().get(selectedIngredientPos).getNutrients().size();
			}

			adapter = new NutrientAdapter(this, this,
					recipe.getIngredients().get(selectedIngredientPos).getNutrients());
			listView.setAdapter(adapter); 
			progressDialog5.cancel();
		}
		// Runs for both branches, so in the recipe path the header is filled while the task may
		// still be loading the list.
		ingredientTextView.setText(AppUtils.capitalizeTokens(recipe.getName(), " "));
		// The lowercased image field is appended to the storage path and the save-location string,
		// and loadImageWithFallback receives both the name and that path.
		ingredientName = recipe.getImage().toLowerCase();
		String imageSaveLocation = AppConstants.storagePath + getString(R.string.imageSaveLocationPart) + ingredientName;
		loadImageWithFallback(this, ingredientImage, ingredientName, imageSaveLocation, true);
	}

	/**
	 * Sums nutrients across all recipe ingredients in the background and records which ingredients
	 * contributed nothing. Its fields are written in doInBackground and read afterwards in
	 * onPostExecute on the UI thread.
	 */
	class NutrientLoadTask extends AsyncTask<Void, Void, String> {

		private List missingIngredients = new ArrayList<>();
		private List<NutrientItem> fetchedIngredients = new ArrayList<>();
		private String missingNames = new String();

		@Override
		protected String doInBackground(Void... params) {
			String status = null;
			// For each ingredient, nutrients are fetched for its gram quantity. The first result
			// becomes the running total, and each later one is folded in with
			// NutrientItem.mergeNutrients. The returned status is always null.
			for (int ii = 0; ii < recipe.getIngredients().size(); ii++) {
				fetchedIngredients = DatabaseHelper.getInstance(NutrientValues.this)
						.getNutrientValues(recipe.getIngredients().get(ii).getBaseIngredientId(),
								recipe.getIngredients().get(ii).getGramQuantity(), true);
				// An ingredient counts as missing if its gram quantity is 0 or the query returns
				// null or an empty list; its result is still passed to the merge.
				if (recipe.getIngredients().get(ii).getGramQuantity() == 0 || fetchedIngredients == null || fetchedIngredients.size() == 0) {
					missingIngredients.add(recipe.getIngredients().get(ii));
				}
				ingredients = ii == 0 ? fetchedIngredients : NutrientItem.mergeNutrients(ingredients, fetchedIngredients);
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			
			// Joins names with commas and " and " before the last one. For A, B and C the loop
			// builds "A", then "A, B", then "A, B and C"; for two names it builds "A and B".
			for (int ii = 0; ii < missingIngredients.size(); ii++) {
				missingNames = missingNames + (ii == 0 ? "" : ii == missingIngredients.size()-1 ? " and " : ", ") + AppUtils.capitalizeTokens(((Ingredient) missingIngredients.get(ii)).getName(), " ");
			}
			
			// One missing name uses the msg2 suffix and two or more use msg3; when nothing is
			// missing, the notice is collapsed to zero height.
			if (missingIngredients.size() == 1) {
				driTextView.setText(getString(R.string.nutrition_not_used_msg1) + " " + missingNames + " " + getString(R.string.nutrition_not_used_msg2));
			} else if (missingIngredients.size() > 1) {
				driTextView.setText(getString(R.string.nutrition_not_used_msg1) + " " + missingNames + " " + getString(R.string.nutrition_not_used_msg3));
			} else {
				driTextView.setHeight(0);
			}
			
			quantityTitle.setText(R.string.qty);
			
			// Non-null names sort ascending, ignoring case, and come before null names; any pair
			// involving a null item compares as equal. After the reverse below, null-named items
			// come first, then names from Z to A.
			Collections.sort(ingredients, new Comparator() {
				
				@Override
				public int compare(Object arg0, Object arg1) {
					NutrientItem item1 = (NutrientItem) arg0;
					NutrientItem item2 = (NutrientItem) arg1;
					if (item1 != null && item2 != null && item1.getName() != null && item2.getName() != null ) {
						return item1.getName().compareToIgnoreCase(item2.getName());
					} else if (item1 != null && item2 != null && item1.getName() != null && item2.getName() == null ) {
						return -1;
					} else if (item1 != null && item2 != null && item1.getName() == null && item2.getName() != null ) {
						return 1;
					} else { 
						return 0;
					}
					
				}
			});

			Collections.reverse(ingredients);

			adapter = new NutrientAdapter(NutrientValues.this, NutrientValues.this, ingredients);
			listView.setAdapter(adapter);
			progressDialog5.cancel();
			super.onPostExecute(status);
		}
	}

	/**
	 * Home finishes the activity; every other item returns false after the superclass has handled
	 * it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onStart() {
		// Analytics run before super.onStart and use pageName set in onCreate, so the event reads
		// "Nutrition page"; exceptions are only printed.
		try {
			AppUtils.getInstance(this).startAnalyticsSession(this);
			AppUtils.getInstance(this).logEvent(pageName + " page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	
	@Override
    protected void onStop() {
		// Logs the screen and closes the session opened in onStart before calling super.onStop;
		// exceptions are only printed.
		try {
			AppUtils.getInstance(this).logScreen(pageName + " page");
			AppUtils.getInstance(this).endAnalyticsSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onStop();
    }
}

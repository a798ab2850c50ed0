/*
 * Lists a recipe's ingredients, loaded from DatabaseHelper for the recipeId argument, with one row
 * per ingredient showing its name, quantity, unit and image. Each row has a tips icon and a
 * nutrition icon. The tips icon shows the ingredient's stored tips in a dialog, or a toast when
 * there are none. The nutrition icon opens NutrientValues when nutrition values exist. Rows look
 * up their ingredient by position in the same list on every bind and click, and the host must be a
 * NavDrawerActivity because row images load through it.
 */
package app.contribute;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.russia.R;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DatabaseHelper;

import app.model.Ingredient;

import java.util.ArrayList;
import java.util.List;

public class IngredientsFragment extends Fragment{
	
		private ListView listView;
	    private IngredientAdapter adapter;
	    /**
	     * Raw list of Ingredient objects from the database; elements are cast on each access.
	     */
	    private List ingredients;
		/**
		 * Kept so that the nutrition screen opened from a row receives the recipe id.
		 */
		private int recipeId;
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {	      
	        super.onActivityCreated(savedInstanceState);  
	        
	        // A missing recipeId falls back to 0, which is passed to the query unchanged.
	        recipeId = getArguments().getInt("recipeId", 0);
			ingredients = DatabaseHelper.getInstance(getActivity()).getIngredients(recipeId);
	        
	        adapter = new IngredientAdapter(ingredients);
	        listView = (ListView) getView().findViewById(R.id.list_ingredients);
	        // FOCUS_BEFORE_DESCENDANTS lets the list take focus ahead of the clickable icons
	        // inside its rows.
	        listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);	   
	        listView.setAdapter(adapter);	
			
	        TextView no_result = (TextView)getView().findViewById(R.id.tv_no_result_found);
			// The no-results text is visible only when the query returned no ingredients.
			if(ingredients.size()==0){
				no_result.setVisibility(View.VISIBLE);
			}
			else
				no_result.setVisibility(View.GONE);
	    }

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
	        return inflater.inflate(R.layout.recipe_ingredient_fragment, container,false);
		}

		/**
		 * Adapter over the ingredient list; each row keeps its child views in an
		 * IngredientViewHolder stored as the row's tag.
		 */
		private class IngredientAdapter extends BaseAdapter{
			private LayoutInflater inflater;
			private List ingredients;
			
			public IngredientAdapter(List iteams) {
				this.ingredients=iteams;
				this.inflater= getActivity().getLayoutInflater();
			}

			@Override
			public Ingredient getItem(int pos) {
				return (Ingredient)ingredients.get(pos);
			}

			@Override
			public int getCount() {
				return ingredients.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				IngredientViewHolder holder;
				// A new row is inflated and its views looked up once; a recycled row arrives with
				// its holder already in the tag.
				if(convertView==null){
					holder = new IngredientViewHolder();
					convertView = inflater.inflate(R.layout.one_item_ingredient_recipe_detail, parent, false);
					holder.nameText= (TextView) convertView.findViewById(R.id.tv_ingredient_name);
					holder.quantText = (TextView) convertView.findViewById(R.id.tv_ingredient_quant);
					holder.unitText = (TextView) convertView.findViewById(R.id.tv_ingredient_unit);
					holder.ingredientImage =(ImageView) convertView.findViewById(R.id.ingredient_image);	
					holder.nutriImage=(ImageView) convertView.findViewById(R.id.nutri_image);
					holder.tipsImage =	(ImageView) convertView.findViewById(R.id.tips_image);

					convertView.setTag(holder);
				}
				// The holder is read back from the tag in both cases, so new and recycled rows
				// share the binding below.
				holder=(IngredientViewHolder) convertView.getTag();
				holder.nameText.setText(AppUtils.capitalizeTokens(((Ingredient) ingredients.get(position)).getName(), " "));
				// A unit of "as required" (any case) replaces the quantity: it is shown on the Qty
				// line and the unit line is hidden. Otherwise all whitespace is stripped from the
				// quantity, e.g. " 200 " becomes "200".
				if(((Ingredient) ingredients.get(position)).getUnit().equalsIgnoreCase("as required")){
					holder.quantText.setText("Qty:  "+((Ingredient) ingredients.get(position)).getUnit());
					holder.unitText.setVisibility(View.INVISIBLE);
				}
				else{
					holder.quantText.setText("Qty:  "+((Ingredient) ingredients.get(position)).getQuantity().replaceAll("\\s",""));
					holder.unitText.setText("Unit:  "+((Ingredient) ingredients.get(position)).getUnit());
					// Restores the unit line, which may have been hidden when this recycled row
					// last showed an "as required" ingredient.
					holder.unitText.setVisibility(View.VISIBLE);
				}
					

				// Listeners are set again on every bind, so a recycled row's icons act on the
				// ingredient at its current position.
				holder.tipsImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tips are queried only when the icon is tapped, keyed by the ingredient
						// id.
						final String message = DatabaseHelper.getInstance(getActivity()).getIngredientTips(((Ingredient) ingredients.get(position)).getId());
						if(message!=null && !message.equalsIgnoreCase("")){
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setCancelable(true)
							.setMessage(message.replaceAll("~~", "\n\n" + "*"));
							// builder.show() already displays the dialog; the message TextView
							// exists only after that, so left alignment is applied afterwards.
							Dialog alert = builder.show();
							TextView messageText = (TextView)alert.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.LEFT);							
							alert.show();							
						}
						else {
							AppUtils.showToastWithDuration(getActivity().getApplicationContext(), "No Tips Found", Toast.LENGTH_SHORT);
						}
					}
				});

				holder.nutriImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> nutritionArr = new ArrayList<String>();
						// Nutrition is queried with the ingredient id and its gram amount; the
						// result only decides whether to open the nutrition screen and is not
						// passed on.
						List nutritions = DatabaseHelper.getInstance(getActivity()).getNutritionValues(((Ingredient) ingredients.get(position)).getId(), ((Ingredient) ingredients.get(position)).getAmount(), false);
						if(nutritions!= null && nutritions.size() != 0){
							Intent intent = new Intent(getActivity(), NutrientValues.class);
							Bundle extras = new Bundle();
							// NutrientValues gets the ingredient's name and image under the recipe
							// keys, with isRecipeImageClick set to false, plus the ingredient id
							// and gram amount.
							extras.putInt("recipeId",recipeId);
							extras.putString("recipeName",((Ingredient) ingredients.get(position)).getName());
							extras.putString("recipeImage",((Ingredient) ingredients.get(position)).getImageName());
							extras.putBoolean("isRecipeImageClick", false);
							extras.putInt("baseingredientid", ((Ingredient) ingredients.get(position)).getId());
							extras.putFloat("GramEquavalentQuantity", ((Ingredient) ingredients.get(position)).getAmount());

							intent.putExtras(extras);
							startActivity(intent);
						}
						else{
							AppUtils.showToastWithDuration(getActivity().getApplicationContext(), getActivity().getString(R.string.no_nutrition_information_available_for_ingredient_msg), Toast.LENGTH_SHORT);
						}
					}
				});

				// The image name is lower-cased and joined as basePath + imageSaveLocationPart +
				// name. loadImageWithFallback receives both that path and the bare name.
				String r_ImageName = ((Ingredient) ingredients.get(position)).getImageName().toLowerCase();
				String modifiedPath = AppConstants.basePath + getString(R.string.imageSaveLocationPart) + r_ImageName;
				((NavDrawerActivity)getActivity()).loadImageWithFallback(getActivity(), holder.ingredientImage, r_ImageName,
						modifiedPath, true);



				return convertView;
			}
			
			private class IngredientViewHolder{
				TextView nameText,quantText,unitText;
				ImageView ingredientImage,nutriImage,tipsImage;
			}

		}  
		
		@Override
		public void onResume() {
			super.onResume();
			// onResume already runs on the UI thread, so the Runnable runs at once and scrolls the
			// list back to its top on every resume.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.smoothScrollToPosition(0);						
					
				}
			});
		}
}

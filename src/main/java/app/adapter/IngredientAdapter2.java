/*
 * Binds recipe ingredient rows in a RecyclerView, each with an image, a capitalized name, a
 * quantity text and buttons for tips and nutrition. Binding loads the image through the hosting
 * activity twice, once right away on the UI thread and again after a delay. The context must
 * therefore work as both RecipeDetailViewActivity and NavDrawerActivity. The buttons query the
 * database only when clicked: tips appear in a dialog, nutrition opens NutrientValues, and a short
 * toast is shown when nothing is found.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.activity.RecipeDetailViewActivity;
import com.seltavik.cg.russia.R;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.model.Ingredient;

import java.util.ArrayList;
import java.util.List;

public class IngredientAdapter2 extends RecyclerView.Adapter<IngredientAdapter2.IngredientViewHolder> {

    /**
     * Raw list; every entry is cast to Ingredient when a row is bound or clicked.
     */
    private List items;
    /**
     * Used only as an extra for the nutrition screen.
     */
    private int recipeId;
    private Context context;
    private LayoutInflater inflater;

    public IngredientAdapter2(Context c, int recipeId, List items) {
        this.items = items;
        this.recipeId = recipeId;
        this.context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void bindItem(final IngredientViewHolder holder, final int position) {
        // The lowercased name serves as the image key and as the file name at the end of the save
        // path.
        final String imageName = ((Ingredient) items.get(position)).getImageName().toLowerCase();
        final String imagePath = AppConstants.BASE_PATH + context.getResources().getString(R.string.imageSaveLocationPart) + imageName;
        ((RecipeDetailViewActivity) context)
                .runOnUiThread(new Runnable() {
                    public void run() {

                        ((NavDrawerActivity) context).loadImageWithFallback(context, holder.image, imageName, imagePath, true);

                    }
                });
        // Repeats the same image load 700 ms later. It uses the name, path and holder captured at
        // bind time, and is skipped if the holder now shows another row.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Once the holder is recycled, rebound or removed, this gives another index or
                // NO_POSITION, and the stale load is dropped.
                if (holder.getAdapterPosition() != position) {
                    return;
                }
                ((NavDrawerActivity) context).loadImageWithFallback(context, holder.image, imageName, imagePath, true);

            }
        }, 700);


        holder.name.setText(AppUtils.capitalizeTokens(((Ingredient) items.get(position)).getName(), " "));


        // A unit of "as required", compared ignoring case, stands for any amount, so it is shown
        // without a quantity.
        if (((Ingredient) items.get(position)).getUnit().equalsIgnoreCase("as required")) {

            holder.quantity.setText(((Ingredient) items.get(position)).getUnit());
        } else {
            // All whitespace is stripped from the quantity before the unit is added, e.g. quantity
            // " 250 " with unit "g" gives "250 g".
            String quantity = ((Ingredient) items.get(position)).getQuantity().replaceAll("\\s", "") + " " + ((Ingredient) items.get(position)).getUnit();
            holder.quantity.setText(quantity);
        }


        // Listeners capture the bound position, and a rebind replaces them, so clicks act on the
        // row currently shown.
        holder.tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips(position, v);
            }
        });


        holder.nutritionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNutrition(position, v);
            }
        });


    }

    @Override
    public IngredientViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = inflater.inflate(R.layout.ingredient_item_adapter, viewGroup, false);
        IngredientViewHolder holder = new IngredientViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(IngredientViewHolder holder, final int position) {
        final IngredientViewHolder ingredientViewHolderHolder = (IngredientViewHolder) holder;
        bindItem(ingredientViewHolderHolder, position);
    }

    private void showTips(final int position, View view) {

        String details = DatabaseHelper.getInstance(context).getIngredientTips(((Ingredient) items.get(position)).getId());

        if (details != null && !details.equalsIgnoreCase("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            // Each "~~" marker starts a new starred paragraph, e.g. "Fresh~~Chilled" becomes
            // "Fresh", a blank line, then "*Chilled".
            builder.setMessage(details.replaceAll("~~", "\n\n*"));

            AlertDialog alert = builder.show();
            // The message view exists only after the dialog is shown, so it is looked up after
            // show() to left-align the text.
            TextView tvMessageView = (TextView) alert.findViewById(android.R.id.message);
            tvMessageView.setGravity(Gravity.LEFT);

            alert.show();
        } else {
            AppUtils.showToastWithDuration(context.getApplicationContext(), "No Tips Found", Toast.LENGTH_SHORT);
        }

    }

    private void showNutrition(final int position, View view) {

        List nutritionsList = new ArrayList();

        // The ingredient's measure is passed with its id, and the empty list created above is
        // replaced by the result.
        nutritionsList = DatabaseHelper.getInstance(context).getNutritionList(
                ((Ingredient) items.get(position)).getId(), ((Ingredient) items.get(position)).getMeasure(),
                false);

        if (nutritionsList == null || nutritionsList.size() == 0) {
            AppUtils.showToastWithDuration(context.getApplicationContext(), context.getString(
                                    R.string.no_nutrition_information_available_for_ingredient_msg),
                    Toast.LENGTH_SHORT);
        } else {
            Intent i = new Intent(context, NutrientValues.class);
            Bundle extra = new Bundle();

            extra.putInt("recipeId", recipeId);
            // The ingredient's own name and image go under the recipe keys, and its measure goes
            // under the gram-equivalent key.
            extra.putString("recipeName", ((Ingredient) items.get(position)).getName());
            extra.putString("recipeImage", ((Ingredient) items.get(position)).getImageName());
            extra.putBoolean("isRecipeImageClick", false);
            extra.putInt("baseingredientid", ((Ingredient) items.get(position)).getId());
            extra.putFloat("GramEquavalentQuantity", ((Ingredient) items.get(position)).getMeasure());

            i.putExtras(extra);
            context.startActivity(i);
        }

    }


    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class IngredientViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView image;
        TextView quantity;
        ImageView tipsButton;
        ImageView nutritionButton;

        public IngredientViewHolder(View v) {
            super(v);

            this.name = (TextView) v.findViewById(R.id.ingredient_name);
            this.quantity = (TextView) v.findViewById(R.id.ingredient_quantity);
            this.image = (ImageView) v.findViewById(R.id.ingredient_image);
            this.nutritionButton = (ImageView) v.findViewById(R.id.nutrition_image);
            this.tipsButton = (ImageView) v.findViewById(R.id.tips_image);

        }
    }
}

package adapter;

import android.content.Context;

import app.adapter.IngredientAdapter2;

import java.util.List;

/**
 * The ingredient list of the recipe detail screen (its ingredients_recycler_view). Rows, tips and
 * the nutrition link are those of {@link IngredientAdapter2}, which is written for a
 * RecipeDetailViewActivity context; recipeId is the recipe the ingredients belong to and is passed
 * on to NutrientValues.
 */
public class RecipeListAdapter extends IngredientAdapter2 {

    public RecipeListAdapter(Context context, int recipeId, List ingredients) {
        super(context, recipeId, ingredients);
    }
}

package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Ingredient;
import app.model.NutrientItem;
import model.RecipeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the recipe database AppConstants.filesDir + "recipes/recipes.db" (src/main/sql/recipes.sql,
 * extracted from the asset recipes.zip): recipes, their ingredients, ingredient tips and the
 * nutrients of an ingredient scaled to a quantity in grams.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;

    public DatabaseHelper() {
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    private static String path() {
        return AppConstants.filesDir + "recipes/recipes.db";
    }

    private <T> ArrayList<T> list(String sql, DataManager.Row<T> row, Object... args) {
        ArrayList<T> result = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, DataManager.strings(args))) {
            while (c.moveToNext()) {
                result.add(row.map(c));
            }
        } finally {
            db.close();
        }
        return result;
    }

    /** The recipe of a food entity (one item). */
    public ArrayList<RecipeItem> getRecipes(int recipeId) {
        return list("SELECT * FROM recipes WHERE id = ?", c -> {
            RecipeItem recipe = new RecipeItem();
            recipe.setName(DataManager.s(c, "title"));
            recipe.setImage(DataManager.s(c, "image_name"));
            recipe.setCookingTime(DataManager.s(c, "cooking_time"));
            recipe.setCookingType(DataManager.s(c, "cooking_type"));
            recipe.setMethod(DataManager.s(c, "method"));
            recipe.setServings(c.getInt(c.getColumnIndex("servings")));
            recipe.setTaste(DataManager.s(c, "taste"));
            recipe.setRating(DataManager.s(c, "rating"));
            recipe.setReviewCount(c.getInt(c.getColumnIndex("review_count")));
            return recipe;
        }, recipeId);
    }

    /** Ingredients of a recipe with quantity, unit and weight in grams, in recipe order. */
    public ArrayList<Ingredient> getIngredients(int recipeId) {
        return list("SELECT i.id, i.name, i.image_name, r.quantity, r.unit, r.gram_quantity FROM recipe_ingredients r"
                + " JOIN ingredients i ON i.id = r.ingredient_id WHERE r.recipe_id = ? ORDER BY r.sort_order",
                c -> new Ingredient(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), null,
                        c.getInt(0), c.getFloat(5)), recipeId);
    }

    public ArrayList<Ingredient> getRecipeIngredients(int recipeId) {
        return getIngredients(recipeId);
    }

    /** Tips of an ingredient, separated by "~~"; "" when there are none. */
    public String getIngredientTips(int ingredientId) {
        ArrayList<String> tips = list("SELECT tips FROM ingredients WHERE id = ?", c -> DataManager.s(c, "tips"), ingredientId);
        return tips.isEmpty() || tips.get(0) == null ? "" : tips.get(0);
    }

    /**
     * Nutrients of an ingredient for the given grams, with the share of the daily intake.
     * forTotals: the values go into a recipe total (NutrientItem.mergeNutrients sums them), so the
     * share is left out and an ingredient of 0 g gives no rows.
     */
    public List<NutrientItem> getNutrientValues(int ingredientId, float grams, boolean forTotals) {
        if (forTotals && grams <= 0) {
            return new ArrayList<>();
        }
        return list("SELECT name, value, unit, daily_value FROM nutrients WHERE ingredient_id = ? ORDER BY rowid", c -> {
            double value = c.getDouble(1) * grams / 100.0;
            double daily = c.getDouble(3);
            String dri = !forTotals && daily > 0 ? String.format(Locale.ENGLISH, "%.0f%%", value * 100.0 / daily) : null;
            return new NutrientItem(c.getString(0), String.format(Locale.ENGLISH, "%.2f", value), c.getString(2), dri);
        }, ingredientId);
    }

    public List<NutrientItem> getNutritionValues(int ingredientId, float grams, boolean forTotals) {
        return getNutrientValues(ingredientId, grams, forTotals);
    }

    public List<NutrientItem> getNutritionList(int ingredientId, float grams, boolean forTotals) {
        return getNutrientValues(ingredientId, grams, forTotals);
    }

    /** Every ingredient name, for the recipe contribution form. */
    public List<String> getIngredientNames() {
        return list("SELECT name FROM ingredients ORDER BY name", c -> c.getString(0));
    }
}

/*
 * Exercises the recipe screens for one dish, Borscht, item 901 of the food table: the recipe
 * detail, the food detail pager, ingredient tips and nutrients, the recipe's summed nutrients,
 * favouriting, sharing, and the nutrient merge on its own. Each screen test first calls install(),
 * which resets the app, points the image URL at a class-wide PackServer and waits for the sign-in
 * screen, then opens the screen directly with the extras a list or search would send. Tests stay
 * signed out unless they sign in through FirebaseAuth themselves. The server lives for the whole
 * class, and the original image URL is restored when the class ends.
 */
package com.seltavik.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.FoodDetailViewActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.activity.RecipeDetailViewActivity;
import com.seltavik.cg.russia.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.data.AppConstants;
import app.data.DataManager;
import app.model.NutrientItem;
import config.AppConfig;
import packs.PackServer;

/** J9-J11: recipe detail, food detail with its pager, ingredient and recipe nutrient values. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    // recipe and ingredient images are not on the phone: the screens fetch them from the bucket
    private static PackServer bucket;
    /**
     * Read when the class loads, so stopBucket can put the shared static URL back for later test
     * classes.
     */
    private static final String IMAGE_PACK_URL = AppConfig.imagePackUrl;

    @BeforeClass
    public static void startBucket() throws Exception {
        // One server for all tests in the class; stopBucket stops it when the class ends.
        bucket = new PackServer(new byte[16]);
    }

    @AfterClass
    public static void stopBucket() {
        bucket.stop();
        AppConfig.imagePackUrl = IMAGE_PACK_URL;
    }

    /** Installs the guide as the launcher does, up to the sign-in screen. */
    private static void install() {
        AppHost.freshInstall();
        // Set on every install, so each screen fetches its images from this class's bucket.
        AppConfig.imagePackUrl = bucket.bucketUrl();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        // Stops at the sign-in screen without signing in, so the app has finished its first start
        // and the user is signed out.
        AppHost.follow(first, LoginActivity.class, 20000);
    }

    /** Borscht as the food grid opens it from the Soups subcategory of Cuisine. */
    private static Activity borscht() {
        // The extras the food grid sends: category Cuisine, subcategory Soups, and the item's id
        // and name; the item is not unlocked by a video.
        Activity detail = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), RecipeDetailViewActivity.class)
                .putExtra("catId", 9).putExtra("catName", "Cuisine").putExtra("table_name", "food")
                .putExtra("table_col", "category").putExtra("detail_view_type", "food_view")
                .putExtra("selected_subcat", "Soups").putExtra("term_id", 901).putExtra("term_name", "Borscht")
                .putExtra("intent_is_unlocked_by_video", false));
        // Gives the screen's loads posted to the main looper time to finish before its views are
        // read.
        AppHost.settle(500);
        return detail;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Walks the tree depth first, so texts come in drawing order, such as an ingredient's name
     * before its quantity. Only a TextView's own visibility is checked, not that of the groups
     * holding it.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Each nutrient row as the list draws it: name, value with unit, DRI. */
    private static List<String> nutrientRows(Activity values) {
        ListView list = values.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate every row, so rows outside the visible
            // area are read too.
            View row = adapter.getView(i, null, list);
            // Fields joined by single spaces, such as "Protein 130.00 (g) 260%".
            rows.add(text(row, R.id.nutrition_name) + " " + text(row, R.id.nutrition_value) + " " + text(row, R.id.nutrition_dri));
        }
        return rows;
    }

    private static Map<String, Object> storeDoc(String path) {
        // getData() yields null for a document that does not exist, which the favourite test uses
        // to show a removal.
        return FirebaseFirestore.getInstance().document("user_contribution/" + path).get().getResult().getData();
    }

    @Test
    public void recipeDetailShowsTheIngredientsAndTheSteps() {
        install();
        Activity detail = borscht();

        // The toolbar shows the subcategory, and the recipe name sits below it.
        assertEquals("[Soups, Borscht]", Arrays.asList(text(detail, R.id.toolbar_title), text(detail, R.id.recipe_name)).toString());
        assertEquals("[Beef, 500 g, Beetroot, 2 pieces, Cabbage, 1/4 head, Potato, 3 pieces, Onion, 1 piece,"
                        + " Sour Cream, 4 tbsp, Salt, as required]",
                texts(detail.findViewById(R.id.ingredients_recycler_view)).toString());
        assertEquals("1. Simmer the beef in water for an hour.\n2. Add grated beetroot and onion fried in oil.\n"
                        + "3. Add shredded cabbage and potato and cook 20 minutes.\n4. Season, rest 10 minutes and serve with sour cream.",
                text(detail, R.id.method_text));
        // signed out: no own review, the sign-in prompt stands where a review would be written
        assertEquals(View.VISIBLE, detail.findViewById(R.id.login_for_review_layout_main).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.write_review_layout_main).getVisibility());
    }

    @Test
    public void favouriteIsKeptOnThePhoneAndInTheStoreAndRemovedFromBoth() {
        install();
        // Signed in before the screen opens, so the favourite is filed in the store under this
        // user's uid.
        String uid = FirebaseAuth.getInstance().signInWithEmail("anna@example.org").getResult().getUser().getUid();
        Activity detail = borscht();
        // Favourites go under the item's table, in a document named by the table and the id.
        String doc = "food/user_collection/" + uid + "/favourite_collection/food_901";

        // The button toggles: the first click adds the favourite both on the phone and in the
        // store, and the second removes it from both.
        detail.findViewById(R.id.eduBank).performClick();
        AppHost.settle(500);
        assertTrue(new DataManager(true).isFavourite(901, "food"));
        // The store keeps the name in lower case.
        assertEquals("borscht", storeDoc(doc).get("entity_name"));

        detail.findViewById(R.id.eduBank).performClick();
        AppHost.settle(500);
        assertFalse(new DataManager(true).isFavourite(901, "food"));
        assertNull(storeDoc(doc));
        detail.onBackPressed();
        // Going back reports the removal in the result, so the screen that opened the detail can
        // drop the item.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("edubank_removed", false));
    }

    @Test
    public void shareAsksForStorageOnceAndSharesAScreenshotThenTheText() {
        install();
        // a new process may ask for the permission again
        AppConstants.canRequestPermission = true;
        Activity detail = borscht();

        detail.findViewById(R.id.share_layout).performClick();
        // The first share click asks for storage access; a timeout of 0 means the request has to
        // be started already.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppHost.nextStarted(detail, 0).getAction());
        // With request code 7 and storage denied, the share still goes on and builds a screenshot.
        detail.onRequestPermissionsResult(7, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // the screenshot is written by an AsyncTask, queued behind the sign-in screen's own
        Intent screenshot = AppHost.nextStarted(detail, 10000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", screenshot.getType());
        Uri image = screenshot.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot file is named rcpd_ followed by digits, such as rcpd_123.jpg.
        assertTrue(image.toString(), image.getLastPathSegment().matches("rcpd_\\d+\\.jpg"));

        // The second click asks nothing and shares plain text instead: the recipe name as subject
        // and the store link as text.
        detail.findViewById(R.id.share_layout).performClick();
        Intent text = AppHost.nextStarted(detail, 1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("Borscht", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.seltavik.cg.russia", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anIngredientRowGivesItsTipsAndItsNutrientsForTheQuantityInTheRecipe() {
        install();
        Activity detail = borscht();
        RecyclerView ingredients = detail.findViewById(R.id.ingredients_recycler_view);

        // Row 1 is Beetroot in the ingredient order checked above; its tips open in an
        // AlertDialog's message.
        ingredients.getChildAt(1).findViewById(R.id.tips_image).performClick();
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Roast or boil it whole to keep the colour.\n\n*Gloves stop red fingers.",
                text(tips.getWindow().getDecorView(), android.R.id.message));
        tips.dismiss();

        // Row 0 is Beef; its nutrient button starts the nutrient screen, which is then launched
        // from the captured Intent.
        ingredients.getChildAt(0).findViewById(R.id.nutrition_image).performClick();
        Activity values = AppHost.launch(AppHost.nextStarted(detail, 1000));
        assertEquals("Beef", text(values, R.id.ingredient_textview).trim());
        // 500 g of beef, names Z to A, with the share of the daily intake
        assertEquals("[Protein 130.00 (g) 260%, Iron 13.00 (mg) 72%, Fat 75.00 (g) 96%, Energy 1250.00 (kcal) 63%]",
                nutrientRows(values).toString());
    }

    @Test
    public void nutrientValuesOfTheRecipeSumItsIngredients() {
        install();
        Activity detail = borscht();

        // The recipe's nutrition button opens the same NutrientValues screen as an ingredient
        // does, but with the totals of all ingredients.
        detail.findViewById(R.id.nutrition).performClick();
        Intent open = AppHost.nextStarted(detail, 1000);
        assertEquals(NutrientValues.class.getName(), open.getComponent().getClassName());
        Activity values = AppHost.launch(open);
        AppHost.settle(1000);

        // Recipe totals have no daily-intake share, so that column shows "-"; rows again run from
        // Z to A.
        assertEquals("[Vitamin C 97.40 (mg) -, Protein 130.00 (g) -, Potassium 2238.00 (mg) -, Iron 13.00 (mg) -,"
                        + " Fibre 8.40 (g) -, Fat 86.40 (g) -, Energy 1828.30 (kcal) -, Carbohydrate 103.60 (g) -,"
                        + " Calcium 60.60 (mg) -]",
                nutrientRows(values).toString());
        // salt is "as required": no weight, so it is named as left out
        assertTrue(text(values, R.id.textview_dri), text(values, R.id.textview_dri).contains("leave out Salt"));
    }

    @Test
    public void foodDetailPagerShowsTheIngredientsAndTheMethod() {
        install();
        // as the search opens a recipe it found
        FragmentActivity food = (FragmentActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FoodDetailViewActivity.class)
                .putExtra("term_id", 901).putExtra("term_name", "Borscht").putExtra("table_name", "food")
                .putExtra("catName", "Soups").putExtra("selected_subcat", "Soups").putExtra("intent_from_search", true));
        ViewPager pager = food.findViewById(R.id.viewPager);

        assertEquals("[Ingredients, Directions]", Arrays.asList(pager.getAdapter().getPageTitle(0).toString(),
                pager.getAdapter().getPageTitle(1).toString()).toString());
        View ingredients = food.getSupportFragmentManager().getFragments().get(0).getView();
        // Each ingredient gives three texts, name, quantity and unit, with two spaces after each
        // label as drawn.
        assertEquals("[Beef, Qty:  500, Unit:  g, Beetroot, Qty:  2, Unit:  pieces]",
                texts(ingredients).subList(0, 6).toString());
        // The method fragment gets its view only after the pager turns to it and the looper
        // settles.
        pager.setCurrentItem(1);
        AppHost.settle(300);
        View method = food.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(text(method, R.id.tv_method), text(method, R.id.tv_method).startsWith("1. Simmer the beef in water for an hour.\n2. "));
    }

    @Test
    public void mergeSumsNutrientsOfTheSameNameInDecimalsAndKeepsTheOthers() {
        // mergeNutrients needs no screen; only the reset install is done.
        AppHost.freshInstall();
        List<NutrientItem> totals = Arrays.asList(new NutrientItem("Energy", "0.01", "kcal", null),
                new NutrientItem("Fibre", "-", "g", null), new NutrientItem("Iron", "1.50", "mg", null));
        // Names match regardless of case: ENERGY joins Energy and fibre joins Fibre, and the first
        // list's spelling is kept.
        List<NutrientItem> more = Arrays.asList(new NutrientItem("ENERGY", "0.06", "kcal", null),
                new NutrientItem("fibre", "2.5", "g", null), new NutrientItem("Iron", "-", "mg", null),
                new NutrientItem("Protein", "3.20", "g", null));

        List<String> merged = new ArrayList<>();
        for (NutrientItem item : NutrientItem.mergeNutrients(totals, more)) {
            merged.add(item.getName() + " " + item.getValue());
        }
        // a value that is no number counts as missing, not as 0; a new name is appended
        assertEquals("[Energy 0.07, Fibre 2.5, Iron 1.50, Protein 3.20]", merged.toString());
        // The input items are left unchanged: the merge returns new items.
        assertEquals("0.01", totals.get(0).getValue());
        // A null first list gives back the second list's items, here exactly one.
        assertEquals(1, NutrientItem.mergeNutrients(null, more.subList(0, 1)).size());
    }
}

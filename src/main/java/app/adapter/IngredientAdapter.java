/*
 * Adapts the contribution form's ingredient list to a ListView, building each row in code rather
 * than from a layout file. getView either makes a new RowViews holder and stores it in the row's
 * tag, or takes the holder back from a recycled row. It then fills the name and "quantity unit"
 * text from the Ingredient at that position and rewires the delete icon to report that position to
 * the hosting ContributionActivity. PreparationAdapter builds its rows from the same RowViews.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.russia.R;

import app.model.Ingredient;

import java.util.List;

/**
 * Ingredients typed into the recipe contribution form. Each row shows "name" and "quantity unit"
 * with a delete icon. The list is the fragment's own list; a delete goes through
 * ContributionActivity.setRecipeFragmentPage, which removes the row in RecipeFragment and
 * refreshes this adapter.
 */
public class IngredientAdapter extends BaseAdapter {

    /**
     * Used both to build row views and to route delete taps; deletes only take effect when this is
     * a ContributionActivity.
     */
    private final Context context;
    /**
     * Kept by reference, not copied, so getCount and getView always read the owner's current list.
     */
    private final List items;

    public IngredientAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions and shift after a delete: with three rows, removing row 1 gives the
        // former row 2 the id 1.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowViews row;
        // A null convertView means no recycled row is available, so a fresh holder is built and
        // attached as the tag for later reuse.
        if (convertView == null) {
            row = new RowViews(context);
            convertView = row.layout;
            convertView.setTag(row);
        } else {
            row = (RowViews) convertView.getTag();
        }
        // Every element must be an Ingredient, or this cast throws.
        Ingredient ingredient = (Ingredient) items.get(position);
        row.name.setText(ingredient.getName());
        // e.g. quantity "250" and unit "g" show as "250 g"
        row.quantity.setText(ingredient.getQuantity() + " " + ingredient.getUnit());
        // The listener is replaced on each bind, so a recycled row that moved from position 0 to
        // position 4 sends 4 when deleted.
        row.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other Context, a tap on the icon does nothing.
                if (context instanceof ContributionActivity) {
                    ((ContributionActivity) context).setRecipeFragmentPage(position);
                }
            }
        });
        return convertView;
    }

    /**
     * One row: name (weight 5), quantity with unit (weight 4) and the delete icon.
     */
    static class RowViews {
        final LinearLayout layout;
        final TextView name;
        final TextView quantity;
        final ImageView delete;

        RowViews(Context context) {
            // Converts 8 dp to pixels for the current screen, for example 16 px at density 2.0;
            // the cast drops any fraction.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            int textColor = ContextCompat.getColor(context, R.color.text_color_black_white);
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);

            name = new TextView(context);
            name.setTextColor(textColor);
            // Zero width with weights 5 and 4 splits the space left over after the icon between
            // name and quantity in a 5:4 ratio.
            layout.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5f));

            quantity = new TextView(context);
            quantity.setTextColor(textColor);
            layout.addView(quantity, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4f));

            delete = new ImageView(context);
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            // The icon is measured at its own size first, and the weighted columns share whatever
            // width remains.
            layout.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}

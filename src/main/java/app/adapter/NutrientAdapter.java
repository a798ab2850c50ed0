/*
 * Fills a ListView with nutrient rows showing a title-cased name, a value cut to two decimals with
 * its unit, and a DRI text. Rows reuse convertView when one is given. Every bind reapplies the
 * card background and text colours from colour resources before setting the texts.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.russia.R;

import java.util.List;
import java.util.Locale;

import app.data.AppUtils;
import app.model.NutrientItem;

public class NutrientAdapter extends BaseAdapter {

    private NutrientValues activity;
    private Context context;
    List nutrients;

    public NutrientAdapter(Context context, NutrientValues activity,
                           List nutrients) {
        this.activity = activity;
        this.nutrients = nutrients;
        this.context = context;
    }

    @Override
    public int getCount() {

        return nutrients.size();
    }

    @Override
    public Object getItem(int position) {
        return nutrients.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {

            // Inflated with no parent, so the root layout params from the XML are not applied.
            LayoutInflater inflater = LayoutInflater.from(activity
                    .getApplicationContext());

            v = inflater.inflate(R.layout.one_nutrient_layout, null);

        }

        TextView nutrientName = v.findViewById(R.id.nutrition_name);

        TextView nutrientValue = v.findViewById(R.id.nutrition_value);

        TextView nutrientdriType = v.findViewById(R.id.nutrition_dri);

        CardView card = (CardView) v.findViewById(R.id.card_layout);
        LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.ll_main);

        // Colours are set on every bind, so recycled rows get them too.
        card.setCardBackgroundColor(context.getResources().getColor(R.color.bg_color_white_darkGrey));
        nutrientName.setTextColor(context.getResources().getColor(R.color.text_color_black_white));
        nutrientValue.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));
        nutrientdriType.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));

        nutrientName.setText(AppUtils.toTitleCase(((NutrientItem) nutrients
                .get(position)).getName()));
        System.out.println("Nutrient Name : " + ((NutrientItem) nutrients
                .get(position)).getName());
        String value = "";
        // A null value or a dash skips formatting and the unit and is shown as is.
        if (((NutrientItem) nutrients
                .get(position)).getValue() != null && !(((NutrientItem) nutrients
                .get(position)).getValue().equalsIgnoreCase("-"))) {
            String minimizedValue = ((NutrientItem) nutrients
                    .get(position)).getValue();
            if (minimizedValue != null) {
                // Values with a decimal point are normalised to two places. More than two digits
                // are cut, not rounded, so 12.3456 becomes 12.34. One digit is padded through
                // %.2f, so 5.5 becomes 5.50. Two digits or no point stay as given, so 7 stays 7.
                int locationOfDecimalPoint = minimizedValue.indexOf(".");
                if (locationOfDecimalPoint != -1) {
                    String numberAfterdecimalPoint = minimizedValue.substring(locationOfDecimalPoint + 1);
                    if (numberAfterdecimalPoint.length() > 2) {
                        minimizedValue = minimizedValue.substring(0, locationOfDecimalPoint + 3);
                    } else if (numberAfterdecimalPoint.length() == 1) {
                        minimizedValue = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(minimizedValue));
                    }
                }
            }
            // The unit is added in brackets, giving for example 12.34 (mg).
            value = minimizedValue + " (" + ((NutrientItem) nutrients.get(position)).getUnit() + ")";
        } else {
            value = ((NutrientItem) nutrients.get(position)).getValue();
        }
        nutrientValue.setText(value);
        // A null or whitespace-only DRI shows a dash instead.
        if (((NutrientItem) nutrients.get(position)).getDri() != null && !((((NutrientItem) nutrients.get(position)).getDri().trim()).equalsIgnoreCase(""))) {
            nutrientdriType.setText(((NutrientItem) nutrients.get(position)).getDri());
        } else {
            nutrientdriType.setText("-");
        }
        return v;
    }
}

package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seltavik.cg.activity.ContributionActivity;

import app.model.PreparationStep;

import java.util.List;

/**
 * Preparation steps typed into the recipe contribution form, numbered from 1 ("1. Boil water").
 * A delete goes through ContributionActivity.setRecipeFragmentMode, which removes the step in
 * RecipeFragment and refreshes this adapter. The list view's header row is not counted in the
 * position handed to getView.
 */
public class PreparationAdapter extends BaseAdapter {

    private final Context context;
    private final List steps;

    public PreparationAdapter(Context context, List steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IngredientAdapter.RowViews row;
        if (convertView == null) {
            row = new IngredientAdapter.RowViews(context);
            // a step has only its text, so the second column is not used
            row.quantity.setVisibility(View.GONE);
            convertView = row.layout;
            convertView.setTag(row);
        } else {
            row = (IngredientAdapter.RowViews) convertView.getTag();
        }
        row.name.setText((position + 1) + ". " + ((PreparationStep) steps.get(position)).getDescription());
        row.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ContributionActivity) {
                    ((ContributionActivity) context).setRecipeFragmentMode(position);
                }
            }
        });
        return convertView;
    }
}

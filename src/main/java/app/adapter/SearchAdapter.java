/*
 * Lists search results as cards, each a CategoryItem2 showing its capitalised name and a label
 * line whose order depends on AppConfig.showCategoryFirst. A tap goes to the
 * SectionedEntityAdapter.ItemClickListener with the row's position. Rows whose name equals the
 * suggestion string or the no-data string are styled as notices with no label. Other rows can show
 * a lock icon, decided from the item's view type and premium flags read from shared preferences in
 * the constructor.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import app.data.AppUtils;
import model.CategoryItem2;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private Context context;
    private ArrayList items;
    private SectionedEntityAdapter.ItemClickListener listener;
    /**
     * Read once at construction, so a later change to these preferences shows only in a newly
     * created adapter.
     */
    private boolean isAllPremium, isPlacePremium, isRecipePremium;
    private SharedPreferences prefs;

    public SearchAdapter(Context context, ArrayList arrayList, SectionedEntityAdapter.ItemClickListener listener) {
        this.context = context;
        this.prefs = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
        this.items = arrayList;
        this.listener = listener;
        this.isAllPremium = prefs.getBoolean("is_premium_all", false);
        this.isPlacePremium = prefs.getBoolean("is_premium_place", false);
        this.isRecipePremium = prefs.getBoolean("is_premium_recipe", false);
    }

    private void onItemClicked(int index, View V) {
        listener.onItemClick(V, index);
    }

    public void bindItem(SearchViewHolder holder, final int position) {
        // The listener receives the position captured at bind time, not one looked up at click
        // time.
        holder.itemView.setOnClickListener((v) -> onItemClicked(position, v));
        holder.nameView.setText(AppUtils.capitalizeFirst(((CategoryItem2) items.get(position)).getName().toString()));
        // With category first the label reads "Category - Secondary"; otherwise it reads "Primary
        // - Category".
        if (AppConfig.showCategoryFirst) {
            holder.categoryView.setText(((CategoryItem2) items.get(position)).getCategoryName() + " - " + ((CategoryItem2) items.get(position)).getSecondaryLabel());
        } else {
            holder.categoryView.setText(((CategoryItem2) items.get(position)).getPrimaryLabel() + " - " + ((CategoryItem2) items.get(position)).getCategoryName());
        }
        if (items.size() != 0 || items.size() > 0) {
            // Notice rows get the dark primary text color, a light background and no label line.
            if (context.getString(R.string.suggestionString).equals(((CategoryItem2) items.get(position)).getName()) ||
                    context.getString(R.string.no_data_found).equals(((CategoryItem2) items.get(position)).getName())) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.categoryView.setVisibility(View.GONE);
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bg_color_icon_white_lightGrey));

            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_black_white));
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.lightGrey_grey));

                // No lock when everything is premium or the item itself is unlocked. Otherwise
                // map_view items need place premium and food_view items need recipe premium, both
                // compared case-insensitively. Any other view type gets no lock.
                if (isAllPremium || ((CategoryItem2) items.get(position)).isUnlocked()) {
                    // show all
                } else {
                    // show place or recipe
                    if ("map_view".equalsIgnoreCase(
                            ((CategoryItem2) items.get(position)).getViewType())
                            && !isPlacePremium) {
                        //show lock
                        holder.lockIcon.setVisibility(View.VISIBLE);
                        // Returning here skips the hide at the end, leaving the lock shown.
                        return;
                    } else if ("food_view".equalsIgnoreCase(
                            ((CategoryItem2) items.get(position)).getViewType())
                            && !isRecipePremium) {
                        //show lock
                        holder.lockIcon.setVisibility(View.VISIBLE);
                        // Same as above for food_view items without recipe premium.
                        return;
                    }
                }
            }
            // Reached by notice rows and by every unlocked case. Holders are recycled, so this
            // clears a lock left visible by an earlier row.
            holder.lockIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.search_item_card, parent, false);

        return new SearchViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Counts every item, including suggestion and no-data notice rows.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder viewholder, int i) {
        bindItem(viewholder, i);
    }


    /**
     * Holds the views of one search card. Each is looked up once when the row is inflated and
     * reused on every bind.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, categoryView;
        private ImageView lockIcon;
        private CardView card;
        private RelativeLayout layout;

        public SearchViewHolder(View listItemView) {
            super(listItemView);

            nameView = (TextView) listItemView.findViewById(R.id.name);
            categoryView = (TextView) listItemView.findViewById(R.id.category);
            lockIcon = (ImageView) listItemView.findViewById(R.id.locked);
            layout = (RelativeLayout) listItemView.findViewById(R.id.search_layout);
            card = (CardView) listItemView.findViewById(R.id.card_layout);
        }
    }

}

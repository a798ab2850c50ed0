/*
 * Shows CategoryItem2 entries as image cards in a RecyclerView and supports jumping by first
 * letter through SectionIndexer. The constructor builds the letter index once from the list it
 * receives, so later changes to that list are not reflected in the sections. bindEntity sends
 * clicks to the listener with the bound position and asks the hosting NavDrawerActivity to load
 * the category image. It also sets the name, lock icon, new badge and card height. clearNew clears
 * one item's new flag and rebinds only that row.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.russia.R;

import app.data.AppConstants;
import app.data.AppUtils;
import model.CategoryItem2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class SectionedEntityAdapter extends RecyclerView.Adapter
        implements SectionIndexer {

    /**
     * Shared with the caller and cast to CategoryItem2 on each access. Its order defines both
     * adapter positions and section order.
     */
    private final ArrayList entities;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private Context context;
    private int cardHeight;
    private int cardWidth;
    private String viewMode;
    private boolean showNewBadge;
    private boolean hideLocked;
    /**
     * Maps each upper-cased first letter to the first index whose name starts with it, in order of
     * first appearance. sectionTitles holds the same keys as an array, so one section number
     * indexes both.
     */
    private LinkedHashMap sectionMap;
    private String[] sectionTitles;

    private boolean premiumLoaded;
    private SharedPreferences prefs;
    private boolean isPremiumPlace;
    private boolean isPremiumRecipe;

    public SectionedEntityAdapter(ArrayList entities, Context context,
                                  ItemClickListener listener, int height, int width, String viewMode, boolean showNewBadge, boolean hideLocked) {

        this.entities = entities;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        cardHeight = height;
        cardWidth = width;
        this.viewMode = viewMode;
        buildSections(entities);

        prefs = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
        premiumLoaded = true;
        isPremiumPlace = prefs.getBoolean("is_premium_place", false);
        isPremiumRecipe = prefs.getBoolean("is_premium_recipe", false);
        this.showNewBadge = showNewBadge;
        this.hideLocked = hideLocked;
    }

    public void bindEntity(EntityViewHolder holder, final int position) {

        // position is captured at bind time; if items move without a rebind, the listener receives
        // the old position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });

        if (position < entities.size()) {

            String catId = ((CategoryItem2) entities.get(position)).getCategoryId();
            String path = AppConstants.baseUrl + "category/" + catId;
            ((NavDrawerActivity) context).loadCategoryImage(context, holder.image, catId, path, false);
            System.out.println(path);
            System.out.println(catId);

            viewMode.equalsIgnoreCase("route_view");

            holder.name.setText(AppUtils.toTitleCase(((CategoryItem2) entities.get(position)).getName()));

            // premiumLoaded is set true in the constructor, so the first operand is false and the
            // lock icon is hidden on every row. Otherwise the icon would show for a row that is
            // unlocked and not hidden, when the premium flag for map_view or food_view is off.
            if ((!premiumLoaded &&
                    !((CategoryItem2) entities.get(position)).isLocked() &&
                    !hideLocked) &&
                    (viewMode.equalsIgnoreCase("map_view") ? !isPremiumPlace
                            : (!viewMode.equalsIgnoreCase("food_view") || !isPremiumRecipe))) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            // The badge reuses the count view. It shows only when the constructor enabled badges
            // and the item is flagged new.
            if (showNewBadge && ((CategoryItem2) entities.get(position)).isNew()) {
                holder.count.setText("New");
                holder.count.setVisibility(View.VISIBLE);
            } else {
                holder.count.setVisibility(View.GONE);
            }

        }
        ViewGroup.LayoutParams layoutParams = holder.card.getLayoutParams();
        // Changes the card's existing LayoutParams in place to 1.25 times the given height, so 200
        // becomes 250. The cast drops any fraction.
        layoutParams.height = (int)(cardHeight * 1.25);
    }

    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view = inflater.inflate(R.layout.entity_card_item_new, parent, false);
        EntityViewHolder viewHolder = new EntityViewHolder(view);
        return viewHolder;
    }

    /**
     * Rebinds only this row. The section index is left as is because names do not change.
     */
    public void clearNew(int position) {
        ((CategoryItem2) entities.get(position)).setNew(false);
        notifyItemChanged(position);
    }

    public interface ItemClickListener {
        public void onItemClick(android.view.View v, int position);
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView count;
        public CardView card;
        public ImageView image;
        public ImageView imageLayer;
        public ImageView lockIcon;

        public EntityViewHolder(android.view.View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.entity_name);
            count = (TextView) view.findViewById(R.id.entity_count);
            card = (CardView) view.findViewById(R.id.cardLayout);
            // Measuring with 0, 0 uses an unspecified spec, which gives the card its wrap-content
            // size before it is attached.
            card.measure(0, 0);
            lockIcon = (ImageView) view.findViewById(R.id.lockItem);
            image = (ImageView) view.findViewById(R.id.entity_image);
            imageLayer = (ImageView) view.findViewById(R.id.entity_image_layer);
        }
    }

    /**
     * Builds the section index from the upper-cased first letter of each
     * entity name, mapping every letter to its first position.
     */
    void buildSections(ArrayList<CategoryItem2> countryModel) {
        sectionMap = new LinkedHashMap();
        //LinkedHashMap used so that I can keep the order of insertion.

        for (int i = 0; i < countryModel.size(); i++) {
            CategoryItem2 model = countryModel.get(i);
            // Takes the name's first character, upper-cased in the US locale; an empty name throws
            // StringIndexOutOfBoundsException. For example, Almaty, apple, Baku give A at 0 and B
            // at 2, because apple maps to the existing A.
            String section = model.getName().substring(0, 1).toUpperCase(Locale.US);
            if (!sectionMap.containsKey(section)) {
                sectionMap.put(section, i);
            }
        }
        Set set = sectionMap.keySet();
        ArrayList<String> sectionList = new ArrayList<>(set);

        Log.d("sectionList", sectionList.toString());

        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);

    }

    @Override
    public int getItemCount() {
        if (entities != null) {
            return entities.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the position of the String which is found in that section
     *
     * @param section is the section in which the string is located in
     * @return the position of that String
     */
    @Override
    public int getPositionForSection(int section) {
        // A section number past the end falls back to position 0.
        if (section < sectionMap.size()) {
            return (Integer) sectionMap.get(sectionTitles[section]);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end are clamped to the last item. An empty list skips the lookup and
        // returns section 0.
        if (position >= entities.size()) {
            position = entities.size() - 1;
        }
        if (entities.size() > 0) {
            // The character is not upper-cased here, but equalsIgnoreCase still matches it against
            // the upper-cased titles; for example, "apple" gives "a" and matches section "A".
            String zero = ((CategoryItem2) entities.get(position)).getName().substring(0, 1);
            for (int i = 0; i < sectionTitles.length; i++) {
                if (sectionTitles[i].equalsIgnoreCase(zero)) {
                    return i;
                }
            }

        }

        return 0;
    }

    /**
     * Required for sectionIndexer
     *
     * @return Object[] containing the headers of the recyclerview.
     */
    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindEntity((EntityViewHolder) holder, i);
    }

}

/*
 * Shows category items as fixed-height cards in a RecyclerView and lets a fast scroller jump
 * between first-letter sections. The constructor works out one card height from the caller's
 * height, a screen width saved in shared preferences and the card-view setting. It also builds the
 * section index from the item names once. Binding fills each recycled holder with a title-cased
 * name and an image, taken from a bundled icon or loaded by url through the hosting
 * NavDrawerActivity. An optional flag briefly reveals the item's other name. Every item access
 * casts to CategoryItem, so the list must hold only those.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.russia.R;

import config.AppConfig;
import app.data.AppConstants;
import app.data.AppUtils;
import app.model.CategoryItem;
import app.util.DrawableUtil;
import adapter.ListViews;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class EntityCardAdapter extends RecyclerView.Adapter implements SectionIndexer {
    /**
     * Layout kinds compared against layoutType: typeTwo selects the city card layout, and typeOne
     * and typeThree get a per-item background colour and may use bundled icons.
     */
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final ArrayList items;
    private Context context;
    private LayoutInflater inflater;
    private ListViews.OnItemClickListener clickListener;
    private int cardHeight;
    private boolean showInfoButton;
    private int layoutType;
    /**
     * sectionTitles holds the keys of sectionMap in insertion order, and getSections hands this
     * same array to the scroller.
     */
    private String[] sectionTitles;
    /**
     * Maps each upper-case first letter to the index of the first item whose name starts with it.
     */
    private LinkedHashMap sectionMap;

    public EntityCardAdapter(Context context, ArrayList items,
                             ListViews.OnItemClickListener clickListener, int cardHeightOutside,
                             Boolean showButton,
                             int configuration) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        // A missing screenWidth reads as 0, which skips the wide-screen adjustment below.
        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        int screenWidth = prefs.getInt("screenWidth", 0);
        // From 600 up, heights below 180 grow by 50 (150 becomes 200) and heights above 290 shrink
        // by 105 (300 becomes 195). Heights from 180 to 290 stay as given.
        if (screenWidth >= 600) {
            // Adjust the card height on wide screens
            if (cardHeightOutside < 180) {
                cardHeightOutside += 50;
            } else if (cardHeightOutside > 290) {
                cardHeightOutside -= 105;
            }
        }
        // Runs before layoutType is assigned, which works because the section index depends only
        // on the item names.
        buildSectionMap(items);
        this.showInfoButton = showButton;
        this.layoutType = configuration;
        // Card-view layouts get taller cards, applied after the wide-screen step and truncated by
        // the int cast: 200 becomes 250 for typeTwo and 260 for any other type.
        if (AppConfig.useCardView) {
            if (layoutType == typeTwo) {
                cardHeightOutside = (int) (cardHeightOutside * 1.25);
            } else {
                cardHeightOutside = (int) (cardHeightOutside * 1.3);
            }
        }
        cardHeight = cardHeightOutside;
    }

    /**
     * Only types one and three without card view use bundled drawables, keyed by the exact file
     * name. Any other name or layout, or a drawable missing from resources, goes to the activity's
     * url loader with the category url. The context must be a NavDrawerActivity, or the cast
     * throws ClassCastException. A null file name throws from the switch, and bindEntity's catch
     * absorbs that.
     */
    private void loadCategoryImage(ImageView imageView, String fileName) {
        String url = AppConstants.imageBaseUrl + "category/" + fileName;
        if (((layoutType == typeOne) || (layoutType == typeThree)) && !AppConfig.useCardView) {
            try {
                boolean matched = true;
                switch (fileName) {
                    case "what's news.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_news));
                        break;
                    case "historical events.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_historical_events));
                        break;
                    case "celebrities cells.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_celebrities_cells));
                        break;
                    case "obituaries.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_obituaries));
                        break;
                    case "book.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_books));
                        break;
                    case "facts.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_facts));
                        break;
                    case "sports.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_sports));
                        break;
                    case "entertainment.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_entertainment));
                        break;
                    case "lingo sense.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_lingosense));
                        break;
                    case "food entertainment.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_food_entertainment));
                        break;
                    case "cities.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_places_black));
                        break;
                    case "geo & socio outlook.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_outlook));
                        break;
                    case "spiritual sanctuaries.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_spiritual_sanctuaries));
                        break;
                    case "routes.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_routes));
                        break;
                    case "art & history aficionados.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_art_history_aficionados));
                        break;
                    case "carnivals & festivals.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_carnivals_festivals));
                        break;
                    case "transportation hubs.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_transportation_hubs));
                        break;
                    case "cuisine.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_cuisine));
                        break;
                    case "nature nomads.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_nature_nomads));
                        break;
                    case "wildlife wanderings.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_wildlife_wanderings));
                        break;
                    case "educational excellence.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_educational_excellence));
                        break;
                    case "inventions & discoveries.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_inventions_discoveries));
                        break;
                    case "flora.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_flora));
                        break;
                    case "fauna.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_fauna));
                        break;
                    case "business boulevards.png":
                        imageView.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_business_boulevards));
                        break;
                    default:
                        matched = false;
                        break;
                }
                // A matched name returns here, and an unmatched name falls through to loading
                // the image by url.
                if (matched) {
                    return;
                }
            } catch (Resources.NotFoundException e) {
                // A missing bundled icon falls back to loading the image by url
                e.printStackTrace();
            }
        }
        ((NavDrawerActivity) context).loadCategoryImage(context, imageView, fileName, url, false);
        imageView.setEnabled(true);
    }


    /**
     * The click listener reports the position captured at bind time, so it stays correct only
     * while the adapter rebinds rows after items move.
     */
    public void bindEntity(final EntityViewHolder entityViewHolder, final int position) {

        entityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view, position);
            }
        });

        // Only types one and three colour the row with the item's own background colour.
        if (layoutType == typeOne || layoutType == typeThree) {
            entityViewHolder.mainLayout.setBackgroundColor(((CategoryItem) items.get(position)).getBackgroundColor());
        }


        // The holder sets only one of cardView and cardLayout, matching AppConfig.useCardView, so
        // the height goes to whichever one exists.
        if (AppConfig.useCardView) {
            entityViewHolder.cardView.getLayoutParams().height = cardHeight;
        } else {
            entityViewHolder.cardLayout.getLayoutParams().height = cardHeight;
        }


        // Guards against a position past the end. The click listener and height above are still
        // applied in that case.
        if (position < items.size()) {

            entityViewHolder.nameView.setText(AppUtils.toTitleCase(((CategoryItem) items.get(position)).getName()));

            if (showInfoButton) {
                entityViewHolder.flagView.setVisibility(View.VISIBLE);
                try {
                    loadCategoryImage(entityViewHolder.flagView, ((CategoryItem) items.get(position)).getFlagImage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A tap shows the other name and posts a hide after 1500 ms on a Handler for the
                // binding thread's looper. Each tap posts its own hide, so a hide from an earlier
                // tap can clear the text sooner than 1500 ms after a later tap.
                entityViewHolder.flagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        entityViewHolder.otherNameView.setVisibility(View.VISIBLE);
                        entityViewHolder.otherNameView.setText(((CategoryItem) items.get(position)).getOtherName());
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                entityViewHolder.otherNameView.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                });
            } else {
                // Hidden explicitly because a recycled holder may still show them from an earlier
                // bind.
                entityViewHolder.flagView.setVisibility(View.GONE);
                entityViewHolder.otherNameView.setVisibility(View.GONE);
            }

            // An image loading error is printed and does not stop the rest of the bind.
            try {
                loadCategoryImage(entityViewHolder.entityImage, ((CategoryItem) items.get(position)).getImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. The adapter-wide layoutType picks the layout: the city card for
        // typeTwo and the category card for every other value.
        if (this.layoutType == typeTwo) {
            return new EntityViewHolder(inflater.inflate(R.layout.entity_card_item_home_city, parent, false));
        } else {
            return new EntityViewHolder(inflater.inflate(R.layout.entity_card_item_home_cat, parent, false));
        }

    }

    /**
     * Keeps the first index for each upper-case initial, using the US locale. LinkedHashMap
     * preserves first-seen order, so titles follow list order, not alphabetical order. For names
     * apple, Avocado, banana the map is {A=0, B=2} and the titles are [A, B].
     */
    void buildSectionMap(ArrayList items) {
        sectionMap = new LinkedHashMap();
        for (int i = 0; i < items.size(); i++) {
            String name = ((CategoryItem) items.get(i)).getName();
            // Null names are skipped. An empty name makes substring throw, which is caught, so
            // that item adds no section.
            if (name != null) {
                try {
                    String section = name.substring(0, 1).toUpperCase(Locale.US);
                    if (!sectionMap.containsKey(section)) {
                        sectionMap.put(section, i);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        }
        Set<String> keys = sectionMap.keySet();
        ArrayList<String> sectionList = new ArrayList<>(keys);
        Log.d("sectionList", sectionList.toString());
        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections at or beyond the count return 0, and a negative section would throw. With
        // titles [A, B], section 1 gives 2 and section 5 gives 0.
        return section < sectionMap.size() ? (Integer) sectionMap.get(sectionTitles[section]) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end are clamped to the last item. An empty list or a null or empty
        // name returns section 0.
        if (position >= items.size()) {
            position = items.size() - 1;
        }
        if (items.size() > 0) {
            String name = ((CategoryItem) items.get(position)).getName();
            if (name == null || name.isEmpty()) {
                return 0;
            }
            // The raw first letter is matched case-insensitively against the upper-case titles, so
            // Avocado at position 1 maps to A, section 0. A letter absent from the titles also
            // yields 0.
            String section = name.substring(0, 1);
            for (int i = 0; i < sectionTitles.length; i++) {
                if (sectionTitles[i].equalsIgnoreCase(section)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEntity((EntityViewHolder) holder, position);
    }


    /**
     * Looks up the views once per inflation. The same cardLayout id is read as a CardView or a
     * RelativeLayout depending on AppConfig.useCardView. Each layout must use the matching view
     * type, and only one of the two fields is non-null.
     */
    public class EntityViewHolder extends RecyclerView.ViewHolder {

        public ImageView entityImage;
        public RelativeLayout cardLayout;
        public CardView cardView;
        public LinearLayout mainLayout;
        public ImageView flagView;
        public TextView nameView;
        public TextView otherNameView;

        public EntityViewHolder(View v) {
            super(v);
            this.nameView = (TextView) v.findViewById(R.id.entity_name);
            this.otherNameView = (TextView) v.findViewById(R.id.other_name);
            this.mainLayout = v.findViewById(R.id.llMainItem);
            ViewGroup cardGroup;
            if (AppConfig.useCardView) {
                this.cardView = v.findViewById(R.id.cardLayout);
                cardGroup = this.cardView;
            } else {
                this.cardLayout = v.findViewById(R.id.cardLayout);
                cardGroup = this.cardLayout;
            }
            // measure(0, 0) passes UNSPECIFIED specs, so the card measures at its content size;
            // the result is not read here.
            cardGroup.measure(0, 0);
            this.entityImage = (ImageView) v.findViewById(R.id.entity_image);
            this.flagView = (ImageView) v.findViewById(R.id.countryFlag);
        }

    }
}

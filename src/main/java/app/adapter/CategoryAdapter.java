/*
 * Feeds a RecyclerView grid of category cards and also serves as its SectionIndexer for fast
 * scrolling. The constructor loads the categories for the chosen language from DataManager,
 * appends a trailing "contribute" entry, and builds letter sections from the separate imageNames
 * list. That list also supplies each card's image file and section letter. onCreateViewHolder
 * inflates a card whose title font depends on the language, and onBindViewHolder hands off to
 * bindItem, which picks each row's image and title and sets the card height. The section methods
 * read sectionIndex and sectionTitles, which are built once in the constructor.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import app.data.DataManager;
import model.CategoryItem2;
import app.model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class CategoryAdapter extends RecyclerView.Adapter implements SectionIndexer {
    ArrayList translations = new ArrayList<>();
    /**
     * Entries cast to CategoryItem for image files and section letters, read at the same positions
     * as items.
     */
    private final ArrayList imageNames;
    /**
     * Categories for the language plus the appended contribute entry; its size is the item count.
     */
    private ArrayList items;
    private ItemAdapter.OnItemClickListener clickListener;
    private Context context;
    private LayoutInflater inflater;
    private String language;
    private int cardHeight = 0, gridSpan;
    private String[] sectionTitles;
    /**
     * Maps each upper-cased first letter to the first index in imageNames whose name starts with
     * it; insertion order fixes the section order.
     */
    private LinkedHashMap sectionIndex;
    private ArrayList messageKeys = new ArrayList<>();
    private HashMap messages = new HashMap<>();


    public CategoryAdapter(ArrayList imageNames, String language, Context context, ItemAdapter.OnItemClickListener clickListener, int cardHeight, int gridSpan) {
        // Only the contribute label's message is requested; bindItem falls back to "Add" when it
        // is missing.
        messageKeys.add("msg_contribute_lang");
        messages = new DataManager(true).getMessages(messageKeys);

        translations = DataManager.getInstance().getTranslations(language);

        this.imageNames = imageNames;
        this.language = language;
        this.items = DataManager.getInstance().getCategories(language);

        // Appending puts the contribute card after every category, and bindItem recognises it by
        // the name "contribute".
        this.items.add(new CategoryItem2("contribute", "contribution.png"));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.cardHeight = cardHeight;
        this.gridSpan = gridSpan;

        // Sections come from imageNames rather than items, so the contribute entry gets no section
        // of its own.
        buildSections(imageNames);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.entity_card_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindItem(final CategoryViewHolder holder, final int position) {

        // The listener reports the position captured at bind time, not the holder's current
        // adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position);
            }
        });

        if (position < items.size()) {
            String img = this.imageNames.get(position) + ".png";

            if (((CategoryItem2) this.items.get(position)).getName().equalsIgnoreCase("contribute")) {
                ((NavDrawerActivity) context).loadCategoryImage(context, holder.imageView, img, AppConstants.imageBasePath + "/category/contribution.png", false);
                // The ic_contribution drawable and extra bottom padding are set directly for the
                // contribute card.
                holder.imageView.setImageResource(R.drawable.ic_contribution);
                holder.imageView.setPadding(22, 0, 22, 45);
                // Uses "Add" when the message key is absent or maps to null, and the fetched text
                // otherwise.
                if (!messages.containsValue(messages.get("msg_contribute_lang")) || messages.get("msg_contribute_lang") == null) {
                    holder.titleView.setText("Add");
                } else {
                    holder.titleView.setText((CharSequence) messages.get("msg_contribute_lang"));

                }
            } else {
                ((NavDrawerActivity) context).loadCategoryImage(context, holder.imageView, img, AppConstants.imageBasePath + "/category/" + ((CategoryItem) this.imageNames.get(position)).getImage(), false);
                // capitalizeFirst may throw; any exception falls back to the raw name, so the
                // title is still set.
                try {
                    holder.titleView.setText(AppUtils.capitalizeFirst(((CategoryItem2) this.items.get(position)).getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.titleView.setText(((CategoryItem2) this.items.get(position)).getName());
                }
            }
        }
        // The card height is 1.2 times cardHeight, truncated to an int: 250 gives 300 and 101
        // gives 121.
        holder.cardView.getLayoutParams().height = (int) (((double) this.cardHeight) * 1.2d);
    }

    /**
     * Caches the title, image and card views; as an inner class it reads the adapter's language
     * and context to choose a font.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public CardView cardView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.entity_name);
            cardView = (CardView) itemView.findViewById(R.id.cardLayout);
            // A spec of 0 means UNSPECIFIED mode with size 0, so the card measures at its wanted
            // size.
            cardView.measure(0,0);
            this.imageView = (ImageView) itemView.findViewById(R.id.entity_image);
            Typeface mtypeface = null;
            // Punjabi gets bulara_5.ttf and Gujarati, Telugu, Malayalam and Tamil get shruti.ttf,
            // matched case-insensitively. Other languages keep the layout's typeface. The font is
            // loaded from assets once per holder created.
            if (language.equalsIgnoreCase("punjabi")) {
                mtypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
                titleView.setTypeface(mtypeface);
            } else if(language.equalsIgnoreCase("gujarati")||language.equalsIgnoreCase("telugu") ||language.equalsIgnoreCase("malayalam") ||language.equalsIgnoreCase("tamil")){
                mtypeface = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
                titleView.setTypeface(mtypeface);
            }
        }
    }

    /**
     * Scans names in order and keeps the first index for each letter. For example, "apple",
     * "Bear", "avocado" give A to 0 and B to 1, with titles [A, B]. Each name must be non-empty,
     * or substring throws.
     */
    void buildSections(ArrayList items) {
        sectionIndex = new LinkedHashMap<String, Integer>();

        for (int i = 0; i < items.size(); i++) {
            String name = ((CategoryItem) items.get(i)).getName();
            String ch = name.substring(0, 1);
            // Locale.US keeps the upper-casing independent of the device locale.
            ch = ch.toUpperCase(Locale.US);

            if (!sectionIndex.containsKey(ch)) {
                sectionIndex.put(ch, i);
            }
        }

        Set sectionLetters = sectionIndex.keySet();
        ArrayList sectionList = new ArrayList(sectionLetters);
        Log.d("sectionList", sectionList.toString());

        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // A section index past the end maps to position 0.
        Integer pos = 0;

        // get the position of the first entry of the selected alphabet
        if (section < sectionIndex.size()) {
            pos = (Integer) sectionIndex.get(sectionTitles[section]);
        }

        return pos;
    }

    @Override
    public int getSectionForPosition(int pos) {
        int sectionPos = 0;

        // for a given position check to which section it belongs
        if (pos >= items.size()) {
            // Positions past the end are clamped to the last item.
            pos = items.size() - 1;
        }

        if (items.size() > 0) {
            // The letter is compared case-insensitively because the titles were upper-cased. For
            // example, "bear" matches "B" at index 1; no match leaves section 0.
            String ch = ((CategoryItem) imageNames.get(pos)).getName().substring(0, 1);

            for (int i = 0; i < sectionTitles.length; i++) {
                if (sectionTitles[i].equalsIgnoreCase(ch)) {
                    sectionPos = i;
                    break;
                }
            }
        }

        return sectionPos;
    }

    @Override
    public Object[] getSections() {
        // Returns the same array on every call, built once in the constructor.
        return sectionTitles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder instances.
        bindItem((CategoryViewHolder)holder, position);
    }

}

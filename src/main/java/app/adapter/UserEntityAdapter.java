/*
 * Shows FavouriteItem reviews as cards with a rating, title, description, time and an image
 * fetched from the server by file name. A tap on a card goes to the hosting UserActivity as
 * onReviewClicked with the bound position. The image load goes through NavDrawerActivity, so the
 * context must cast to both types for binding and clicks to work.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.activity.UserActivity;
import com.seltavik.cg.russia.R;

import app.data.AppConstants;
import app.data.AppUtils;
import model.FavouriteItem;

import java.util.ArrayList;

public class UserEntityAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller; each element is cast to FavouriteItem during binding.
     */
    private final ArrayList items;
    private LayoutInflater inflater;
    private SectionedEntityAdapter.ItemClickListener listener;
    private Context context;
    private SharedPreferences prefs;

    public UserEntityAdapter(Context context, ArrayList items, SectionedEntityAdapter.ItemClickListener listener) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        prefs = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
    }

    public void bindItem(UserEntityViewHolder holder, final int position) {

        // The listener is set on the card, not on itemView. context must be a UserActivity, or the
        // cast throws when the card is tapped.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ((UserActivity)context).onReviewClicked(position);
            }
        });

        // The same background is set on every bind, so recycled cards never keep another colour.
        holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.lightGrey_grey));
        // The rating is stored as a string and parsed here. A non-numeric value throws
        // NumberFormatException and a null throws NullPointerException, which stops the bind.
        holder.rating.setRating(Float.parseFloat(((FavouriteItem)items.get(position)).getRating()));
        holder.name.setText(AppUtils.toTitleCase(((FavouriteItem)items.get(position)).getTitle()));
        // Doubled single quotes are collapsed into one, so it''s becomes it's; the pattern has no
        // regex metacharacters and matches literally.
        holder.description.setText(((FavouriteItem)items.get(position)).getDescription()
        .replaceAll("''","'"));
        holder.time.setText(((FavouriteItem)items.get(position)).getTime());

        String fileName =((FavouriteItem)items.get(position)).getImageName();
        // The URL joins the base URL, a path part from string resources and the file name. The
        // file name is also passed where the other adapters pass a category id.
        String path = AppConstants.baseUrl + context.getResources().getString(R.string.imageSaveLocationPart) + fileName;
        ((NavDrawerActivity) context).loadCategoryImage(context, holder.image, fileName, path, false);
    }

    @Override
    public UserEntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.user_entity_item, parent, false);
        UserEntityViewHolder viewHolder = new UserEntityViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((UserEntityViewHolder) holder, i);
    }

    public class UserEntityViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        TextView time;
        RatingBar rating;
        ImageView image;
        LinearLayout details;
        CardView card;

        public UserEntityViewHolder(android.view.View view) {
            super(view);

            name = (TextView)view.findViewById(R.id.entity_name);
            description = (TextView)view.findViewById(R.id.entity_description);
            time = (TextView)view.findViewById(R.id.entity_time);
            rating = (RatingBar)view.findViewById(R.id.rateBar);
            image = (ImageView)view.findViewById(R.id.entity_image);
            details = (LinearLayout)view.findViewById(R.id.ll_entity_details);
            card = (CardView)view.findViewById(R.id.card_view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

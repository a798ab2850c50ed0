/*
 * Shows a list of Review objects in a RecyclerView, each row with a user name, time, star rating,
 * description and round user photo. When a ReviewHolder is created, it finds the row's views and
 * sets their text colour for the current night-mode setting. bindReview then fills those views
 * from the review at the position and starts a Picasso load whose bitmap is cropped by
 * makeCircular. Each holder keeps its own Picasso Target, so a rebind can cancel the load still
 * running for the row's previous review.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Review;
import com.seltavik.cg.russia.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Adapter to display recycler view.
 */
public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewHolder> {

    /**
     * Raw list: entries are cast to Review on every bind.
     */
    private final ArrayList reviews;
    private LayoutInflater inflater;
    private Context context;
    private Activity context1;

    public ReviewsAdapter(Context context, ArrayList reviews1, Activity context1) {
        this.reviews = reviews1;
        this.context = context;
        this.context1 = context1;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Draws the bitmap into a new square ARGB_8888 bitmap clipped to a circle, with side, centre
     * and radius all taken from the source width. For a 100-pixel-wide bitmap the output is
     * 100x100, the circle is centred at (49.5, 49.5) with radius 50, and the whole source
     * rectangle is scaled into that square.
     */
    public Bitmap makeCircular(Bitmap bitmap) {

        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Path path = new android.graphics.Path();

        path.addCircle(((float) bitmap.getWidth() - 1) / 2,
                ((float) bitmap.getWidth() - 1) / 2,
                (Math.min(((float) bitmap.getWidth()),
                        ((float) bitmap.getWidth())) / 2),
                android.graphics.Path.Direction.CCW);

        // The clip must be in place before drawBitmap, so that only pixels inside the circle are
        // painted and the rest of the new bitmap stays transparent.
        canvas.clipPath(path);
        Bitmap sourceBitmap = bitmap;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, bitmap.getWidth(),
                        bitmap.getWidth()), null);

        return outputBitmap;
    }

    /**
     * Widgets can be declared here and binded to the holder to avoid unnecessary creation of objects.
     */
    public class ReviewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView timeView;
        TextView descriptionView;
        RatingBar ratingBar;
        ImageView photoView;
        Target photoTarget;

        public ReviewHolder(final View itemView) {

            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.user_name);
            timeView = (TextView) itemView.findViewById(R.id.review_time);
            descriptionView = (TextView) itemView.findViewById(R.id.review_description);
            ratingBar = (RatingBar) itemView.findViewById(R.id.review_rateBar);
            photoView = (ImageView) itemView.findViewById(R.id.user_image);

    // Colours follow the app-wide default night mode as read when the holder is created. With any
    // other mode, such as following the system, the colours from the layout are kept.
    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {

        nameView.setTextColor(context.getResources().getColor(R.color.white));
        timeView.setTextColor(context.getResources().getColor(R.color.white));
        descriptionView.setTextColor(context.getResources().getColor(R.color.white));

    } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {

        nameView.setTextColor(context.getResources().getColor(R.color.black));
        timeView.setTextColor(context.getResources().getColor(R.color.black));
        descriptionView.setTextColor(context.getResources().getColor(R.color.black));

    }

        }
    }

    /**
     * Returns a view holder for the recycler view.
     */
    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.users_entity_reviews, parent, false);
        ReviewHolder holder = new ReviewHolder(view);
        return holder;
    }

    /**
     * Binds the individual review from array list to holder.
     */
    public void bindReview(final ReviewHolder holder, final int position) {

        // A null or empty user name is shown as Guest.
        String rev = ((Review) reviews.get(position)).getUserName();
        if (rev == null || rev.isEmpty()) {
            rev = "Guest";
        }
        holder.nameView.setText(rev);
        // The rating is stored as text, and Float.parseFloat throws on a non-numeric value and on
        // null.
        holder.ratingBar.setRating(Float.parseFloat(((Review) reviews.get(position)).getRating()));
        holder.timeView.setText(((Review) reviews.get(position)).getReviewTime());
        // Guest rows hide the description: an empty one stays empty, and anything else, including
        // null, shows an ellipsis. Any name equal to Guest, ignoring case, takes this path too.
        if (rev.equalsIgnoreCase("Guest")) {

            if("".equals(((Review) reviews.get(position)).getDescription())) {

                holder.descriptionView.setText("");

            } else {

                holder.descriptionView.setText("...");
            }

        } else {

            holder.descriptionView.setText(((Review) reviews.get(position)).getDescription());
        }

        // Cancelling the previous request keeps a late image of an earlier review from landing in
        // this reused row.
        if (holder.photoTarget != null) {
            Picasso.get().cancelRequest(holder.photoTarget);
        }
        // The Target is stored in the holder so it can be cancelled later. The field also keeps
        // the Target reachable while Picasso, which references targets weakly, is loading.
        holder.photoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                holder.photoView.setImageBitmap(makeCircular(bitmap));

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On failure, as while loading, the view shows the default picture and is
                // disabled.
                holder.photoView.setImageResource(R.drawable.user_default);
                holder.photoView.setEnabled(false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                holder.photoView.setImageResource(R.drawable.user_default);
                holder.photoView.setEnabled(false);
            }

        };
        Picasso.get().load(((Review) reviews.get(position)).getUserImageUrl()).into(holder.photoTarget);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        bindReview(holder, position);
    }
}

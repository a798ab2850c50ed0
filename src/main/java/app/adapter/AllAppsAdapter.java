/*
 * Feeds a RecyclerView grid of promoted apps, one card per AppInfo in the list it is given.
 * onBindViewHolder hands each card to bindCard, which does three things. It sets a click handler
 * that opens the app's store listing. It loads the icon through Picasso, from a local file under
 * AppConstants.basePath + "category/" when one exists and otherwise from the item's image URL. It
 * sizes the card from baseSize. The list and context are kept as given and are read again on every
 * bind and click.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConstants;
import app.data.AppUtils;
import app.model.AppInfo;
import com.seltavik.cg.russia.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.AllAppsViewHolder> {

    /**
     * Raw list whose elements are cast to AppInfo on each read. It is read by position both when
     * binding and when a card is clicked.
     */
    private final ArrayList apps;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Reference size for card dimensions: each card is 1.5 times baseSize tall and 0.95 times
     * baseSize wide, so 200 gives a card 300 tall and 190 wide.
     */
    private int baseSize;

    public AllAppsAdapter(ArrayList apps, Context context, int baseSize) {
        this.apps = apps;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.baseSize = baseSize;
    }

    /**
     * Returns the text after the last slash. With no slash, lastIndexOf gives -1, so the whole
     * string comes back; "a/b/icon.png" gives "icon.png".
     */
    private String fileName(String imageURL) {
        return imageURL.substring(imageURL.lastIndexOf("/") + 1);
    }

    private void loadImage(final ImageView imageView, final int position) {
        File mFile;
        String fileName = fileName(((AppInfo) apps.get(position)).getImageUrl());
        mFile = new File(AppConstants.basePath + "category/" + fileName);

        RequestCreator requestCreator;
        // A local copy named after the URL's last segment is used first; otherwise Picasso fetches
        // the URL itself.
        if (mFile.exists()) {
            requestCreator = Picasso.get().load(mFile);
        } else {
            requestCreator = Picasso.get().load(((AppInfo) apps.get(position)).getImageUrl());
        }

        // The same default logo shows while loading and stays if the load fails.
        requestCreator.error(R.drawable.ic_default_image_logo)
                .placeholder(R.drawable.ic_default_image_logo).into(imageView);
    }

    public void bindCard(AllAppsViewHolder itemViewHolder, final int position) {

        // create onclick listener for the view
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                // The package id is looked up from the list when the click happens, using the
                // position captured when the card was bound.
                intent2.setData(Uri.parse("market://details?id=" + ((AppInfo) apps.get(position)).getPackageId()));
                AppUtils.getInstance(context).logSelectItem("Cross Promotion-All Apps App Selected",
                        ((AppInfo)apps.get(position)).getName());
                try {
                    // If no app handles market links, the exception is printed and the click has
                    // no further effect.
                    context.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


        // The image and name are set only when position is inside the list; the click handler and
        // sizing below run either way.
        if (position < apps.size()) {
            try {
                loadImage(itemViewHolder.imageView, position);
            } catch (Exception e) {
                e.printStackTrace();
                loadImage(itemViewHolder.imageView, position);
            }
            itemViewHolder.nameView.setText(((AppInfo) apps.get(position)).getName());
        }

        // Changes the existing layout params in place rather than setting new ones.
        itemViewHolder.cardView.getLayoutParams().height = (int) (baseSize * 1.5);
        itemViewHolder.cardView.getLayoutParams().width = (int) (baseSize * .95);

    }


    @Override
    public AllAppsAdapter.AllAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AllAppsViewHolder(
                inflater.inflate(R.layout.crousal_all_apps_card_item, parent, false));
    }

    @Override
    public int getItemCount() {

        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onBindViewHolder(final AllAppsAdapter.AllAppsViewHolder viewHolder, int i) {
        bindCard(viewHolder, i);
    }


    public class AllAppsViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView imageView;
        public View cardView;

        public AllAppsViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.crousalEntity_name);
            cardView = (View) itemView.findViewById(R.id.crousalLayout);
            // Measures the card with both size specs 0, which is MeasureSpec.UNSPECIFIED with no
            // size limit.
            cardView.measure(0, 0);
            imageView = (ImageView) itemView.findViewById(R.id.crousalEntity_image);

        }

    }

}

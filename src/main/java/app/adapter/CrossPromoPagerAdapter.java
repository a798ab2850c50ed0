/*
 * Builds ViewPager pages that feature promoted apps. Each page shows the app name, a scrollable
 * description, a 200 by 200 center-cropped icon and an install button that opens the store
 * listing. instantiateItem inflates each page, tags it with its position and adds it to the pager;
 * the container is remembered when page 0 is built. updateSelection later finds attached pages by
 * that tag and switches their look. There are two looks: full opacity with the upper and lower
 * views hidden, or 0.6 opacity with them shown. Page 0 starts in the first look and every other
 * page in the second.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.AppConstants;
import app.data.AppUtils;
import app.model.AppInfo;
import com.seltavik.cg.russia.R;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class CrossPromoPagerAdapter extends PagerAdapter {

    private ArrayList items;
    private Context context;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    /**
     * Pager captured when page 0 is instantiated. pageView searches its children, so this must be
     * set before updateSelection, deselectPage or selectPage is called.
     */
    private ViewGroup container;

    public CrossPromoPagerAdapter(Context context, ArrayList items) {
        this.context = context;
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        this.prefs = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
        this.items = items;
    }

    private String fileName(String imageURL) {
        return imageURL.substring(imageURL.lastIndexOf("/") + 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            ((ViewPager) container).removeView((ViewGroup) object);
        } catch (Exception ex) {
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Set only from the call for position 0, so the field holds the pager that built the first
        // page.
        if (position == 0) {
            this.container = container;
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.crousal_item_new, container,
                false);


        TextView appName = (TextView) view.findViewById(R.id.label_appName);
        TextView appDesc = (TextView) view.findViewById(R.id.label_appDesc);
        TextView installAPP = (TextView) view.findViewById(R.id.installCrosspormotion);
        LinearLayout main_parent1_layout = (LinearLayout) view.findViewById(R.id.main_parent1_layout);
        LinearLayout upperView = (LinearLayout) view.findViewById(R.id.upperView);
        LinearLayout lowerView = (LinearLayout) view.findViewById(R.id.lowerView);

        // Starting look: page 0 is the full-opacity page and every other page is dimmed with its
        // side views shown.
        if (position == 0) {
            lowerView.setVisibility(View.GONE);
            upperView.setVisibility(View.GONE);
            main_parent1_layout.setAlpha(1f);
        } else {
            lowerView.setVisibility(View.VISIBLE);
            upperView.setVisibility(View.VISIBLE);
            main_parent1_layout.setAlpha(0.6f);
        }

        final ImageView imageView = (ImageView) view
                .findViewById(R.id.image);


        appDesc.setMovementMethod(new ScrollingMovementMethod());
        appName.setMovementMethod(new ScrollingMovementMethod());
        appName.setText(((AppInfo) items.get(position)).getName());
        appDesc.setText(((AppInfo) items.get(position)).getDescription());

        String fileName = fileName(((AppInfo) items.get(position)).getImageUrl());
        File mFile = new File(AppConstants.basePath + "category/"
                + fileName);

        RequestCreator requestCreater;
        app.image.ImageLoadCallback callback;
        // A local file loads with NO_CACHE and NO_STORE, so Picasso neither reads it from nor
        // writes it to its memory cache; the network branch keeps default caching.
        if (mFile.exists()) {
            requestCreater = com.squareup.picasso.Picasso
                    .get().load(mFile).resize(200, 200).centerCrop()
                    .placeholder(R.drawable.ic_default_image_logo).memoryPolicy(
                            com.squareup.picasso.MemoryPolicy.NO_CACHE,
                            com.squareup.picasso.MemoryPolicy.NO_STORE);
            // On success the image view is enabled; on failure it is given the default logo and
            // disabled.
            callback = new app.image.ImageLoadCallback() {
                @Override
                public void onSuccess() {
                    imageView.setEnabled(true);
                }

                @Override
                public void onError(Exception arg0) {
                    imageView
                            .setImageResource(R.drawable.ic_default_image_logo);
                    imageView.setEnabled(false);

                }
            };
        } else {
            // Only spaces are escaped before the URL goes to Picasso, so "my icon.png" becomes
            // "my%20icon.png"; other characters pass through unchanged.
            String formatedURL = ((AppInfo) items.get(position)).getImageUrl().replaceAll(" ",
                    "%20");
            System.out.println("************ URL **************** CrousalAdapterImageDownloaderViaPicasso *************"
                    + formatedURL);
            requestCreater = com.squareup.picasso.Picasso
                    .get().load(formatedURL).resize(200, 200).centerCrop()
                    .placeholder(R.drawable.ic_default_image_logo);

            callback = new app.image.ImageLoadCallback() {
                @Override
                public void onSuccess() {
                    imageView.setEnabled(true);
                }

                @Override
                public void onError(Exception arg0) {
                    imageView
                            .setImageResource(R.drawable.ic_default_image_logo);
                    imageView.setEnabled(false);
                }
            };
        }

        // The callback for whichever branch ran is attached here, together with the request built
        // above.
        requestCreater.into(imageView, callback);


        installAPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("market://details?id=" + ((AppInfo) items.get(position)).getPackageId()));
                AppUtils.getInstance(context).logSelectItem("Cross Promotion-Featured Apps App Selected",
                        ((AppInfo)items.get(position)).getName());
                try {
                    context.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


        // The tag is the boxed Integer position; pageView compares against it to find this page
        // again.
        view.setTag(position);
        // The page is added to the container here and removed again in destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its inflated view, so an identity comparison matches a view to its
        // key.
        return view == ((ViewGroup) object);
    }


    /**
     * Gives the page at position the full-opacity look and dims its neighbours, or its single
     * neighbour at either end. Pages are found among the captured container's children by the
     * position tag set in instantiateItem. Pages not currently attached are skipped.
     */
    public void updateSelection(int position) {

        deselectPage(position);

        // With 5 pages, position 4 dims only page 3, position 2 dims pages 1 and 3, and position 0
        // dims page 1 only when there is more than one page.
        if (position != 0) {
            if (position == getCount() - 1) {
                selectPage(position - 1);
            } else {
                selectPage(position - 1);
                selectPage(position + 1);
            }
        } else if (getCount() > 1) {
            selectPage(position + 1);
        }

        // getItemPosition is not overridden, so the base POSITION_UNCHANGED keeps the existing
        // pages instead of rebuilding them; the look changes made above stay.
        notifyDataSetChanged();
    }

    /**
     * Gives the page at position the full-opacity look with both side views hidden, the same look
     * page 0 starts with. Returns without change if that page is not attached.
     */
    public void deselectPage(int position) {
        View view = pageView(position);
        if (view == null) {
            return;
        }

        LinearLayout upperView = (LinearLayout) view.findViewById(R.id.upperView);
        LinearLayout lowerView = (LinearLayout) view.findViewById(R.id.lowerView);
        LinearLayout main_parent1_layout = (LinearLayout) view.findViewById(R.id.main_parent1_layout);

        lowerView.setVisibility(View.GONE);
        upperView.setVisibility(View.GONE);
        main_parent1_layout.setAlpha(1f);

    }

    /**
     * Gives the page at position the dimmed look, 0.6 alpha with both side views shown. Returns
     * without change if that page is not attached.
     */
    public void selectPage(int position) {
        View view = pageView(position);
        if (view == null) {
            return;
        }

        LinearLayout upperView = (LinearLayout) view.findViewById(R.id.upperView);
        LinearLayout lowerView = (LinearLayout) view.findViewById(R.id.lowerView);
        LinearLayout main_parent1_layout = (LinearLayout) view.findViewById(R.id.main_parent1_layout);

        lowerView.setVisibility(View.VISIBLE);
        upperView.setVisibility(View.VISIBLE);
        main_parent1_layout.setAlpha(0.6f);
    }

    /**
     * Scans the container's current children and matches the Integer tag by equals. Returns null
     * when no attached child has that position, such as a page the pager has already destroyed.
     */
    private View pageView(int position) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (Integer.valueOf(position).equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }
}

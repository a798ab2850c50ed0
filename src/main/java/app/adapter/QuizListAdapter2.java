/*
 * Lists quiz entries in a BaseAdapter, each row showing an entry's name and a marker icon read
 * from the app assets under markerPath. getView chooses the marker file for each row, giving the
 * entry whose name matches selectedName a distinct current marker, and loadMarker opens and
 * decodes that asset.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.russia.R;

import model.CategoryItem2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuizListAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList items;
    private Activity activity;
    /**
     * Name of the entry to highlight; when it is null, no row uses the current marker.
     */
    private String selectedName;

    private String markerPath;


    public QuizListAdapter2(Activity activity, ArrayList items, String selectedName, String markerPath) {
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.selectedName = selectedName;

        this.markerPath = markerPath;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.quiz_list_item, parent, false);

        TextView txtName = (TextView) convertView.findViewById(R.id.label);
        ImageView txtNameImage = (ImageView) convertView.findViewById(R.id.labelImage);
        Bitmap mapIcon = null;
        try {
            // A case-insensitive name match selects currentMarker.png. Otherwise the file is the
            // marker type plus "Marker.png", so type "red" gives markerPath/redMarker.png.
            if (selectedName != null && selectedName.equalsIgnoreCase(((CategoryItem2) items.get(position)).getName())) {
                mapIcon = loadMarker(markerPath + "/currentMarker.png");
            } else {
                mapIcon = loadMarker(markerPath + "/" + ((CategoryItem2) items.get(position)).getMarkerType() + "Marker.png");
            }
            txtNameImage.setImageBitmap(mapIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtName.setText(((CategoryItem2) items.get(position)).getName());
        txtName.setSelected(true);

        return convertView;
    }

    /**
     * If the asset cannot be opened the stream stays null, and decodeStream returns null for a
     * null stream. The finally block closes the stream only when it was opened.
     */
    private Bitmap loadMarker(String imageUrl) {
        InputStream ims = null;
        AssetManager assetManager = activity.getAssets();
        try {
            ims = assetManager.open(imageUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // load image as Bitmap
        try {
            return BitmapFactory.decodeStream(ims);
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

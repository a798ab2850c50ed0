/*
 * Shows a list of images as swipeable full-screen pages, using each page's inflated view as its
 * page key. When the source equals "fromTravelogue" ignoring case, each entry is a local file path
 * that is decoded here at reduced size. Otherwise only the entry's last path segment is used, and
 * the hosting NavDrawerActivity loads it from the category folder. The pager is handed to
 * TouchImageView before each page is built.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.helper.CustomViewPager;
import com.seltavik.cg.helper.TouchImageView;
import com.seltavik.cg.russia.R;

import app.data.AppConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class FullscreenImagePagerAdapter extends PagerAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	ArrayList images;
	URL url = null;
	String source;
	CustomViewPager viewPager;

	public FullscreenImagePagerAdapter(Context context, ArrayList images,
			String source, CustomViewPager viewPager) {
		this.activity = (Activity) context;
		this.viewPager = viewPager;
		this.images = images;
		this.source = source;

	}

	@Override
	public int getCount() {
		return this.images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself as the page object, so a page matches
		// only when it is that same view.
		return view == ((RelativeLayout) object);
	}

	private Bitmap decodeSampledBitmap(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(fis, null, o);
			} finally {
				closeQuietly(fis);
			}

			// Doubles while both sides stay at or above 550 after one more halving, e.g.
			// 2400x1600: at scale 2 the next halving gives 600x400, which fails on height, so the
			// image decodes at scale 2, about 1200x800.
			int scale = 1;

			while ((o.outWidth / scale / 2 >= 550)
					&& (o.outHeight / scale / 2 >= 550))
				scale *= 2;

			// Decode with inSampleSize
			o.inSampleSize = scale;
			o.inJustDecodeBounds = false;
			o.inPurgeable=true;
			
			
			// The first stream was used up by the bounds pass, so the pixel decode opens a fresh
			// one.
			FileInputStream fis2 = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(fis2, null, o);
			} finally {
				closeQuietly(fis2);
			}

		} catch (FileNotFoundException ex) {
			// A missing file yields no bitmap
		}
		return b;
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
	

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Static field, so every TouchImageView shares the pager set most recently here.
		TouchImageView.viewPager = viewPager;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,container, false);
		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		
		
		if (source.equalsIgnoreCase("fromTravelogue")) {
			try {
				imgDisplay.setImageBitmap(decodeSampledBitmap(new File(
						(String) this.images.get(position))));
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
		} else {
			
				((NavDrawerActivity) activity).loadCategoryImage(activity,imgDisplay, getFileName((String) this.images.get(position)),
								AppConstants.BASE_PATH + "category/"+ getFileName((String) this.images.get(position)),false);
			
		}
		

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

	private String getFileName(String path) {
		// Returns the text after the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; with no slash
		// lastIndexOf gives -1, so the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}

}

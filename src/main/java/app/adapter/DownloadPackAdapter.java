/*
 * Feeds a ListView with downloadable packs held as DownloadItem objects, building each row from
 * download_pack_list_item. getView trims filler words from the pack name, shows the size in MB and
 * the description, and picks the check image from the item's downloaded and selected flags.
 * setItemSelected changes the selected flag in the shared list and asks for a redraw, so the next
 * getView pass shows the new image. The constructor also reads four premium flags from the private
 * preferences file.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.cg.russia.R;

import app.model.DownloadItem;

import java.util.ArrayList;

public class DownloadPackAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Raw list of DownloadItem. Every access casts its element, so any other element type throws
	 * ClassCastException in getView or setItemSelected.
	 */
	private ArrayList items;
	private int selected = -1;
	private LayoutInflater inflater;

	private final SharedPreferences prefs;
	private boolean isPremiumAll;
	private boolean isPremiumPlace;
	private boolean isPremiumRecipe;
	private boolean isPremiumLanguage;


	public DownloadPackAdapter(Context context, ArrayList items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.prefs = context.getSharedPreferences("myPref", context.MODE_PRIVATE);


		isPremiumAll = prefs.getBoolean("is_premium_all", false);
		isPremiumPlace = prefs.getBoolean("is_premium_place", false);
		isPremiumRecipe = prefs.getBoolean("is_premium_recipe", false);
		isPremiumLanguage = prefs.getBoolean("is_premium_language", false);
	}

	/**
	 * Mutates the item in the caller's list, then rebinds every visible row. position must lie
	 * within items, or get throws IndexOutOfBoundsException.
	 */
	public void setItemSelected(int position, boolean select) {
		((DownloadItem) items.get(position)).setSelected(select);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return 1;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {

		// Rows are recycled and only a null convertView is inflated, so every view state below
		// must be set on each pass or an earlier row's state leaks through.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.download_pack_list_item, null);

		RelativeLayout main = (RelativeLayout) convertView
				.findViewById(R.id.main_parent_layout);

		TextView titleView = (TextView) convertView
				.findViewById(R.id.title);
		TextView sizeView = (TextView) convertView
				.findViewById(R.id.size);
		TextView descriptionView = (TextView) convertView
				.findViewById(R.id.description);
		ImageView checkView = (ImageView)  convertView
				.findViewById(R.id.checkImage);

		ImageView lockIcon = (ImageView) convertView
				.findViewById(R.id.lockItem);

		// Drop the generic words from the pack name before showing it
		String[] tempTitle = ((DownloadItem) items.get(position)).getName().split("\\s");
		StringBuilder tempSb = new StringBuilder();

		// Splits on single whitespace characters and matches case-insensitively. For example, "Get
		// Offline Moscow Pack" becomes "Moscow " with a trailing space; blanked words and runs of
		// spaces leave empty tokens, which the next loop skips.
		for(int i=0; i< tempTitle.length; i++) {
			if (tempTitle[i].equalsIgnoreCase("Pack") || tempTitle[i].equalsIgnoreCase("Offline") || tempTitle[i].equalsIgnoreCase("Get")) {
				tempTitle[i] ="";
			}
		}

		for (int i = 0; i < tempTitle.length ; i++) {
			if(!tempTitle[i].isEmpty()) {
				tempSb.append(tempTitle[i]+" ");
			}
		}
		titleView.setText(tempSb.toString());

		sizeView
				.setText(((DownloadItem) items.get(position)).getSize() + " MB");
		descriptionView.setText(((DownloadItem) items.get(position)).getDescription());


		// Downloaded and unselected gives the tick. Selected gives the select icon whether
		// downloaded or not. Unselected and not downloaded gives the deselect icon, so every case
		// sets an image on the recycled view.
		if (((DownloadItem) items.get(position)).isDownloaded() == true) {
			if (((DownloadItem) items.get(position)).isSelected() == false) {
				checkView.setImageResource(R.drawable.tick);
			} else {
				checkView.setImageResource(R.drawable.ic_select_icon);
			}
		} else {
			if (((DownloadItem) items.get(position)).isSelected() == true) {
				checkView.setImageResource(R.drawable.ic_select_icon);
			}
			if (((DownloadItem) items.get(position)).isSelected() == false) {
				checkView.setImageResource(R.drawable.ic_deselect_icon);
			}
		}

		// The lock icon is hidden on every row, so the branch below always leaves the check image
		// visible.
		lockIcon.setVisibility(View.GONE);

		if(lockIcon.getVisibility()==View.VISIBLE){
			checkView.setVisibility(View.GONE);
		} else {
			checkView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}

/*
 * Lists language names in a ListView, each row pairing the title-cased name with its localized
 * name from DataManager at the same index. getView applies a script font to the localized label
 * for a few languages. The row whose name equals the selected string, ignoring case, gets a light
 * grey background and black text.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;
import app.data.DataManager;

import java.util.ArrayList;

public class QuizListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList items;
	/**
	 * Read by position alongside items, so it needs at least as many entries as items or getView
	 * throws IndexOutOfBoundsException.
	 */
	private ArrayList localizedNames;
	private String selected;

	public QuizListAdapter(Activity activity, ArrayList items, String selected) {
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.selected = selected;
		// Fetched once at construction; later changes in DataManager are not seen by this adapter.
		this.localizedNames = DataManager.getInstance().getLocalizedLanguageNames();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = null;
		// A fresh row is inflated on every call and convertView is not reused, so no styling from
		// an earlier row can carry over.
		cellView = inflater.inflate(R.layout.quiz_list_item, parent, false);
		TextView label = (TextView) cellView.findViewById(R.id.label);
		ImageView labelImage = (ImageView) cellView.findViewById(R.id.labelImage);
		TextView seperator = (TextView) cellView.findViewById(R.id.separator);
		TextView localizedLable = (TextView) cellView
				.findViewById(R.id.lable_localized);

		// Typefaces are loaded from assets on every bind. Only the localized label gets the script
		// font; the plain label keeps its default.
		if (((String) items.get(position))
				.equalsIgnoreCase("punjabi")) {
			localizedLable.setTypeface(Typeface.createFromAsset(activity.getAssets(),
					"fonts/bulara_5.ttf"));

		} else if (((String) items.get(position))
				.equalsIgnoreCase("gujarati")
				|| ((String) items.get(position))
						.equalsIgnoreCase("telugu")
				|| ((String) items.get(position))
						.equalsIgnoreCase("malayalam")
				|| ((String) items.get(position))
						.equalsIgnoreCase("tamil")) {

			localizedLable.setTypeface(Typeface.createFromAsset(activity.getAssets(),
					"fonts/shruti.ttf"));

		}

		seperator.setVisibility(View.VISIBLE);
		localizedLable.setVisibility(View.VISIBLE);

		labelImage.setVisibility(View.GONE);
		label.setText(AppUtils.toTitleCase((String) items.get(position)));
		label.setTextColor(activity.getResources().getColor(R.color.text_color_black_white));

		localizedLable.setText(AppUtils.toTitleCase((String) localizedNames
				.get(position)));

		localizedLable.setTextColor(activity.getResources().getColor(R.color.text_color_black_white));


		// Default colours are already set above, so only the selected row is overridden here. If
		// selected is null, equalsIgnoreCase returns false and no row is highlighted.
		if (((String) items.get(position))
				.equalsIgnoreCase(selected)) {
			label.setBackgroundColor(Color.LTGRAY);
			localizedLable.setBackgroundColor(Color.LTGRAY);
			seperator.setBackgroundColor(Color.LTGRAY);
			label.setTextColor(activity.getResources().getColor(R.color.black));
			localizedLable.setTextColor(activity.getResources().getColor(R.color.black));
			seperator.setTextColor(activity.getResources().getColor(R.color.black));
		} 
		label.setSelected(true);
		return cellView;
	}
}

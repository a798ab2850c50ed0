/*
 * Backs a single-choice list. Each row shows a string from items and a radio icon that is filled
 * only for the row at selectedIndex; setSelectedIndex moves the mark and refreshes the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class EmailSelectionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;

    // the current selected item in the list.
    private int selectedIndex = 0;

    public EmailSelectionAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Any int is accepted; an index outside the list leaves every row showing the unselected icon.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    public long getItemId(int arg0) {
        // Every row reports the same id, 1.
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses convertView when the list passes one and inflates only for new rows. Text and
        // icon are set on every call, so recycled rows never keep an old state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.email_selection_item, null);
        }

        TextView itemName = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView radioBtn = (ImageView) convertView.findViewById(R.id.radioBtn);

        // Items must be CharSequence values such as String, or this cast throws.
        itemName.setText((CharSequence) items.get(position));
        radioBtn.setImageResource(position == selectedIndex ? R.drawable.ic_radio_btn_selected : R.drawable.ic_radio_btn_unselected);

        return convertView;
    }

}

/*
 * Shows a vertical list of cards from three parallel lists: row i takes its title, description and
 * background color from index i of each. The item count comes from titles alone, so descriptions
 * and colors need at least as many entries.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class OutlookAdapter extends RecyclerView.Adapter<OutlookAdapter.OutlookViewHolder> {

    private ArrayList titles, descriptions;
    private ArrayList colors;

    public OutlookAdapter(ArrayList titles, ArrayList descriptions, ArrayList colors) {
        this.titles = titles;
        this.descriptions = descriptions;
        this.colors = colors;
    }

    public void bindItem(OutlookViewHolder holder, final int position) {
        holder.titleView.setText((CharSequence) titles.get(position));
        holder.descriptionView.setText((CharSequence) descriptions.get(position));
        // The raw element is cast to int, which unboxes a stored Integer color; any other element
        // type fails the cast.
        holder.container.setBackgroundColor((int) colors.get(position));
    }

    @Override
    public OutlookAdapter.OutlookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.outlook_layout, parent, false);

        return new OutlookViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onBindViewHolder(final OutlookAdapter.OutlookViewHolder outlookViewHolder, int i) {
        bindItem(outlookViewHolder, i);
    }


    /**
     * Looks up the three views once per inflated row, so each bind reuses them without searching
     * the view tree again.
     */
    public class OutlookViewHolder extends RecyclerView.ViewHolder {

        private TextView descriptionView, titleView;
        private LinearLayout container;

        public OutlookViewHolder(View listItemView) {
            super(listItemView);
            titleView = (TextView) listItemView.findViewById(R.id.title);
            descriptionView = (TextView) listItemView.findViewById(R.id.description);
            container = (LinearLayout) listItemView.findViewById(R.id.mainLayout);

        }
    }

}

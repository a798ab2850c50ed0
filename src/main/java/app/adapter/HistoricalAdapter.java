/*
 * Binds a list of HistoricalItem to card rows in a RecyclerView, filling title and detail and
 * alternating the card colour by row parity. onCreateViewHolder inflates historical_cardlayout and
 * caches its views in HistoricalViewHolder. onBindViewHolder only casts the holder and delegates
 * to bindItem.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.widgets.CircleButton;

import app.model.HistoricalItem;

import java.util.List;

public class HistoricalAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to HistoricalItem on each bind; any other type throws
     * ClassCastException.
     */
    private List items;

    public HistoricalAdapter(List items) {
        this.items = items;
    }

    public void bindItem(HistoricalViewHolder holder, int position) {
        HistoricalItem history = (HistoricalItem) items.get(position);
        holder.title.setText(history.getTitle());
        holder.detail.setText(history.getDetail());
        // Odd positions take the second colour and even ones the first; for example, position 3
        // gives rem 1 and event_listcolor2. Both branches set a colour, so a recycled card never
        // keeps the previous row's colour.
        int rem = position % 2;
        if (rem == 1) {
            holder.card.setBackgroundResource(R.color.event_listcolor2);
        } else {
            holder.card.setBackgroundResource(R.color.event_listcolor1);
        }
    }

    @Override
    public HistoricalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.historical_cardlayout, parent, false);
        return new HistoricalViewHolder(view);
    }

    public class HistoricalViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private CardView card;
        private CircleButton dot;
        private TextView detail;

        HistoricalViewHolder(android.view.View v) {
            super(v);
            title = v.findViewById(R.id.event_title);
            card = v.findViewById(R.id.card_view);
            dot = v.findViewById(R.id.circle_dot);
            detail = v.findViewById(R.id.event_detailtext);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates HistoricalViewHolder.
        bindItem((HistoricalViewHolder) holder, i);
    }
}

/*
 * Shows a list of Fact objects in a RecyclerView, one row per fact. onCreateViewHolder inflates a
 * row, and FactHolder looks up that row's three views once. onBindViewHolder passes each position
 * to bindFact, which fills those views from the list entry at that position. The list is kept by
 * reference, so getItemCount follows its current size.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Fact;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class FactsAdapter extends RecyclerView.Adapter<FactsAdapter.FactHolder> {

    /**
     * Raw list: each element is cast to Fact when it is bound, so any other element type throws
     * ClassCastException at bind time.
     */
    private ArrayList facts;

    /**
     * Widgets can be declared here and binded to the holder to avoid unnecessary creation of objects.
     */
    public class FactHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;
        TextView factText;
        LinearLayout colorStrip;


        public FactHolder(View itemView) {

            super(itemView);

            // These lookups run once per holder, and every later bind reuses the references.
            rowLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);
            factText = (TextView) itemView.findViewById(R.id.tv_facts);
            colorStrip = (LinearLayout) itemView.findViewById(R.id.color_strip);


        }
    }

    public FactsAdapter(ArrayList facts) {

        this.facts = facts;
    }

    /**
     * Returns a view holder for the recycler view.
     */
    @Override
    public FactHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.facts_row_layout, parent, false);
        return new FactHolder(view);
    }

    /**
     * Binds the individual feed from array list to holder.
     */
    public void bindFact(FactHolder holder, int position) {

        // The background is set on every bind because a holder may be reused for a different
        // position.
        holder.rowLayout.setBackgroundResource(R.color.white_Grey);
        holder.colorStrip.setBackgroundColor(((Fact) facts.get(position)).getColor());
        holder.factText.setText(((Fact) facts.get(position)).getText());

    }

    @Override
    public int getItemCount() {
        return facts.size();
    }

    @Override
    public void onBindViewHolder(FactHolder holder, int position) {

        bindFact(holder, position);

    }
}

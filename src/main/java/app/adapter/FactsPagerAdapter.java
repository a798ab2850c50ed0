/*
 * Builds ViewPager pages, one for each title in the list given to the constructor. For each page,
 * instantiateItem inflates a layout holding a vertical RecyclerView, fetches from DataManager the
 * facts keyed by that page's title, and shows them through a FactsAdapter. The inflated page view
 * is itself the key object, which is why isViewFromObject compares by identity.
 */
package app.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.DataManager;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class FactsPagerAdapter extends PagerAdapter {

    /**
     * Holds only the facts of the page instantiated last, because each instantiateItem call
     * overwrites it.
     */
    private ArrayList factRows;
    private ArrayList<String> pageTitles;

    public FactsPagerAdapter(ArrayList<String> strings) {
        this.pageTitles = strings;
    }

    /**
     * Removes from the pager the page view that instantiateItem added.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.pageTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    /**
     * Like factRows, this refers only to the list of the most recently instantiated page.
     */
    private RecyclerView factsRecycler;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.facts_recycler_view, null);

        factsRecycler = (RecyclerView) view.findViewById(R.id.fact_cardList);
        factsRecycler.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(view.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        factsRecycler.setLayoutManager(mLayoutManager);
        // The page title doubles as the lookup key for that page's facts.
        factRows = DataManager.getInstance().getFacts(pageTitles.get(position), true);
        FactsAdapter dayAdapter = new FactsAdapter(factRows);
        factsRecycler.setAdapter(dayAdapter);

        ((ViewPager) container).addView(view, 0);
        // This view is the object that is later passed back to isViewFromObject and destroyItem.
        return view;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no saved state for this adapter.
        return null;
    }

}

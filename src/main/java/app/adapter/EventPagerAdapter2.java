/*
 * Supplies ViewPager pages, one per title, each holding a vertical RecyclerView of historical
 * items. instantiateItem inflates event_recycler_view and fetches from DataManager the items for
 * that page's title and the category type given at construction. It wraps them in a
 * HistoricalAdapter and adds the page to the pager. The View-based destroyItem removes the page
 * again, and isViewFromObject matches a page to the view instantiateItem returned.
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

import com.seltavik.cg.russia.R;

import app.data.DataManager;

import java.util.ArrayList;

public class EventPagerAdapter2 extends PagerAdapter {

    /**
     * Raw list read as Strings. Its size is the page count, and each entry serves both as the tab
     * label and as the DataManager lookup key.
     */
    private ArrayList titles;
    /**
     * Only the list of the most recently instantiated page is kept here; the pager may build
     * neighbouring pages ahead of the visible one.
     */
    private RecyclerView recyclerView;
    Context context;
    private int categoryType;

    public EventPagerAdapter2(ArrayList titles, int categoryType) {
        this.titles = titles;
        this.categoryType = categoryType;
    }

    @Override
    public void destroyItem(android.view.View container, int position, Object object) {
        ((ViewPager) container).removeView((android.view.View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position){
        return (CharSequence) titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        android.view.View customView = ((LayoutInflater)container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_recycler_view,null);

        context = container.getContext();
        recyclerView = (RecyclerView) customView.findViewById(R.id.event_cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(customView.getContext());
        // 1 is LinearLayoutManager's vertical orientation constant.
        mLayoutManager.setOrientation(1);
        recyclerView.setLayoutManager(mLayoutManager);

        ArrayList items = DataManager.getInstance().getHistoricalItems(((String) titles.get(position)).toString(), categoryType);
        HistoricalAdapter ha = new HistoricalAdapter(items);
        recyclerView.setAdapter(ha);

        ((ViewPager) container).addView(customView, 0);
        return customView;
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object object) {
        return view == (android.view.View) object;
    }

    /**
     * Returning null saves no adapter state, so after a restore the pages are rebuilt through
     * instantiateItem and DataManager.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}

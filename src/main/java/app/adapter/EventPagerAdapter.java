/*
 * Builds one ViewPager page per event name, each page a grid of promoted apps. instantiateItem
 * inflates a RecyclerView page and asks a new DataManager for that event's app list. It shows the
 * list with AllAppsAdapter in a GridLayoutManager with the given column count. viewType is passed
 * to AllAppsAdapter as its base card size, and page titles are the event names themselves.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.DataManager;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class EventPagerAdapter extends PagerAdapter {

    private RecyclerView recyclerView;
    /**
     * Event names, cast to String for data lookups and to CharSequence for page titles.
     */
    private ArrayList events;
    private int columns;
    /**
     * Overwritten with the pager's context each time a page is built.
     */
    Context context;
    private int viewType;
    private Activity activity;

    public EventPagerAdapter(Activity activity,
                             ArrayList events,
                             int columns, int viewType) {
        this.events = events;
        this.columns = columns;
        this.activity = activity;
        this.viewType = viewType;
    }

    /**
     * View-based overload that removes the page from the pager directly.
     */
    @Override
    public void destroyItem(View collection, int arg1, Object view) {

        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        // The base ViewGroup overload forwards to the View overload above, which is where the page
        // is actually removed.
        super.destroyItem(arg0, arg1, arg2);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) events.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup context, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = inflater.inflate(R.layout.crousal_recycler_view, null);
        this.context = context.getContext();

        recyclerView = (RecyclerView) cardView.findViewById(R.id.event_cardList);
        recyclerView.setHasFixedSize(true);

        DataManager dataManager;
        // A fresh DataManager is created for every page, so the event's list is fetched again each
        // time the page is rebuilt.
        dataManager = new DataManager(true);
        ArrayList crousalPageList = dataManager.getAppList(0, (String) events.get(position));

        // viewType is passed as AllAppsAdapter's baseSize and so sets each card's height and
        // width.
        AllAppsAdapter crousalAdapter = new AllAppsAdapter(crousalPageList, activity,viewType);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(crousalAdapter);

        ((ViewPager) context).addView(cardView, 0);

        return cardView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((View) arg1);
    }

    /**
     * Returning null means the adapter keeps no state of its own across saves.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

}

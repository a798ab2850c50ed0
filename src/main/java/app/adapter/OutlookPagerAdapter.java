/*
 * Builds one ViewPager page per category name, each page a vertical RecyclerView of cards. For
 * each page, the shared DataManager instance supplies that category's CategoryCards. Its titles,
 * descriptions and colors go to an OutlookAdapter. The page is added at index 0 of the pager and
 * returned as its own key.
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
import app.model.CategoryCards;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class OutlookPagerAdapter extends PagerAdapter {

    /**
     * This field and currentData hold only the most recently built page's list and data; each
     * instantiateItem overwrites them.
     */
    private RecyclerView recyclerView;
    private ArrayList categories;
    private CategoryCards currentData;

    public OutlookPagerAdapter(ArrayList categories) {

        this.categories = categories;
    }

    /**
     * Removes the page view; the ViewGroup overload below reaches this through the base class.
     */
    @Override
    public void destroyItem(View collection, int arg1, Object view) {

        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        super.destroyItem(arg0, arg1, arg2);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Category names double as tab titles, so elements must be CharSequence values.
        return (CharSequence) categories.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup context, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the page is attached only when it is added to the pager
        // below.
        View cardView = inflater.inflate(R.layout.outlook_recycler_view, null);

        recyclerView = (RecyclerView) cardView.findViewById(R.id.outlook_cardList);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(cardView.getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);

        DataManager mHelper = DataManager.getInstance();
        // Unlike EventPagerAdapter, the shared DataManager instance is used rather than a new one
        // per page.
        currentData = mHelper.getCategoryCards((String) categories.get(position));
        OutlookAdapter outlookAdapter = new OutlookAdapter(currentData.getTitles(), currentData.getDescriptions(), currentData.getColors());
        recyclerView.setAdapter(outlookAdapter);

        ((ViewPager) context).addView(cardView, 0);

        return cardView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((View) arg1);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across saves.
        return null;
    }

}

/*
 * Lists news items as cards showing title, date and detail, alternating two background colours by
 * row. Tapping a card opens its url in a Custom Tab tinted with the title colour. When no activity
 * can handle that, it opens the in-app web view activity with the url and the list title as
 * extras.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;

import java.util.List;

import app.model.NewsItem;
import com.seltavik.cg.activity.NewsDetailWebViewActivity;

public class NewsAdapter extends RecyclerView.Adapter {

    private List items;
    private String title;

    /**
     * The list must not be null, since getItemCount reads its size directly.
     */
    public NewsAdapter(List items, String title) {
        this.items = items;
        this.title = title;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_cardlayout, parent, false);
        return new NewsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNews((NewsViewHolder) holder, position);
    }

    public void bindNews(final NewsViewHolder newsViewHolder, final int position) {

        NewsItem news = (NewsItem) items.get(position);
        newsViewHolder.titleView.setText(news.getTitle());
        newsViewHolder.dateView.setText(news.getDate());
        newsViewHolder.detailView.setText(news.getDetail());
        // The listener looks the item up again at click time by the bound position, so the list
        // must still hold it then.
        newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both the primary and secondary toolbars use title_bg, and setShowTitle shows the
                // page title in the tab's toolbar.
                CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                customTabsIntent.setToolbarColor
                        (ContextCompat.getColor(v.getContext(), R.color.title_bg))
                        .setSecondaryToolbarColor
                                (ContextCompat.getColor(v.getContext(), R.color.title_bg)).setShowTitle(true);
                CustomTabsIntent customTabsIntentObj = customTabsIntent.build();
                try {
                    customTabsIntentObj.launchUrl(v.getContext(), Uri.parse(((NewsItem) items.get(position)).getUrl()));
                } catch (ActivityNotFoundException e) {
                    // With no browser to open it, the story opens in the app's own web view, under
                    // the list's title.
                    Intent intent = new Intent(v.getContext(), NewsDetailWebViewActivity.class);
                    intent.putExtra("bk_news_url", ((NewsItem) items.get(position)).getUrl());
                    intent.putExtra("catName", title);
                    v.getContext().startActivity(intent);
                }
            }
        });
        // Odd positions use event_listcolor2 and even ones event_listcolor1, so row 0 gets colour
        // 1 and row 1 gets colour 2. Setting the colour on every bind stops a recycled card from
        // keeping the previous row's colour.
        if (position % 2 == 1) {
            newsViewHolder.cardView.setBackgroundResource(R.color.event_listcolor2);

        } else {
            newsViewHolder.cardView.setBackgroundResource(R.color.event_listcolor1);
        }
    }

    /**
     * Holds the four views, found once per inflated card.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dateView;
        private TextView detailView;
        private CardView cardView;

        NewsViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.event_title);
            this.dateView = (TextView) v.findViewById(R.id.event_date);
            this.detailView = (TextView) v.findViewById(R.id.event_detailtext);
            this.cardView = (CardView) v.findViewById(R.id.card_view);

        }
    }
}

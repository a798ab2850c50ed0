/*
 * Loads a feed on a background thread and shows its items in a vertical list. onCreate sets up the
 * toolbar, ad banner and RecyclerView, then starts FetchNewsTask. onPreExecute shows a blocking
 * progress dialog and replaces newsItems, doInBackground parses the feed into that list, and
 * onPostExecute builds the adapter and closes the dialog. onStart and onStop open and close an
 * analytics session around the visible screen.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.adapter.NewsAdapter;

import app.data.AppUtils;
import app.media.DataLoader;

import config.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists news for the category passed in the "catName" extra. Items are fetched from a remote RSS
 * feed.
 */
public class NewsActivityNew extends NavDrawerActivity {

    /**
     * Raw list filled on the background thread and read on the main thread only after
     * onPostExecute.
     */
    private ArrayList newsItems;
    private RecyclerView newsRecycler;
    private ProgressDialog loadingDialog;
    private String pageTitle;
	private String categoryName;
	private Toolbar newsToolbar;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		setContentView(com.seltavik.cg.russia.R.layout.newsfeed_recycler_view);
        drawerToggleEnabled = false;
		
		newsToolbar = (Toolbar) findViewById(com.seltavik.cg.russia.R.id.custom_toolbar);
		setupToolbar(true, newsToolbar);
		newsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsActivityNew.this.onBackPressed();
		    }
		});
		setupAdBanner();
		
		// The category name is used both as the toolbar title and as the adapter's category.
		categoryName = getIntent().getStringExtra("catName");
		
		setToolbarTitle(categoryName);
		flyerEnabled = false;
        // pageTitle defaults to an empty string when it has not been set.
        if (pageTitle == null) {
            pageTitle = "";
        }

        newsRecycler = (RecyclerView) findViewById(com.seltavik.cg.russia.R.id.event_cardList);
        newsRecycler.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        newsRecycler.setLayoutManager(llm);

		new FetchNewsTask().execute();
    }

	private void populateNews() {
        NewsAdapter newsAdapter = new NewsAdapter(newsItems, categoryName);
        newsRecycler.setAdapter(newsAdapter);
    }

	class FetchNewsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by back or an outside touch, so the list is blocked
            // until the task ends.
            loadingDialog = ProgressDialog.show(NewsActivityNew.this, null, "Fetching data", true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            newsItems = new ArrayList();
            super.onPreExecute();
        }

        /**
         * Only an HTTP 200 response is parsed; any other status or an exception leaves the list
         * empty. It returns null on every path, so onPostExecute receives no data through its
         * result.
         */
        protected String fetchTitles(Void... params) {
			HttpURLConnection con = null;
			InputStream is = null;
			try { 
	            URL url = new URL (AppConfig.newsFeedUrl); 
				// The connection is wrapped by Firebase Performance so the request is measured.
				con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				con.connect();
				int statusCode = con.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					is = con.getInputStream();
					// Each <item> of the feed becomes a NewsItem of the list.
					newsItems.addAll(DataLoader.parseItems(is));
					System.out.println("News Parsing : items : " + newsItems.size());
					is.close();
				}
			} catch(Exception e) { 
				e.printStackTrace();
			} 
			finally {
				// The finally block closes the stream and disconnects on every path, including
				// after an exception.
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignored) {
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
			return null;
		}
         
        /**
         * Runs on the main thread and sets the adapter even when the list is empty, then closes
         * the dialog if it is still showing.
         */
        protected void onLoadFinished(String result) {
            populateNews();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

		@Override
		protected String doInBackground(Void... params) {
			return fetchTitles(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoadFinished(result);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startAnalyticsSession(
                    getApplicationContext());
            AppUtils.getInstance(this).logEvent("News List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onStop() {
        try {
            // The screen is logged and the session ended before super.onStop().
            AppUtils.getInstance(this).logScreen("News List Page");
            AppUtils.getInstance(this).endAnalyticsSession(
                    getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}

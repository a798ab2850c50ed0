/*
 * Shows a single news page in a WebView. onCreate reads a category title and a URL from the
 * launching intent, sets up the toolbar, ad banner and WebView, shows a progress dialog, and loads
 * the URL only if it has an http or https scheme. The chrome client drives that dialog from
 * page-load progress and answers web permission requests by comparing the requesting origin with
 * the same URL. onStart and onStop bracket the visible period with an analytics session.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;

public class NewsDetailWebViewActivity extends NavDrawerActivity {

	private Toolbar toolbar11;
	private WebView webView;
	private String newsUrl;
	private ProgressDialog progressDialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		drawerToggleEnabled = false;
		toolbar11 = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar11);
		toolbar11.setNavigationOnClickListener(new View.OnClickListener() { // when
																		// clicking
																		// home
																		// button
																		// we
																		// exit
																		// from
																		// this
																		// activity
																		// and
																		// go
																		// back
																		// to
																		// prior
																		// activity

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// Works together with the navigation listener above: a tap on the up arrow shown here
		// calls onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String catName = getIntent().getStringExtra("catName");
		setToolbarTitle(catName);
		setupAdBanner();
		flyerEnabled = false;
		newsUrl = getIntent().getStringExtra("bk_news_url");
		System.out.println(newsUrl);

		webView = (WebView) findViewById(R.id.webviewhelp);
		
		// Uses a hardware layer, high render priority and LOAD_NO_CACHE, so each visit fetches the
		// page from the network rather than from the WebView cache.
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptEnabled(true);
		// A fully transparent background (alpha 0) lets the layout behind the WebView show through
		// until the page paints.
		webView.setBackgroundColor(0x00000000);

		progressDialog4 = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		progressDialog4.setMessage("Loading Data..");
		progressDialog4.show();

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onPermissionRequest(final PermissionRequest request) {
				// The grant or deny decision is posted to the UI thread and made there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every requested resource is granted only when the origin string equals
						// newsUrl exactly; any other origin, including the same site under a
						// different path, is denied.
						if (request.getOrigin().toString().equals(newsUrl)) {
							request.grant(request.getResources());
						} else {
							request.deny();
						}
					}
				});
			}
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
			    super.onProgressChanged(view, progress);
			    if (progressDialog4 != null) {
			    	// Progress runs from 0 to 100. At 30 or below nothing changes, from 31 to 89
			    	// the percentage is shown (50 gives "Loading Data.. 50%"), and at 90 or above
			    	// the dialog is dismissed.
			    	if (progress > 30) {
			    		if (progress < 90) {
			    	        progressDialog4.setMessage("Loading Data.. " + progress + "%");
			    	    } else {
			    		    progressDialog4.dismiss();
			    	    }
			    	}
			    }
			  }
		});

		// Only http and https URLs are loaded; a null extra or one with another scheme leaves the
		// WebView empty.
		if (isWebUrl(newsUrl)) {
			webView.loadUrl(newsUrl);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics failures are caught and printed so they do not stop the activity from
		// starting.
		try {
			AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
			AppUtils.getInstance(this).logEvent("News Detail Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onStop() {
		// Logs the screen and ends the session opened in onStart before calling super.onStop;
		// errors are only printed.
		try {
			AppUtils.getInstance(this).logScreen("News Detail Page");
			AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onStop();
    }

}

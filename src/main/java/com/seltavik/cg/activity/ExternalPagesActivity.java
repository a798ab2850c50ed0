package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.russia.R;

/**
 * Shows a bundled page, such as the FAQ or the disclaimer, in a WebView. The settings screen
 * passes the page as "url" (file:///android_asset/faq.html, disclaimer_dark.html, ...) and the
 * toolbar text as "title".
 */
public class ExternalPagesActivity extends NavDrawerActivity {

    private Toolbar toolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        drawerToggleEnabled = false;
        flyerEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        // Back on the toolbar leaves the page like the system Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String title = getIntent().getStringExtra("title");
        setToolbarTitle(title != null ? title : "");
        setupAdBanner();

        String url = getIntent().getStringExtra("url");
        System.out.println("ExternalPagesActivity : " + url);
        webView = (WebView) findViewById(R.id.webviewhelp);
        webView.setBackgroundColor(0x00000000);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

/*
 * Lists the pending contributions held by DataManager in a ListView through a
 * PendingContributionAdapter, and closes itself when there are none. onCreate shows a "No result
 * found!" toast and finishes straight away if the list is empty. loadPendingContributions repeats
 * the same check without a toast and can be called again to rebuild the list or close the screen.
 * onStart and onStop wrap the screen in an analytics session.
 */
package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.russia.R;

import app.adapter.PendingContributionAdapter;
import app.data.AppUtils;
import app.data.DataManager;

public class ContributionPendingActivity extends NavDrawerActivity {

    private Toolbar customToolbar;
    private ListView pendingListView;

    public void loadPendingContributions() {
        // A new adapter is built on each call, so the list shows the current pending items; an
        // empty list finishes the screen silently.
        if (new DataManager(true).getPendingContributions().size() > 0) {
            PendingContributionAdapter adapter = new PendingContributionAdapter(this);
            pendingListView.setAdapter(adapter);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contribution_pending_activity);
        drawerToggleEnabled = false;
        customToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, customToolbar);
        customToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setToolbarTitle("Pending Contributions");
        flyerEnabled = false;
        showNavMenu = false;
        pendingListView = (ListView) findViewById(R.id.contributionPendingListView);
        // An empty list gives a toast and then finish; onCreate still returns normally and the
        // activity closes afterwards.
        if (new DataManager(true).getPendingContributions().size() > 0) {
            PendingContributionAdapter adapter = new PendingContributionAdapter(this);
            pendingListView.setAdapter(adapter);
        } else {
            AppUtils.showToastWithDuration(this, "No result found!", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics failures are printed and ignored so the screen still opens.
        try
        {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            AppUtils.getInstance(this).logEvent("Pending Contribution");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // The screen is logged before the session ends, and super.onStop runs last.
            AppUtils.getInstance(this).logScreen("Pending Contribution");
            AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onStop();
    }
}

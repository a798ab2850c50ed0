/*
 * Shows the historical events of one month in a pager, starting from the "month" extra and moved
 * by two pulsing arrows. Each arrow records the travel direction in movingBackward, steps the
 * month with wrap-around and calls loadEventsForMonth. That method either shows the month's events
 * from DataManager or keeps stepping the same way past empty months, counting them in
 * emptyMonthsSkipped. onStart and onStop bracket the visible time with an analytics session and
 * log the page name.
 */
package com.seltavik.cg.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.russia.R;

import app.adapter.EventPagerAdapter2;

import app.data.DataManager;
import app.data.AppUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class HistoricalEventsActivity extends NavDrawerActivity {

    private ImageView leftArrow, rightArrow;
    private ViewPager eventsPager;
    private EventPagerAdapter2 eventsAdapter;
    private ArrayList events;
    private androidx.appcompat.app.ActionBar actionBar2;
    private TextView emptyText, dateLabel;
    private int day, month, year;
    private boolean movingBackward = false; // Track navigation direction
    /**
     * Counts empty months in the current search. It is reset to 0 once a month with events is
     * found or the empty state is shown, so each arrow press starts with a full year.
     */
    private int emptyMonthsSkipped = 0;
    private Toolbar toolbar7;

    /**
     * This shows the events for month, which runs from 1 to 12. An empty month steps on
     * recursively in the current direction, wrapping 12 to 1 and 1 to 12, so the recursion ends
     * at a month that has events, or shows the empty state after a full year without any.
     */
    private void loadEventsForMonth() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar2 = getSupportActionBar();

        // month must be 1 to 12 when events are found, since monthName[month - 1] takes January
        // from index 0.
        events = DataManager.getInstance().getEventsForMonth(month);
        // Trace going forward from 11 with 11 and 12 empty and 1 filled. 11 is skipped (count 1)
        // and 12 follows; 12 is skipped (count 2) and wraps to 1; 1 is shown and the count is
        // reset.
        if (events != null && events.size() > 0) {
            DateFormatSymbols appData = new DateFormatSymbols();
            String[] monthName = appData.getMonths();
            dateLabel.setText(monthName[month - 1]);
            emptyText.setVisibility(View.GONE);
            eventsPager.setVisibility(View.VISIBLE);
            eventsAdapter = new EventPagerAdapter2(events, month);
            eventsPager.setAdapter(eventsAdapter);
            emptyMonthsSkipped = 0;
        } else if (emptyMonthsSkipped >= 12) {
            emptyMonthsSkipped = 0;
            // dateLabel is left as it was, so it still shows whatever month name it held before.
            emptyText.setVisibility(View.VISIBLE);
            eventsPager.setVisibility(View.GONE);
        } else {
            // Branch order keeps the direction: backward runs down and wraps 1 to 12, forward runs
            // up and wraps 12 to 1. A month outside 1 to 12 matches no branch, and the call ends
            // without any change on screen.
            emptyMonthsSkipped++;
            // no events this month: move on in the current direction
            if (movingBackward && month > 1) {
                month = month - 1;
                loadEventsForMonth();
            } else if (month < 12 && month > 1) {
                month = month + 1;
                loadEventsForMonth();
            } else if (month == 12) {
                month = 1;
                loadEventsForMonth();
            } else if (movingBackward && month == 1) {
                month = 12;
                loadEventsForMonth();
            } else if (!movingBackward && month == 1) {
                month = month + 1;
                try {
                    loadEventsForMonth();
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        actionBar2.setDisplayShowTitleEnabled(false);
    }

    private void pulseView(View view) {
        // A single pulse over 1.9 seconds in which width shrinks to 80% and height to 90%, then
        // both return to full size together. It plays once, not in a loop.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X,
                new float[]{1f, 0.8f, 1f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y,
                new float[]{1f, 0.9f, 1f});

        AnimatorSet pulse = new AnimatorSet();
        pulse.playTogether(scaleX, scaleY);
        pulse.setDuration(1900);

        pulse.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_of_history);
        drawerToggleEnabled = false;
        toolbar7 = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar7);
        toolbar7.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupAdBanner();
        setToolbarTitle(getIntent().getStringExtra("catName"));


        flyerEnabled = false;
        day = getIntent().getIntExtra("day", 0);
        // A missing "month" extra gives 0. The left arrow ignores it, and the right arrow turns it
        // into 1.
        month = getIntent().getIntExtra("month", 0);
        year = getIntent().getIntExtra("year", 0);
        eventsPager = findViewById(R.id.pager);
        emptyText = findViewById(R.id.txtEmptyData);
        dateLabel = findViewById(R.id.selectDate);
        leftArrow = findViewById(R.id.arrow_left);
        rightArrow = findViewById(R.id.arrow_right);

        loadEventsForMonth();

        pulseView(rightArrow);
        pulseView(leftArrow);

        // Navigate to previous month
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the direction before stepping makes an empty target month continue the
                // search the same way.
                movingBackward = true;
                if (month > 1) {
                    month = month - 1;
                } else if (month == 1) {
                    month = 12;
                } else {
                    return;
                }
                loadEventsForMonth();
            }
        });

        // Navigate to next month
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movingBackward = false;
                if (month < 12) {
                    month = month + 1;
                } else if (month == 12) {
                    month = 1;
                } else {
                    return;
                }
                loadEventsForMonth();
            }
        });

    }

    @Override
    protected void onStart() {

        try {
            AppUtils.getInstance(this).startAnalyticsSession(this);
            AppUtils.getInstance(this).logEvent("Historical Events Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logScreen("Historical Events Detail Page");
            AppUtils.getInstance(this).endAnalyticsSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }


}

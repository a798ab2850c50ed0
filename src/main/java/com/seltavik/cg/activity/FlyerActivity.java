/*
 * Shows a transparent overlay with one card, a random fact or a news headline, at a random height;
 * it closes after 15 seconds or on any tap. onCreate may start a DataLoader refresh of the shared
 * ActivityHomeNew.pendingItems list, binds views, applies the "myPref" theme and measures the
 * screen. It then places a card with positionFactView or positionNewsView unless
 * AppConfig.flyerDisabled is set. Tapping a fact opens FactsActivity on it and tapping news opens
 * its link in a Custom Tab; both finish the flyer. Unless "stop_flyer" is set, onStart and onPause
 * report visibility through FlyerAd.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.seltavik.cg.russia.R;

import app.data.DataManager;
import app.data.AppUtils;

import app.media.DataLoader;
import app.media.FlyerAd;

import app.util.DrawableUtil;

import config.AppConfig;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.model.Fact;
import app.model.NewsItem;

public class FlyerActivity extends Activity {
    private RelativeLayout rootLayout;
    private TextView flyerText, countryText, newsTitle, newsDetail;
    private Handler handler;
    private Runnable closeRunnable;
    private View factLayout, newsLayout;
    private SharedPreferences prefs;
    /**
     * Measured once in onCreate. positionFactView and positionNewsView shrink the pixel fields in
     * place, so only one of them may run per activity instance.
     */
    private int screenWidthDp, screenHeightDp, screenWidthPx, screenHeightPx;
    private ImageView factImage, newsImage;

    private void positionFactView() {
        // getRandomFact may return null; the card then keeps its layout text and a tap only closes
        // the flyer.
        final Fact fact = DataManager.getInstance().getRandomFact(false);
        if (fact != null) {
            flyerText.setText(fact.getText());
            countryText.setText(fact.getName());
        }
        if (AppConfig.showFlyerCountry) {
            countryText.setVisibility(View.VISIBLE);
        }
        factLayout.setVisibility(View.VISIBLE);
        factLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fact != null) {
                    Intent factIntent = new Intent(FlyerActivity.this, FactsActivity.class);
                    factIntent.putExtra("catName", "Facts");
                    factIntent.putExtra("term_name", fact.getName());
                    startActivity(factIntent);
                }
                finish();
            }
        });

        // On a 1080 x 1920 px screen, heightOffset is 480 and widthOffset is 540. The y range
        // becomes 1920 - 480 - 80 = 1360 and the x range 1080 - 540 - 60 = 480.
        int heightOffset = screenHeightPx / 4;
        int widthOffset = screenWidthPx / 2;
        // the screen bounds are narrowed so the card stays inside the visible area
        screenHeightPx = screenHeightPx - heightOffset - (heightOffset / 6);
        screenWidthPx = screenWidthPx - widthOffset - (widthOffset / 9);

        // Random.nextInt needs a positive bound, so both reduced ranges must stay above zero.
        int xValue = new Random().nextInt(screenWidthPx);
        int yValue = new Random().nextInt(screenHeightPx);

        // Positions too close to the left or top edge are pushed inward. With the numbers above,
        // an x below 54 gains 67 and a y below 68 gains 480.
        if (xValue < (widthOffset / 10)) {
            xValue = xValue + (widthOffset / 8);
        }
        if (yValue < (heightOffset / 7)) {
            yValue = yValue + heightOffset;
        }

        System.out.println("X shown =  " + xValue);
        System.out.println("Y shown =  " + yValue);

        // Only when the stored "screenWidth" is at least 600 does the card get half the screen
        // width and the random x. Otherwise it keeps its layout width and x, and only y changes.
        if (prefs.getInt("screenWidth", 0) >= 600) {
            factLayout.getLayoutParams().width = widthOffset;
            factLayout.setX(xValue);
        }
        factLayout.setY(yValue);
    }

    private void positionNewsView() {
        newsLayout.setVisibility(View.VISIBLE);
        // The news card is a full-width strip a quarter of the screen tall, pinned to the left
        // edge so only y is random.
        int heightOffset = screenHeightPx / 4;
        int widthLimit = screenWidthPx;
        newsLayout.getLayoutParams().height = heightOffset;
        newsLayout.getLayoutParams().width = widthLimit;

        // On a 1920 px tall screen, heightOffset is 480 and the y range is 1920 - 480 - 48 = 1392.
        // A y below 68 is moved down by 480.
        screenHeightPx = screenHeightPx - heightOffset - (heightOffset / 10);

        System.out.println("Device height =  " + screenHeightPx);
        System.out.println("Device width =  " + screenWidthPx);

        int yValue = new Random().nextInt(screenHeightPx);
        System.out.println("Y original =  " + yValue);

        if (yValue < (heightOffset / 7)) {
            yValue = yValue + heightOffset;
        }

        System.out.println("Y shown =  " + yValue);

        newsLayout.setX(0);
        newsLayout.setY(yValue);
    }

    // this is used to convert pixels to dp
    public float pixelsToDp(float px, Context context) {
        // Divides by the density scale, densityDpi / 160. At 480 dpi, a 1080 px width becomes 1080
        // / 3 = 360 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * The "SYSTEMDEFAULT" key picks the colours. "DARKMODE" gives light grey cards with white
     * text, and "LIGHTMODE" gives a white news card and a factfilecolor fact card with black text.
     * Any other value follows the system night mode. When the system reports neither night yes nor
     * night no, the layout's own colours stay.
     */
    public void applyTheme(SharedPreferences uiSettings) {
        if (uiSettings.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
            System.out.println("Theme : dark theme");
            newsLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            factLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));

            newsDetail.setTextColor(getResources().getColor(R.color.white));
            newsTitle.setTextColor(getResources().getColor(R.color.white));
            flyerText.setTextColor(getResources().getColor(R.color.white));
            countryText.setTextColor(getResources().getColor(R.color.white));
        } else if (uiSettings.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
            System.out.println("Theme : light theme");
            newsLayout.setBackgroundColor(getResources().getColor(R.color.white));
            factLayout.setBackgroundColor(getResources().getColor(R.color.factfilecolor));

            newsDetail.setTextColor(getResources().getColor(R.color.black));
            newsTitle.setTextColor(getResources().getColor(R.color.black));
            flyerText.setTextColor(getResources().getColor(R.color.black));
            countryText.setTextColor(getResources().getColor(R.color.black));
        } else {
            System.out.println("Theme : system default");
            if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                System.out.println("Theme : system default : dark theme");
                newsLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
                factLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));

                newsDetail.setTextColor(getResources().getColor(R.color.white));
                newsTitle.setTextColor(getResources().getColor(R.color.white));
                flyerText.setTextColor(getResources().getColor(R.color.white));
                countryText.setTextColor(getResources().getColor(R.color.white));
            } else if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                System.out.println("Theme : system default : light theme");
                newsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                factLayout.setBackgroundColor(getResources().getColor(R.color.factfilecolor));

                newsDetail.setTextColor(getResources().getColor(R.color.black));
                newsTitle.setTextColor(getResources().getColor(R.color.black));
                flyerText.setTextColor(getResources().getColor(R.color.black));
                countryText.setTextColor(getResources().getColor(R.color.black));

            }
        }
    }

    // when finish() method is called : if closing due to start new activity or closing due to runnable method's callback
    @Override
    public void finish() {
        // Removing the pending close keeps closeRunnable from calling finish again after a tap or
        // a launched link has already closed the flyer.
        if (handler != null) {
            handler.removeCallbacks(closeRunnable);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // remove the activity title bar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // remove background to get activity transparent view
        getWindow().setBackgroundDrawable(null);

        // Window features are requested before super.onCreate and setContentView because
        // requestFeature must come before any content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_flyer);
        // A refresh starts only when online and the shared list is missing or holds fewer than 10
        // items. The card choice below needs more than 10, so at exactly 10 there is neither a
        // load nor a news card.
        if (AppUtils.isNetworkAvailable(this)) {

            if (ActivityHomeNew.pendingItems == null) {
                DataLoader newsLoad = new DataLoader();
                newsLoad.load();
            } else {
                if (ActivityHomeNew.pendingItems.size() < 10) {
                    DataLoader newsLoad = new DataLoader();
                    newsLoad.load();
                }
            }
        }
        // getting aur views and adding their id's
        rootLayout = findViewById(R.id.flyerMainLayout);
        flyerText = findViewById(R.id.flyerText);
        countryText = findViewById(R.id.flyerCountry);
        countryText.setVisibility(View.GONE);

        newsLayout = findViewById(R.id.newsLayout);
        newsLayout.setVisibility(View.GONE);
        factLayout = findViewById(R.id.factLayout);
        factLayout.setVisibility(View.GONE);
        newsTitle = findViewById(R.id.newstitle);
        newsDetail = findViewById(R.id.newsdetail);
        factImage = findViewById(R.id.fact_imageView);
        newsImage = findViewById(R.id.news_imageview);

        factImage.setImageDrawable(DrawableUtil.getDrawable(this, R.drawable.ic_factfile));
        newsImage.setImageDrawable(DrawableUtil.getDrawable(this, R.drawable.ic_news_icon));


        // retrieve the sp for restore the ui settings

        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Runs only after every view it recolours has been looked up above.
        applyTheme(prefs);

        // a tap anywhere on the flyer closes it
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // getting user screen details
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The size goes from px to whole dp and back to px, so the pixel fields hold the display
        // size rounded to a whole dp. At 480 dpi, 1080 px gives 360 dp and back to 1080.
        screenWidthDp = size.x;
        screenHeightDp = size.y;
        screenWidthDp = Math.round(pixelsToDp(screenWidthDp, this));
        screenHeightDp = Math.round(pixelsToDp(screenHeightDp, this));

        // converting dp to px

        screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidthDp,
                getResources().getDisplayMetrics());
        screenHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenHeightDp,
                getResources().getDisplayMetrics());

        Random flag = new Random();
        int select = flag.nextInt(2); // randomly selecting 0 or 1
        if (AppUtils.isNetworkAvailable(this)) {
            if (ActivityHomeNew.pendingItems != null) {
                // News is offered only when online with more than 10 pending items, and then only
                // when select is 0. Every other path shows a fact.
                if (ActivityHomeNew.pendingItems.size() > 10) {
                    if (select == 0) // if 0 news will be shown
                    {
                        // items2 is the shared list itself, so the shuffle reorders
                        // ActivityHomeNew.pendingItems in place, and its new first item is shown.
                        ArrayList items2 = ActivityHomeNew.pendingItems;
                        Collections.shuffle(items2);
                        newsTitle.setText(((NewsItem) items2.get(0)).getTitle());
                        newsDetail.setText(((NewsItem) items2.get(0)).getDetail());
                        newsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                // apply the title colour to the custom tab
                                builder.setToolbarColor(androidx.core.content.ContextCompat.getColor(FlyerActivity.this, R.color.title_bg))
                                        .setSecondaryToolbarColor(androidx.core.content.ContextCompat.getColor(FlyerActivity.this, R.color.title_bg))
                                        .setShowTitle(true);

                                // initialize custom tab intent
                                CustomTabsIntent customTabsIntent = builder.build();
                                // open the url in a custom tab
                                customTabsIntent.launchUrl(FlyerActivity.this, Uri.parse(((NewsItem) items2.get(0)).getUrl()));
                                // The click reads item 0 again at tap time, so it opens the link
                                // of whatever is first in the shared list at that moment.
                                finish();
                            }
                        });

                        // With AppConfig.flyerDisabled the text is still set but the card stays
                        // hidden, leaving an invisible overlay until a tap or the timeout.
                        if (!AppConfig.flyerDisabled) {
                            positionNewsView();
                        }
                    } else {
                        if (!AppConfig.flyerDisabled) {
                            // if 1 fact will be shown
                            positionFactView();
                        }
                    }
                } else {
                    if (!AppConfig.flyerDisabled) {
                        positionFactView();
                    }
                }
            } else {
                if (!AppConfig.flyerDisabled) {
                    positionFactView();
                }
            }
        } else {
            if (!AppConfig.flyerDisabled) {
                positionFactView();
            }
        }
        try {
            // initializing handler and runnable objects
            // the purpose of handler is to delay the execution of code using postdelay method
            handler = new Handler();
            closeRunnable = new Runnable() {
                // closes the flyer once the delay has passed

                @Override
                public void run() {

                    finish();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Handler was created on the main thread during onCreate, so finish runs on the UI
        // thread 15 seconds later unless finish has already removed the callback.
        handler.postDelayed(closeRunnable, 15000L);

    }

    @Override
    protected void onPause() {

        super.onPause();
        // making flyer ad do display status false
        if (!prefs.getBoolean("stop_flyer", false)) {
            // Reports the flyer as no longer displayed when it leaves the foreground. onStart
            // reports true, so the pair tracks visibility.
            FlyerAd flyerAd = new FlyerAd(this, false);
            flyerAd.updateDisplayStatus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // making the flyer ad to display status true
        if (!prefs.getBoolean("stop_flyer", false)) {
            // Relies on prefs being set in onCreate, which always runs before onStart.
            FlyerAd flyerAd = new FlyerAd(this, true);
            flyerAd.updateDisplayStatus();

        }

    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

}

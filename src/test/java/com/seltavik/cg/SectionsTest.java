/*
 * Drives each secondary screen through Robolectric the way a user reaches it. Each test builds a
 * fresh guest home screen with home(), taps a drawer entry through clickDrawer, click or open, and
 * launches the started intent with AppHost. It then reads what the screen shows through texts,
 * titles, page and names. Static settings such as AppConfig.newsFeedUrl, AppConfig.isOnlineMode
 * and the activity-check flag are changed by some tests and put back in finally blocks, so later
 * tests see the defaults. Searches and feed loads finish asynchronously, so waits settle the main
 * looper in small steps, bounded by wall-clock deadlines.
 */
package com.seltavik.cg;

import static com.seltavik.cg.AppHost.clickText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.AppExitActivity;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.FactsActivity;
import com.seltavik.cg.activity.FlyerActivity;
import com.seltavik.cg.activity.GlobalSearchNew;
import com.seltavik.cg.activity.HistoricalEventsActivity;
import com.seltavik.cg.activity.HomeScreenFlyerActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.MapViewDetailActivityNew;
import com.seltavik.cg.activity.NewsActivityNew;
import com.seltavik.cg.activity.NewsDetailWebViewActivity;
import com.seltavik.cg.activity.OutlookActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.russia.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.DataManager;
import app.model.MenuItem2;
import config.AppConfig;
import feeds.NewsFeedServer;

/**
 * Facts, historical events, outlook, news, global search, the flyers and the exit confirmation,
 * each reached as a user does: from the home screen (its drawer, its back key) or by leaving it idle.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @Test
    public void factsShowTheFactsOfATab() {
        // open asserts that the drawer started FactsActivity before launching it, so a wrong
        // drawer target fails here rather than as a missing view.
        Activity facts = open(home(), "Facts", FactsActivity.class);
        ViewPager pager = facts.findViewById(R.id.pager);
        // Titles come from the pager adapter, not from the tab strip; the page shown first is
        // Geography's.
        assertEquals(Arrays.asList("Geography", "History", "Culture"), titles(pager));
        assertEquals(Arrays.asList("The country spans eleven time zones.",
                "Lake Baikal holds about a fifth of the fresh surface water on Earth.",
                "The Volga is the longest river in Europe."), texts(page(pager)));
        // Jumps to index 2 (Culture) without smooth scrolling, so after one short settle the
        // pager's scroll offset equals that page's left edge and page() can find it.
        pager.setCurrentItem(2, false);
        AppHost.settle(100);
        assertEquals(Arrays.asList("Tea is often served with jam stirred in instead of sugar.",
                "Name days are celebrated much like birthdays."), texts(page(pager)));
    }

    @Test
    public void eventsShowAMonthAndTheArrowsSkipEmptyMonths() {
        // click only returns the started intent; the events screen is not launched yet, so its
        // extras can be read and edited first.
        Intent drawerIntent = click(home(), "Events");
        assertEquals(HistoricalEventsActivity.class.getName(), drawerIntent.getComponent().getClassName());
        // Calendar.MONTH counts from 0, so the drawer's 1-based month is that value plus one:
        // January, 0, is passed as 1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, drawerIntent.getIntExtra("month", 0));
        // February has no events: the screen moves on to March
        drawerIntent.putExtra("month", 2);
        Activity events = AppHost.launch(drawerIntent);
        assertEquals("March", month(events));
        assertEquals(Arrays.asList("8 March - Women's Day", "Flowers and cards for mothers, colleagues and friends."),
                texts(page(events.findViewById(R.id.pager))));

        // The right arrow is expected to land on May, so it passes over April, which has no events
        // in this data.
        events.findViewById(R.id.arrow_right).performClick();
        assertEquals("May", month(events));
        ViewPager pager = events.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Holidays", "History"), titles(pager));
        assertTrue(texts(page(pager)).contains("9 May - Victory Day"));

        // Going back from May also passes over April, so the skip holds in both directions.
        events.findViewById(R.id.arrow_left).performClick();
        assertEquals("March", month(events));
    }

    @Test
    public void eventArrowsWrapAroundTheYear() {
        Intent drawerIntent = click(home(), "Events");
        // From November (11) the right arrow reaches January, so the search passes December and
        // wraps from 12 to 1; the left arrow then wraps back the same way.
        drawerIntent.putExtra("month", 11);
        Activity events = AppHost.launch(drawerIntent);
        events.findViewById(R.id.arrow_right).performClick();
        assertEquals("January", month(events));
        events.findViewById(R.id.arrow_left).performClick();
        assertEquals("November", month(events));

        // a year without events shows the empty text instead of looking on forever
        AppHost.sql("DELETE FROM events");
        // With the events table emptied while the screen is open, no month has events left; the
        // check is that the empty text becomes visible, which also shows the search stops.
        events.findViewById(R.id.arrow_right).performClick();
        assertEquals(View.VISIBLE, events.findViewById(R.id.txtEmptyData).getVisibility());
    }

    @Test
    public void outlookShowsTheCardsOfEachTab() {
        Activity outlook = open(home(), "Outlook", OutlookActivity.class);
        ViewPager pager = outlook.findViewById(R.id.pager);
        // Only the first tab's cards are checked; each card gives its heading and then its body,
        // because texts walks the view tree depth-first.
        assertEquals(Arrays.asList("Travel", "Climate", "Money"), titles(pager));
        assertEquals(Arrays.asList("Visas", "Check the visa rules well before the trip; an e-visa covers some regions.",
                "Trains", "Long-distance trains are comfortable; book sleeper berths early in summer."), texts(page(pager)));
    }

    @Test
    public void newsListsTheItemsOfTheFeedAndACardOpensItsLink() throws Exception {
        // The feed server lives for this test only; stories are added before the screen loads, and
        // the first one added is expected in row 0.
        NewsFeedServer feed = NewsFeedServer.start();
        feed.addStory("Ferry line to the islands reopens", "Boats run hourly from the northern pier.", "Tue, 14 Jul 2026 07:45:00 GMT");
        feed.addStory("Choir week fills the old halls", "Twelve choirs sing across the city.", "Mon, 13 Jul 2026 19:00:00 GMT");
        feed.addStory("Archive puts maps online", "Three centuries of city plans can be browsed.", "Sun, 12 Jul 2026 09:30:00 GMT");
        try {
            // The app reads the feed address from this static field, so it must be set before News
            // is opened; finally puts DEFAULT_FEED back for the other tests.
            AppConfig.newsFeedUrl = feed.feedUrl();
            Activity news = open(home(), "News", NewsActivityNew.class);
            // waitForItems returns once the list has an adapter or after five seconds, so the
            // count check follows it directly.
            RecyclerView list = waitForItems(news, R.id.event_cardList);
            assertEquals(3, list.getAdapter().getItemCount());
            // Row 0 shows the title, the publication date string exactly as served, then the
            // description.
            assertEquals(Arrays.asList("Ferry line to the islands reopens", "Tue, 14 Jul 2026 07:45:00 GMT",
                    "Boats run hourly from the northern pier."), texts(list.getChildAt(0)));

            // With a browser available, the second card (index 1) starts an ACTION_VIEW intent
            // carrying its story link.
            list.getChildAt(1).performClick();
            Intent opened = AppHost.nextStarted(news, 1000);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(feed.storyUrl(1), opened.getDataString());

            // a phone without a browser: the story opens in the app's own web view
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // With checkActivities on, Robolectric makes startActivity throw for intents no
            // activity resolves, so the ACTION_VIEW attempt fails and the app falls back to its
            // own web view screen.
            list.getChildAt(2).performClick();
            Intent inApp = AppHost.nextStarted(news, 1000);
            assertEquals(NewsDetailWebViewActivity.class.getName(), inApp.getComponent().getClassName());
            assertEquals(feed.storyUrl(2), inApp.getStringExtra("bk_news_url"));
            // catName carries the section's drawer title.
            assertEquals("News", inApp.getStringExtra("catName"));
            Activity web = AppHost.launch(inApp);
            // The web view screen is launched for real to check that it loads exactly the link it
            // was given.
            assertEquals(feed.storyUrl(2), shadowOf((WebView) web.findViewById(R.id.webviewhelp)).getLastLoadedUrl());
        } finally {
            // Turned off even when an assertion above failed, so later code does not run with
            // unresolvable intents throwing.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            AppConfig.newsFeedUrl = DEFAULT_FEED;
            feed.stop();
        }
    }

    @Test
    public void newsNeedsTheNetworkAndAFeedThatAnswers() throws Exception {
        Activity home = home();
        // With the network off, tapping News starts no screen, which clickDrawer reports as null.
        AppHost.network(false);
        assertNull(clickDrawer(home, "News"));
        AppHost.network(true);
        NewsFeedServer feed = NewsFeedServer.start();
        try {
            // Points at a path of the test server that has no stories; the screen still sets an
            // adapter, with zero rows, rather than failing.
            AppConfig.newsFeedUrl = feed.baseUrl() + "/missing.xml";
            Activity news = open(home, "News", NewsActivityNew.class);
            RecyclerView list = waitForItems(news, R.id.event_cardList);
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            AppConfig.newsFeedUrl = DEFAULT_FEED;
            feed.stop();
        }
    }

    @Test
    public void searchNarrowsTheResultsAsTheUserTypesAndPicksCategories() {
        Activity search = open(home(), "Search", GlobalSearchNew.class);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // This first wait covers the initial unfiltered load, before anything is typed.
        waitForSearch(search);
        // nothing typed: the unfiltered list
        assertTrue(names(results).containsAll(Arrays.asList("Amur Tiger", "Red Square", "Samovar Summer")));

        // Matching ignores case and is not tied to the start of a name: Scarlet Sails Night and
        // Tea from the Samovar match inside; Suggestions is a header row among the results.
        type(search, "sa");
        assertEquals(Arrays.asList("Saint Basil's Cathedral", "Saint Isaac's Cathedral", "Samovar Summer",
                "Suggestions", "Scarlet Sails Night", "Tea from the Samovar"), names(results));
        // With "sai", Samovar Summer and Tea from the Samovar drop out while Sails keeps Scarlet
        // Sails Night.
        type(search, "sai");
        assertEquals(Arrays.asList("Saint Basil's Cathedral", "Saint Isaac's Cathedral", "Suggestions",
                "Scarlet Sails Night"), names(results));

        // Goes back to "sa" before picking a category, so the category filter narrows the wider
        // result set.
        type(search, "sa");
        select(search, R.id.selectCat, "Movies");
        // Picking a category reveals the subcategory row.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llSubcat).getVisibility());
        assertEquals(Collections.singletonList("Samovar Summer"), names(results));
        select(search, R.id.selectSubCat, "Drama");
        // When the filters leave nothing, the list shows a single placeholder row instead of being
        // empty.
        assertEquals(Collections.singletonList("No data found"), names(results));

        // offline, a place opens for the place pack the install unlocks
        select(search, R.id.selectCat, "World Historical Places");
        // clickRow binds every row to find the position, scrolls there and clicks the attached row
        // view.
        clickRow(results, "Saint Isaac's Cathedral");
        Intent detail = AppHost.nextStarted(search, 2000);
        assertEquals(MapViewDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the place's id and its table, whose name uses underscores
        // where the category name has spaces.
        assertEquals(105, detail.getIntExtra("term_id", 0));
        assertEquals("World_Historical_Places", detail.getStringExtra("table_name"));
        assertTrue(detail.getBooleanExtra("intent_from_search", false));
    }

    @Test
    public void onlineSearchStopsAFreeUserAtALockedResult() {
        // The search screen reads this static flag; finally resets it so later tests run offline.
        AppConfig.isOnlineMode = true;
        try {
            Activity search = open(home(), "Search", GlobalSearchNew.class);
            type(search, "sa");
            RecyclerView results = search.findViewById(R.id.recycler_view);
            // the header over the suggestions opens nothing
            clickRow(results, "Suggestions");
            // A timeout of 0 only takes what was started so far; null means the header click
            // started nothing.
            assertNull(AppHost.nextStarted(search, 0));
            clickRow(results, "Saint Isaac's Cathedral");
            Intent next = AppHost.nextStarted(search, 2000);
            // In online mode a free guest tapping a place is sent to the premium screen instead of
            // the detail.
            assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            AppConfig.isOnlineMode = false;
        }
    }

    @Test
    public void flyerShowsARandomFactAfterAMinuteIdleAndOpensItsTab() throws Exception {
        Activity home = home();
        // Moving the main looper's clock on by 61 seconds runs the idle timer that starts the
        // flyer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent started = AppHost.nextStarted(home, 1000);
        assertEquals(FlyerActivity.class.getName(), started.getComponent().getClassName());
        NewsFeedServer feed = NewsFeedServer.start();
        feed.addStory("Tram museum opens its depot", "Old carriages can be boarded on weekends.", "Wed, 15 Jul 2026 10:00:00 GMT");
        feed.addStory("Lake swimming season begins", "Lifeguards are back on four beaches.", "Tue, 14 Jul 2026 08:20:00 GMT");
        AppConfig.newsFeedUrl = feed.feedUrl();
        // Cleared first, so the items counted below can only have been loaded by this flyer
        // launch.
        ActivityHomeNew.pendingItems = null;
        Activity flyer;
        try {
            flyer = AppHost.launch(started);
            // the flyer loads the news for the flyers to come (DataLoader) and shows a fact
            AppHost.settle(1000);
            // Two stories were served, so two pending items are expected.
            assertEquals(2, ActivityHomeNew.pendingItems.size());
        } finally {
            AppConfig.newsFeedUrl = DEFAULT_FEED;
            feed.stop();
        }
        // The fact card needs no feed, so it is checked after the server has stopped.
        View card = flyer.findViewById(R.id.factLayout);
        assertEquals(View.VISIBLE, card.getVisibility());
        List<String> shown = texts(card);
        // The card's first text is the fact and its second is the tab; the fact must be one of
        // that tab's facts in DataManager.
        String fact = shown.get(0);
        String tab = shown.get(1);
        assertTrue(DataManager.getInstance().getFacts(tab, true).stream().anyMatch(f -> f.getText().equals(fact)));

        card.performClick();
        // Tapping the card starts the facts screen and finishes the flyer.
        Activity facts = AppHost.launch(AppHost.nextStarted(flyer, 1000));
        assertTrue(flyer.isFinishing());
        ViewPager pager = facts.findViewById(R.id.pager);
        // The facts pager opens on the fact's own tab.
        assertEquals(tab, pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void homeShowsTheIntroFlyerUntilItIsClosed() {
        Activity home = home();
        // On a fresh install the intro flyer is the next screen the home screen starts.
        Intent started = AppHost.nextStarted(home, 1000);
        assertEquals(HomeScreenFlyerActivity.class.getName(), started.getComponent().getClassName());
        Activity intro = AppHost.launch(started);
        assertNotNull(((android.widget.ImageView) intro.findViewById(R.id.flyer_orientation)).getBackground());
        intro.findViewById(R.id.cancelFlyer).performClick();
        assertTrue(intro.isFinishing());

        // Home from the drawer relaunches the home screen; once the intro flyer was closed,
        // nothing is started within 500 ms.
        Activity again = AppHost.launch(click(home, "Home"));
        assertNull(AppHost.nextStarted(again, 500));
    }

    @Test
    public void exitAsksForConfirmation() {
        Activity home = home();
        // Back on the home screen starts the exit confirmation instead of finishing.
        home.onBackPressed();
        Intent exitIntent = AppHost.nextStarted(home, 1000);
        assertEquals(AppExitActivity.class.getName(), exitIntent.getComponent().getClassName());

        Activity later = AppHost.launch(exitIntent);
        later.findViewById(R.id.exitLater).performClick();
        // The confirmation's result code and data are handed to home's onActivityResult through
        // the shadow, as on a return to it.
        shadowOf(home).receiveResult(exitIntent, shadowOf(later).getResultCode(), shadowOf(later).getResultIntent());
        assertFalse(home.isFinishing());

        SharedPreferences prefs = home.getSharedPreferences("myPref", 0);
        // The flag is set to true first, so that its reset to false below can be seen.
        prefs.edit().putBoolean("firebase_edubank_synced", true).apply();
        Activity yes = AppHost.launch(exitIntent);
        yes.findViewById(R.id.exitYes).performClick();
        shadowOf(home).receiveResult(exitIntent, shadowOf(yes).getResultCode(), shadowOf(yes).getResultIntent());
        // Confirming finishes the home screen and clears the synced flag in myPref.
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("firebase_edubank_synced", true));
    }

    // ------------------------------------------------------------------ helpers

    /** The feed as the app writes it; restored after each test that points it at the replacement. */
    private static final String DEFAULT_FEED = AppConfig.newsFeedUrl;

    /** A fresh install started from the launcher, signed in as a guest: the home screen. */
    private static Activity home() {
        // Each call starts from a fresh install, so every test begins in the same first-run state,
        // the intro flyer included.
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        // Up to 20 seconds are allowed for the start-up screens to reach the login screen.
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        return AppHost.follow(login, ActivityHomeNew.class, 10000);
    }

    /** Taps the drawer entry with this title; returns the screen it started, or null. */
    private static Intent clickDrawer(Activity activity, String title) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Only groups are matched by title; child entries are not searched, so only top-level
            // drawer entries can be tapped.
            if (title.equals(((MenuItem2) adapter.getGroup(g)).title)) {
                // Drains intents that are already queued, so the one returned below is the one
                // this tap started.
                while (AppHost.nextStarted(activity, 0) != null) {
                    // screens started before (the home screen's intro flyer) are left behind
                }
                // performItemClick needs the flat position, which differs from the group index
                // once a group above is expanded.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                list.performItemClick(adapter.getGroupView(g, false, null, list), flat, g);
                AppHost.settle(100);
                // Only one started intent is returned; null means the tap started nothing.
                return AppHost.nextStarted(activity, 0);
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    private static Intent click(Activity activity, String title) {
        Intent started = clickDrawer(activity, title);
        // The title serves as the assertion message, naming the entry that started nothing.
        assertNotNull(title, started);
        return started;
    }

    private static Activity open(Activity activity, String title, Class<?> expected) {
        Intent started = click(activity, title);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return AppHost.launch(started);
    }

    private static String month(Activity events) {
        // Settles first, so the label updates posted by an arrow click have run.
        AppHost.settle(100);
        return ((TextView) events.findViewById(R.id.selectDate)).getText().toString();
    }

    /** Types into the search box and waits for the search it starts. */
    private static void type(Activity search, String query) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, false);
        waitForSearch(search);
    }

    /** Picks an entry of a spinner and waits for the search it starts. */
    private static void select(Activity search, int spinnerId, String entry) {
        Spinner spinner = search.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                // setSelection fires the spinner's selection listener, which starts the search.
                spinner.setSelection(i);
                waitForSearch(search);
                // A second wait covers a search started after the first one ends.
                waitForSearch(search);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private static void waitForSearch(Activity search) {
        // Polls with a five-second wall-clock limit until the progress bar is hidden and the
        // results have an adapter; on timeout it returns without failing.
        long end = System.currentTimeMillis() + 5000;
        do {
            AppHost.settle(300);
        } while ((search.findViewById(R.id.pb_start).getVisibility() == View.VISIBLE
                || ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter() == null)
                && System.currentTimeMillis() < end);
    }

    /** Waits until the list gets its adapter. */
    private static RecyclerView waitForItems(Activity activity, int id) {
        long end = System.currentTimeMillis() + 5000;
        RecyclerView list = activity.findViewById(id);
        // Gives up quietly after five seconds, leaving any failure to the caller's assertions.
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        return list;
    }

    /** The first text of every row of the list, as each row shows when scrolled to. */
    @SuppressWarnings("unchecked")
    private static List<String> names(RecyclerView list) {
        // Rows are bound into fresh view holders rather than read from the list's children, so
        // off-screen rows are named as well.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // get(0) throws if a bound row shows no text at all.
            names.add(texts(holder.itemView).get(0));
        }
        return names;
    }

    private static void clickRow(RecyclerView list, String text) {
        int position = names(list).indexOf(text);
        // indexOf gives -1 when no row has this first text, which fails here with the text named.
        assertTrue("no row " + text, position >= 0);
        list.scrollToPosition(position);
        AppHost.settle(200);
        // After the scroll the holder at this position is attached, so the click reaches the row's
        // real listener.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The long settle lets the click start its screen before the caller reads nextStarted.
        AppHost.settle(1500);
    }
    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Decor children such as tab strips are skipped; the shown page is the one whose left
            // edge equals the scroll offset, for example page 2 at twice the pager's width.
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // String.valueOf turns a missing title into the text "null", so a tab without a title
            // still fails the comparison.
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** The texts shown in the view and its children. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank label does not shift the indexes callers rely on.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

package com.seltavik.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.DataManager;
import app.model.CategoryItem;
import app.model.HistoricalItem;
import app.model.LanguageWord;
import app.model.ReviewItem;
import model.CategoryItem2;
import model.FavouriteItem;

/**
 * The rules the screens rest on, read through DataManager from the sample that the app itself
 * installs: the launcher and SplashScreen run as on a phone until the sign-in screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static final String PLACES = "World_Historical_Places";

    /** Launches the app and follows it to the sign-in screen; by then SplashScreen has installed the data. */
    private static void start() {
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        assertTrue(AppHost.follow(first, LoginActivity.class, 20000) instanceof LoginActivity);
    }

    private static List<String> names(List<CategoryItem2> items) {
        List<String> names = new ArrayList<>();
        for (CategoryItem2 item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private static FavouriteItem review(int termId, String user, String rating, String text) {
        FavouriteItem review = new FavouriteItem();
        review.setEntityId(termId);
        review.setTermName("Red Square");
        review.setUserId(user);
        review.setRating(rating);
        review.setTableName(PLACES);
        review.setFeedback(text);
        review.setStatus(1);
        review.setTimestamp("2024-05-01 10:00:00");
        return review;
    }

    @Test
    public void listsSortSearchAndMapBounds() {
        AppHost.freshInstall();
        start();
        DataManager content = DataManager.getInstance();

        // the entity grid's three sort modes: popularity, name, free ones first; a subcategory and a city narrow it
        assertEquals(Arrays.asList("The Frozen Ferry", "Samovar Summer", "Northern Lights Express", "The Fox of Kolomna"),
                names(content.getEntities("movie", null, "", "", "", 0)));
        assertEquals(Arrays.asList("Northern Lights Express", "Samovar Summer", "The Fox of Kolomna", "The Frozen Ferry"),
                names(content.getEntities("movie", null, "", "", "", 1)));
        assertEquals(Arrays.asList("The Frozen Ferry", "The Fox of Kolomna", "Samovar Summer", "Northern Lights Express"),
                names(content.getEntities("movie", null, "", "", "", 2)));
        assertEquals(Arrays.asList("The Frozen Ferry", "Northern Lights Express"),
                names(content.getEntities("movie", new ArrayList<>(Collections.singletonList("Drama")), "", "", "", 0)));
        assertEquals(Arrays.asList("Bolshoi Theatre", "Tretyakov Gallery", "Pushkin Museum of Fine Arts"),
                names(content.getEntities("Art_Lovers", null, "Moscow", "", "", 0)));

        // search: names starting with the text, then the suggestions that hold it elsewhere; a category narrows it
        ArrayList<CategoryItem2> mine = new DataManager(true).getUserItems();
        assertEquals(Arrays.asList("Saint Basil's Cathedral", "Saint Isaac's Cathedral", "Samovar Summer"),
                names(content.searchAll("sa", "All", false, mine, 5000)));
        assertEquals(Arrays.asList("Scarlet Sails Night", "Tea from the Samovar"),
                names(content.searchAll("sa", "All", true, mine, 5000)));
        assertEquals(Collections.singletonList("Samovar Summer"), names(content.searchCategory("sa", "Movies", "Comedy", false, mine)));

        // the map's 10 km box around Red Square holds the Moscow places only, one marker per spot
        ArrayList<CategoryItem> categories = content.getCategories();
        ArrayList<CategoryItem2> markers = content.getEntitiesInBounds(categories, 55.8439f, 55.6639f, 37.7808f, 37.4608f);
        assertEquals(7, markers.size());
        CategoryItem2 redSquare = markers.get(names(markers).indexOf("Red Square"));
        assertEquals(2, redSquare.getCount());
        assertEquals(Arrays.asList("Red Square", "Pancake Week Fair"), names(content.getEntitiesAtLocation(redSquare, categories)));
        for (CategoryItem2 marker : markers) {
            assertTrue(marker.getName(), marker.getLatitude() < 56);
        }
        // with one category ticked in the map's filter, only its places
        CategoryItem art = content.getPlaceCategories().get(1);
        assertEquals(Arrays.asList("Tretyakov Gallery", "Pushkin Museum of Fine Arts", "Bolshoi Theatre"),
                names(content.getEntitiesInBounds(new ArrayList<>(Collections.singletonList(art)), 55.8439f, 55.6639f, 37.7808f, 37.4608f)));
    }

    @Test
    public void favouritesAndReviews() {
        AppHost.freshInstall();
        start();
        DataManager user = new DataManager(true);
        DataManager content = DataManager.getInstance();

        // favourites: added from two detail screens, listed per table and newest first, once each, removable
        user.addFavourite(101, "Red Square", "red_square.jpg", PLACES, content.getTableCategory(PLACES), "map_view", 0);
        user.addFavourite(401, "The Frozen Ferry", "frozen_ferry.jpg", "movie", content.getTableCategory("movie"), "list_view", 0);
        user.addFavourite(101, "Red Square", "red_square.jpg", PLACES, content.getTableCategory(PLACES), "map_view", 0);
        assertTrue(user.isFavourite(101, PLACES));
        assertFalse(user.isFavourite(101, "movie"));
        assertEquals(Collections.singletonList("Red Square"), names(user.getFavorites(PLACES)));
        assertEquals(Arrays.asList("Red Square", "The Frozen Ferry"), names(user.getFavorites(null)));
        user.removeFavourite(101, PLACES);
        assertFalse(user.isFavourite(101, PLACES));
        assertEquals(Collections.singletonList("The Frozen Ferry"), names(user.getFavorites(null)));

        // reviews: one per user and entity, a second submit replaces it, delete removes only that user's
        user.insertReview(review(101, "u1", "3.0", "Busy"));
        user.insertReview(review(101, "u2", "5.0", "Grand"));
        user.updateReview(review(101, "u1", "4.0", "Busy but grand"));
        ArrayList<FavouriteItem> mine = user.getReviews("u1", 101);
        assertEquals(1, mine.size());
        assertEquals("4.0", mine.get(0).getRating());
        assertEquals("Busy but grand", mine.get(0).getFeedback());
        assertEquals("map_view", mine.get(0).getDetailViewType());
        assertEquals(1, new DataManager(true, true).getUserReviews("u1").size());
        user.deleteReview(101, "u1");
        assertTrue(user.getReviews("u1", 101).isEmpty());
        assertEquals("Grand", user.getReviews("u2", 101).get(0).getFeedback());
    }

    @Test
    public void wordsInTheChosenLanguageAndEventsOfAMonth() {
        AppHost.freshInstall();
        start();
        DataManager content = DataManager.getInstance();
        DataManager user = new DataManager(true);

        // a favourite word is kept by its key; the word list marks it, and renders in the chosen language
        user.insertFavourite("water", "Water", "NoImage", "ld_word", content.getLabel("ld_word"), "language_view", 0);
        ArrayList<Object> favouriteIds = new ArrayList<>();
        favouriteIds.add(user.getTableItems("ld_word").get(0).getId());
        ArrayList<LanguageWord> german = content.getCategoryWords("food", "german", favouriteIds);
        List<String> renderings = new ArrayList<>();
        for (LanguageWord word : german) {
            renderings.add(word.getRendering() + (word.isFavourite() ? "*" : ""));
        }
        assertEquals(Arrays.asList("Brot", "Wasser*", "Tee"), renderings);
        assertEquals("Bread", content.getCategoryWords("food", "none", new ArrayList<>()).get(0).getRendering());
        assertEquals("Wasser", content.getFavoriteWords("german", " " + favouriteIds.get(0) + " ").get(0).getRendering());

        // events: the pages of a month, each with its own items; a month without events has none
        assertEquals(Arrays.asList("Holidays", "History"), content.getEventsForMonth(1));
        List<String> titles = new ArrayList<>();
        for (HistoricalItem item : content.getHistoricalItems("Holidays", 1)) {
            titles.add(item.getTitle());
        }
        assertEquals(Arrays.asList("1 January - New Year", "7 January - Orthodox Christmas"), titles);
        assertTrue(content.getEventsForMonth(2).isEmpty());
    }

    @Test
    public void pushedChangesThenVersionChangeResets() {
        AppHost.freshInstall();
        start();
        DataManager content = DataManager.getInstance();
        DataManager user = new DataManager(true);

        // a pushed update changes one value; a pushed delete removes the entity and its favourite's picture
        user.addFavourite(404, "Northern Lights Express", "northern_express.jpg", "movie", "Movies", "list_view", 0);
        user.addFavourite(402, "an old name", "samovar_summer.jpg", "movie", "Movies", "list_view", 0);
        content.updateRecord("movie", "402", "name", "Samovar Winter");
        content.updateRecord("movie", "402", "no_such_column", "x");
        content.deleteRecord("movie", "404");
        user.removeImage("movie", "404");
        assertEquals("Samovar Winter", content.getTermName(402, "movie"));
        assertEquals(Arrays.asList("The Frozen Ferry", "Samovar Winter", "The Fox of Kolomna"),
                names(content.getEntities("movie", null, "", "", "", 0)));
        assertEquals("NoImage", user.getFavorites("movie").get(1).getImageName());

        // what the user made and the server already holds, with a chosen language
        user.saveReview(new ReviewItem(401, "u1", "Ann", "movie", "5.0", "Lovely", "2024-05-01 10:00:00", 0L, 1, 1));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefs.edit().putString("base_lang_selected", "german")
                .putInt("MyAppVersion", prefs.getInt("MyAppVersion", 0) + 1).commit();

        // the next start sees another version: bundled content again, every review to be sent again,
        // favourites kept with their names from the content, the language's messages loaded anew
        start();
        assertEquals("Samovar Summer", content.getTermName(402, "movie"));
        assertEquals(4, content.getEntities("movie", null, "", "", "", 0).size());
        assertEquals(Arrays.asList("Samovar Summer", "Northern Lights Express"), names(user.getFavorites("movie")));
        assertEquals(0, user.getUserReviewItems("u1").get(0).getSynced());
        ArrayList<String> keys = new ArrayList<>(Collections.singletonList("msg_yes_lang"));
        assertEquals("Ja", user.getMessages(keys).get("msg_yes_lang"));
    }
}

/*
 * Robolectric tests of the map screens: place detail markers, the nearby route planner, the
 * walking-tour route and its street view, plus the bounds, polygon and directions-URL rules
 * beneath them. Screen tests call installed() first, then launch an activity with the extras its
 * grid would pass. The map's state is read by reflection from its private fields ("markers",
 * "polylines", "markerClickListener"), and marker taps go straight to the stored listener. Route
 * tests point AppConfig.directionsApiUrl at the URL DirectionsServer.start returns, and the server
 * is stopped once after the whole class.
 */
package com.seltavik.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.activity.MapViewDetailActivityNew;
import com.seltavik.cg.activity.NearByActivity;
import com.seltavik.cg.activity.RouteDetailViewActivity;
import com.seltavik.cg.russia.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.DataManager;
import app.model.CategoryItem;
import app.streetview.StreetViewDialogFragment;
import config.AppConfig;
import geo.GeoUtils;
import geo.PolygonUtils;
import model.CategoryItem2;
import model.RoutePoi;
import directions.DirectionsServer;

/**
 * The maps (jobs J7, J12, J13, J14): place detail, nearby planner, walking tour, street view, and
 * the rules they rest on. Routes come from the Directions stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The spot shared by two places, which the map draws as one stacked marker.
     */
    private static final LatLng RED_SQUARE = new LatLng(55.7539, 37.6208);

    /**
     * Runs once after all tests; the tests that start the server leave it running in between.
     */
    @AfterClass
    public static void stopServer() throws Exception {
        DirectionsServer.stop();
    }

    @Test
    public void placeDetailShowsTheNearbyMarkersOfTheSample() {
        installed();
        // The camera centres on RED_SQUARE, the point that place 101's detail is built around.
        Activity detail = AppHost.launch(placeDetail(101));

        // every Moscow place lies within 10 km; Red Square and the Pancake Week Fair share one
        // spot, drawn as the current stacked marker; nothing from Saint Petersburg
        List<Marker> markers = markers(map(detail));
        // Titles are collected in map order, since the list comparison below depends on that
        // order.
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.getPosition().equals(RED_SQUARE)) {
                assertEquals("asset:markers/currentMultipleMarker1.png", icon(marker));
            } else {
                titles.add(marker.getTitle());
            }
        }
        assertEquals(Arrays.asList("Moscow Kremlin", "Saint Basil's Cathedral", "Tretyakov Gallery",
                "Pushkin Museum of Fine Arts", "Bolshoi Theatre", "Winter Circus Days"), titles);
        // Seven markers: the six titled ones plus the stacked one for the two places at Red
        // Square.
        assertEquals(7, markers.size());
        assertEquals(RED_SQUARE, map(detail).getCameraPosition().target);
    }

    @Test
    public void nearbyPlannerDrawsARouteThroughTheSelectedStops() throws Exception {
        installed();
        AppConfig.directionsApiUrl = DirectionsServer.start();
        Activity detail = AppHost.launch(placeDetail(101));
        // Location permission is granted before the nearby planner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        detail.findViewById(R.id.btn_goto_map).performClick();
        Activity nearby = AppHost.follow(detail, NearByActivity.class, 5000);
        AppHost.settle(500);
        GoogleMap map = map(nearby);

        // select three stops on the map, then draw the route through them
        nearby.findViewById(R.id.selectDrawMarker).performClick();
        dismissHelp();
        // Tapped in this order; each stop must already have a marker, or tap fails.
        List<LatLng> stops = Arrays.asList(RED_SQUARE, new LatLng(55.7601, 37.6186), new LatLng(55.7415, 37.6208));
        for (LatLng stop : stops) {
            tap(map, stop);
        }
        // After the three selections the button's text has changed to "Draw Route".
        TextView drawButton = nearby.findViewById(R.id.selectDrawMarker);
        assertEquals("Draw Route", drawButton.getText().toString());
        drawButton.performClick();
        AppHost.settle(1500);

        // Fails unless the map holds exactly one polyline.
        List<LatLng> line = polylinePoints(map);
        for (LatLng stop : stops) {
            assertTrue("route passes " + stop, passes(line, stop));
        }
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.iv_route_play).getVisibility());
        // 0.7 km north, then 2.1 km south: 2.8 km at 40 km/h
        assertEquals("2.8 km - 04 min ", ((TextView) nearby.findViewById(R.id.txt_pathDistance)).getText().toString());
    }

    @Test
    public void routeScreenLoadsItsStopsAndRoute() throws Exception {
        installed();
        AppConfig.directionsApiUrl = DirectionsServer.start();
        Activity route = AppHost.launch(routeDetail());
        AppHost.settle(1500);

        // Markers appear in stop order, and the polyline starts at the first stop and ends at the
        // last.
        List<LatLng> stops = Arrays.asList(new LatLng(55.7601, 37.6186), RED_SQUARE, new LatLng(55.7525, 37.6231));
        List<Marker> markers = markers(map(route));
        assertEquals(3, markers.size());
        for (int i = 0; i < stops.size(); i++) {
            assertEquals(stops.get(i), markers.get(i).getPosition());
        }
        List<LatLng> line = polylinePoints(map(route));
        assertEquals(stops.get(0), line.get(0));
        assertTrue(passes(line, RED_SQUARE));
        assertEquals(stops.get(2), line.get(line.size() - 1));
        assertEquals(View.VISIBLE, route.findViewById(R.id.iv_route_play).getVisibility());
    }

    @Test
    public void streetViewFollowsTheWalkerOnTheRoute() throws Exception {
        installed();
        AppConfig.directionsApiUrl = DirectionsServer.start();
        Activity route = AppHost.launch(routeDetail());
        AppHost.settle(1500);

        // Play starts the walker along the route; the street-view button then opens the dialog,
        // and the 4.5 s wait lets the walker take its first step.
        route.findViewById(R.id.iv_route_play).performClick();
        route.findViewById(R.id.iv_streetview).performClick();
        AppHost.settle(4500);

        StreetViewDialogFragment dialog = (StreetViewDialogFragment) ((FragmentActivity) route)
                .getSupportFragmentManager().findFragmentByTag("TAG_STREETVIEW_DIALOG");
        // The panorama and its position are private fields, so they are read by reflection.
        StreetViewPanorama panorama = ReflectionHelpers.getField(dialog, "panorama");
        assertNotNull(panorama);
        LatLng shown = ReflectionHelpers.getField(panorama, "position");
        // one 15 m step south of the Bolshoi, the first stop
        assertNotNull(shown);
        // Within 1 m of 15 m from the first stop.
        assertEquals(15, GeoUtils.computeDistance(new LatLng(55.7601, 37.6186), shown), 1);
    }

    @Test
    public void distanceLabelSwitchesBetweenKilometresAndMiles() throws Exception {
        installed();
        AppConfig.directionsApiUrl = DirectionsServer.start();
        Activity route = AppHost.launch(routeDetail());
        AppHost.settle(1500);

        TextView label = route.findViewById(R.id.txt_pathDistance);
        // under a kilometre the label counts metres
        assertEquals("915 m - 01 min ", label.getText().toString());
        // 915 m is about 0.57 miles, shown to one decimal as 0.6, and the chosen unit is saved as
        // showPathInKM = false.
        label.performClick();
        assertEquals("0.6 mile - 01 min ", label.getText().toString());
        assertFalse(route.getSharedPreferences("myPref", 0).getBoolean("showPathInKM", true));
    }

    @Test
    public void boundsHoldThePlacesInsideOnlyOneMarkerPerSpot() {
        installed();
        ArrayList<CategoryItem> all = DataManager.getInstance().getPlaceCategories();
        // a box around central Moscow, north and south given either way round
        ArrayList<CategoryItem2> moscow = DataManager.getInstance().getPlacesInBounds(all, 55.70f, 55.80f, 37.70f, 37.55f);
        // Seven spots for eight places: the two at Red Square are merged into one entry with count
        // 2, and every other entry has count 1.
        assertEquals(7, moscow.size());
        for (CategoryItem2 place : moscow) {
            assertEquals(place.getLatLng().equals(RED_SQUARE) ? 2 : 1, place.getCount());
        }
        // Searches only the second category, as a one-element copy, again with north and south
        // given swapped; three of its entities fall in the box.
        ArrayList<CategoryItem> art = new ArrayList<>(all.subList(1, 2));
        ArrayList<CategoryItem2> galleries = DataManager.getInstance().getEntitiesInBounds(art, 55.80f, 55.70f, 37.70f, 37.55f);
        assertEquals(3, galleries.size());
        // A 0.01° box just south-west of Red Square holds no place.
        assertEquals(0, DataManager.getInstance().getPlacesInBounds(all, 55.75f, 55.74f, 37.60f, 37.59f).size());
    }

    @Test
    public void polygonHoldsThePointsInsideItsOutline() {
        // a U: the notch between its arms lies outside
        List<LatLng> shape = Arrays.asList(new LatLng(0, 0), new LatLng(0, 3), new LatLng(3, 3), new LatLng(3, 2),
                new LatLng(1, 2), new LatLng(1, 1), new LatLng(3, 1), new LatLng(3, 0));
        // (0.5, 1.5) lies in the U's base and (2, 0.5) in one arm; (2, 1.5) sits in the notch and
        // (-1, 1.5) beyond the base.
        assertTrue(PolygonUtils.containsLocation(new LatLng(0.5, 1.5), shape, true));
        assertTrue(PolygonUtils.containsLocation(new LatLng(2, 0.5), shape, true));
        assertFalse(PolygonUtils.containsLocation(new LatLng(2, 1.5), shape, true));
        assertFalse(PolygonUtils.containsLocation(new LatLng(-1, 1.5), shape, true));
        // Two vertices enclose no area, so no point is inside.
        assertFalse(PolygonUtils.containsLocation(new LatLng(1, 1), shape.subList(0, 2), true));
    }

    @Test
    public void directionsUrlRunsFromTheFirstStopThroughTenWaypointsToTheLast() {
        installed();
        Activity nearby = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), NearByActivity.class));
        nearby.getSharedPreferences("myPref", 0).edit().putString("app_server_key", "K1").commit();
        List<RoutePoi> stops = new ArrayList<>();
        // 13 stops, one degree of latitude apart, from 55.0 to 67.0.
        for (int i = 0; i < 13; i++) {
            stops.add(new RoutePoi("stop " + i, "", 55.0 + i, 37.0, true));
        }
        // The same list is set as the activity's selection and passed to the private method.
        ReflectionHelpers.setField(nearby, "selectedPois", stops);
        String url = ReflectionHelpers.callInstanceMethod(nearby, "buildDirectionsUrl",
                ReflectionHelpers.ClassParameter.from(List.class, stops));
        // The first stop becomes the origin and the last the destination; of the eleven stops
        // between them, only 56.0 to 65.0 become waypoints, each followed by "|", and 66.0 is left
        // out. The key comes from app_server_key.
        assertEquals(AppConfig.directionsApiUrl + "json?origin=55.0,37.0&destination=67.0,37.0&sensor=false&waypoints="
                + "56.0,37.0|57.0,37.0|58.0,37.0|59.0,37.0|60.0,37.0|61.0,37.0|62.0,37.0|63.0,37.0|64.0,37.0|65.0,37.0|"
                + "&key=K1", url);
    }

    // ------------------------------------------------------------------ the user's way in

    /** Starts the app as a user does: the launcher and the splash screen install the data. */
    private static void installed() {
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        // Follows the activities started from the launcher, through the splash screen, until
        // LoginActivity, within 20 s.
        AppHost.follow(first, LoginActivity.class, 20000);
    }

    /** The place detail with the extras the grid of a place subcategory passes. */
    private static Intent placeDetail(int termId) {
        return new Intent(RuntimeEnvironment.getApplication(), MapViewDetailActivityNew.class)
                .putExtra("table_name", "World_Historical_Places").putExtra("catName", "World Historical Places")
                .putExtra("detail_view_type", "map_view").putExtra("selected_subcat", "Squares")
                .putExtra("term_id", termId).putExtra("intent_is_unlocked_by_video", false);
    }

    /** The walking tour with the extras the grid of the route category passes. */
    private static Intent routeDetail() {
        return new Intent(RuntimeEnvironment.getApplication(), RouteDetailViewActivity.class)
                .putExtra("table_name", "route").putExtra("catName", "Walking Tours")
                .putExtra("detail_view_type", "route_view").putExtra("selected_subcat", "Walking")
                .putExtra("term_id", 1001).putExtra("term_name", "Moscow Centre Walk")
                .putExtra("term_image", "moscow_walk.jpg").putExtra("intent_is_unlocked_by_video", false);
    }

    /** Presses "Got it!" on the one-time help dialog. */
    private static void dismissHelp() {
        // The help dialog is the latest one, shown when selectDrawMarker is first pressed.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
    }

    // ------------------------------------------------------------------ what the map holds

    private static GoogleMap map(Activity activity) {
        // The map fragment keeps its map in a private field named "map".
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map);
        return ReflectionHelpers.getField(fragment, "map");
    }

    private static List<Marker> markers(GoogleMap map) {
        // Copies the list, so markers added or removed later do not change what the caller holds.
        return new ArrayList<>(ReflectionHelpers.<List<Marker>>getField(map, "markers"));
    }

    private static String icon(Marker marker) {
        // The cast selects String.valueOf(Object), so a missing icon gives "null" rather than an
        // exception.
        return String.valueOf((Object) ReflectionHelpers.getField(marker, "icon"));
    }

    /** Taps the marker standing at the position. */
    private static void tap(GoogleMap map, LatLng position) {
        // Calls the app's click listener directly with the marker, as the map would on a tap.
        GoogleMap.OnMarkerClickListener listener = ReflectionHelpers.getField(map, "markerClickListener");
        for (Marker marker : markers(map)) {
            if (marker.getPosition().equals(position)) {
                listener.onMarkerClick(marker);
                AppHost.settle(100);
                return;
            }
        }
        throw new AssertionError("no marker at " + position);
    }

    private static List<LatLng> polylinePoints(GoogleMap map) {
        List<Polyline> lines = ReflectionHelpers.getField(map, "polylines");
        assertEquals(1, lines.size());
        // The "points" field of the only polyline, in drawing order.
        return ReflectionHelpers.getField(lines.get(0), "points");
    }

    /** True when the line has a point within a metre of the position. */
    private static boolean passes(List<LatLng> line, LatLng position) {
        for (LatLng point : line) {
            // computeDistance works in metres, as the 15 m street-view check shows, so this asks
            // for a point closer than 1 m.
            if (GeoUtils.computeDistance(point, position) < 1) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Shows places near a position on a map, read from the local data manager for the visible area and
 * chosen categories, and turns picked places into an animated walking route. Stops come from
 * marker taps, a drawn shape or an itinerary preset. drawRoute queries a directions service,
 * DirectionsParseTask cuts the path into roughly 15 m steps, and RoutePlayer walks an avatar along
 * them. Startup runs onCreate, onMapReady, checkLocationPermission, setupMap, a location-settings
 * check and userLocation, which calls addNearbyMarkers. Flags such as routeReady, drawingPoisMode,
 * poisLoaded and drawingShapeMode steer taps and camera reloads, and places with id 0 open a
 * contribution form.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.MarkerInfoWindowAdapter;
import app.adapter.QuizListAdapter2;
import app.adapter.SectionedEntityAdapter;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import config.AppConfig;

import app.contribute.RoutePoiDialog;

import geo.GeoUtils;
import geo.PolygonUtils;

import listener.AdCallback;
import app.callback.SaveCallback;

import app.model.AppInfo;
import app.model.CategoryItem;
import model.CategoryItem2;
import app.model.ContributionData;
import model.RoutePoi;
import model.UserProfile;

import popup.CategorySelectorDialog;
import popup.ItemPopupSheet;
import popup.MarkerItem;

import app.streetview.DirectionsParser;
import app.streetview.StreetViewDialogFragment;
import app.streetview.StreetViewListener;

import app.data.AppUtils;
import app.data.DataManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the map-ready and maps-SDK renderer callbacks plus the connection callbacks of
 * apiClient, so several entry points below are started by the Play services libraries rather than
 * by calls inside the class.
 */
public class NearByActivity extends NavDrawerActivity implements OnMapsSdkInitializedCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Request code for the runtime fine-location prompt; onRequestPermissionsResult reacts only to
     * this value and ignores any other request.
     */
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 5;
    /**
     * Request code for the system dialog that turns on location settings; onActivityResult
     * re-reads the providers when that dialog returns.
     */
    private static final int ACCESS_FINE_LOCATION_SETTINGS_RESULT_CODE = 555;
    /**
     * Request code for the email sign-in screen opened by startConsent; a successful return writes
     * the user records and submits the pending contribution.
     */
    private static final int RC_SIGN_IN = 990;
    /**
     * Request code for the app-details settings screen opened from the permission dialog; on
     * return the fine-location permission is checked again.
     */
    private static final int SETTINGS_RESULT_CODE = 12345;

    /**
     * Avatar position saved by RoutePlayer.pause. resume puts the avatar back here, and the street
     * view dialog opens at this point while the walk is paused.
     */
    private LatLng streetViewLatLng;
    private SharedPreferences prefs10;
    /**
     * Index into routePoints where the walk was paused, copied back into the player's currentIndex
     * on resume and used by street view to face the next route point.
     */
    private int routeSegment;
    /**
     * Display height and width in pixels, measured once in onCreate; addNearbyMarkers turns the
     * screen edges into map bounds with them, so zero values would collapse the bounds to one
     * point.
     */
    private int screenHeight;
    private ItemPopupSheet speedSheet;
    private int screenWidth;
    private ItemPopupSheet itinerarySheet;
    private GoogleMap map;
    private ProgressBar progressBar;
    /**
     * Ordered route stops. Marker taps add at most 10, searchNearby fills it up to a preset count,
     * and drawRoute sends the first and last as origin and destination. Its order must match
     * poiMarkers.
     */
    private List<RoutePoi> selectedPois;
    private MarkerOptions routeStartOptions;
    /**
     * Route densified by DirectionsParseTask into points roughly stepLength metres apart;
     * RoutePlayer walks from each point to the next one, so it needs at least two entries.
     */
    private ArrayList<LatLng> routePoints;
    private GoogleApiClient apiClient;
    /**
     * Touch points of the shape being drawn, already converted to map coordinates; searchNearby
     * also fills it with the positions of the stops it picks.
     */
    private ArrayList<LatLng> drawnPoints;
    /**
     * Every place category from the data manager, in the order the category dialog lists them.
     */
    private ArrayList<CategoryItem> allCategories;
    /**
     * Categories whose places are shown on the map; starts as the caller's list or as every
     * category, and is toggled from the category dialog.
     */
    private ArrayList<CategoryItem> selectedCategories;
    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Categories whose marker image loaded, in dialog order, so a dialog position indexes straight
     * into this list when a row is tapped.
     */
    private ArrayList<CategoryItem> categoryList;
    private EditText contribute_name;
    /**
     * Places behind the markers on screen, rebuilt by addNearbyMarkers. Marker and info-window
     * clicks find the tapped place here by position, so it must stay in step with what is drawn.
     */
    private ArrayList<CategoryItem2> poiList;
    private EditText contribute_detail;
    /**
     * Places added by search or long press, with termId 0 and the user-place mark;
     * addNearbyMarkers merges them into poiList on every reload so their pins survive a map clear.
     */
    private ArrayList<CategoryItem2> userPlaces;
    private ImageView contribute_now;
    private ImageView contribute_cancel;
    private Button drawMarker;
    private LinearLayout contribute_layout;
    private Button resetButton;
    /**
     * Coordinates of the place being contributed, later written as plain "lat,lng" text by
     * fillContributionModel.
     */
    private LatLng contributeLatLng;
    private Button drawShapeButton;
    private String contributeType;
    private CircleButton routePlayButton;
    private String contributeSource;
    private CircleButton speedPopupButton;
    private String contributeTag;
    private CircleButton streetViewButton;
    private CircleButton btnSelectItinerary;
    /**
     * Radius circle drawn by searchNearby around the itinerary centre.
     */
    private Circle cview;
    private CircleButton offlineMapButton;
    private ImageView selectCategoryIcon;
    private Bundle intentExtras;
    private TextView pathDistanceText;
    private RoutePoiDialog poiInfoDialog;
    private MarkerInfoWindowAdapter infoWindowAdapter;
    /**
     * Places listed in the cluster picker dialog; both its adapter click and item click index into
     * this list by row.
     */
    private ArrayList<CategoryItem2> dialogPlaces;
    private CategorySelectorDialog categoryDialog;
    /**
     * Place passed in by the caller under term_lat_lng. When present it replaces the device
     * location, gets the current-place icon on the route and becomes the first itinerary stop if
     * inside the radius.
     */
    private LatLng initialLatLng;
    /**
     * Keeps the device awake during playback; acquired in toggleRoutePlayback and resume, released
     * in pause.
     */
    private PowerManager.WakeLock wakeLock;
    private Toolbar toolbar10;
    private String contributionKey;
    private String detailCollection;
    /**
     * Position the nearby search centres on; addNearbyMarkers reads it without a null check, so it
     * must be set before that runs.
     */
    private LatLng userLatLng;
    private PlacesClient placesClient;
    private SectionedEntityAdapter.ItemClickListener itemClickListener;
    /**
     * Contribution being built from the form; recreated after each submission by
     * setContributionInfo so fields from one submission don't leak into the next.
     */
    ContributionData contributionModel;
    private LocationManager locationManager;
    /**
     * Back-press counter. It starts from the stored value only when maybeShowInterstitial finds
     * network and no premium flag; once it reaches 5 a back press shows an interstitial instead of
     * leaving.
     */
    private int interstitialCount;
    /**
     * Second location client built in onMapLoaded; its callbacks only write log lines.
     */
    private GoogleApiClient apiClient2;
    private Marker avatarMarker;
    private FrameLayout mapFrame;
    private StreetViewDialogFragment streetViewDialog;
    /**
     * Step length in metres used to cut each route edge into walking steps; a smaller value gives
     * more points and a smoother, slower walk.
     */
    private int stepLength = 15;
    /**
     * Single animator for the whole activity; it is also the Runnable posted to handler for each
     * frame.
     */
    private RoutePlayer routePlayer = new RoutePlayer();
    private int routeStepMeters = 800;
    /**
     * True while marker taps select route stops instead of opening details; camera moves do not
     * reload markers while it is set.
     */
    private boolean drawingPoisMode = false;
    /**
     * True once two or more stops are selected, so the draw button draws the route instead of
     * entering tap mode.
     */
    private boolean routeReady = false;
    /**
     * True after a route or itinerary has been drawn; camera moves then stop reloading markers,
     * and the next draw-button press resets the map.
     */
    private boolean poisLoaded = false;
    /**
     * True while touches on the map frame draw a shape; drawPolygon clears it when the finger
     * lifts.
     */
    private boolean drawingShapeMode = false;
    private String markerFolder = "markers";
    /**
     * routeStarted stays true from the first play until stopRoute; routeRunning is true only while
     * the avatar is moving.
     */
    private boolean routeStarted = false;
    /**
     * True while the user wants the walk to play: set when play is pressed and cleared only when
     * the user presses pause. onResume and the back dialog's Not Now resume only when it is true,
     * so a walk paused by the user stays paused.
     */
    private boolean routePaused = false;
    private boolean routeRunning = false;
    /**
     * Set when the street view panorama has loaded and cleared when its dialog closes; while set,
     * each finished step moves the panorama.
     */
    private boolean streetViewReady = false;
    private boolean streetViewFollow = false;
    /**
     * Main-thread handler that drives RoutePlayer frames; pause and stopRoute remove the player's
     * pending posts from it.
     */
    private Handler handler = new Handler();
    /**
     * Markers of the route stops, in the same order as selectedPois; checkPoisNear and stopRoute
     * index both lists with the same i.
     */
    private List<Marker> poiMarkers = new ArrayList<>();
    /**
     * Time in milliseconds to walk one step between route points: 3000 at 1x, down to 250 at the
     * fastest speed. At 1x a 15 m step takes 3 s.
     */
    private int walkDurationMs = 3000;
    /**
     * Itinerary radius in metres and stop limit; the itinerary sheet overwrites both before each
     * search, so these defaults only hold until the first pick.
     */
    private double searchRadius = 5000.0;
    private int searchLimit = 4;
    /**
     * Cleared after a route download so that later taps no longer relabel the draw button as "Draw
     * Route"; resetMap sets it again.
     */
    private boolean showDrawRouteText = true;
    /**
     * Set once a position is found or location settings pass; marker reloads after camera moves,
     * category changes and resets wait for it.
     */
    private boolean hasLocationFix = false;
    private int unusedCount = 0;
    private String logTag = "MapAutoComplete";
    /**
     * Marker of the last searched or long-pressed place, removed before the next one is placed so
     * only one such pin exists.
     */
    private Marker searchMarker = null;
    /**
     * Set on camera move start and checked on idle, so idle events without a preceding move do not
     * reload markers.
     */
    private boolean cameraMoving = false;
    /**
     * Duration in seconds and distance in metres, as strings from the parsed route;
     * updateDistanceLabel parses them and hides the label if either is missing.
     */
    private String routeDuration = null;
    private String routeDistance = null;
    /**
     * Unit choice for the distance label, persisted under showPathInKM and flipped by tapping the
     * label.
     */
    private boolean showPathInKm = true;
    /**
     * Route parses that came back without a path; after 3 retries the map resets and the counter
     * returns to 0.
     */
    private int routeRetryCount = 0;
    /**
     * Set by searchNearby so the parse task shows the itinerary button again when it finishes.
     */
    private boolean routeRedrawPending = false;
    private boolean premiumAd = false;
    private boolean showBackButton = true;
    private boolean isHomeActivity = true;

    /**
     * Formats a second count for the distance label, dropping leftover seconds once past a minute.
     * 45 gives "45 sec"; 125 gives "02 min " with 5 s lost; 3725 is 62 minutes, split into 1 hour
     * and 2, giving "01 h 02 min ". Minute and hour outputs end with a space.
     */
    private static String formatDuration(int seconds) {
        String prefix;
        if (seconds < 60) {
            StringBuilder secondsText = new StringBuilder();
            secondsText.append(seconds);
            secondsText.append(" sec");
            return secondsText.toString();
        } else {
            int minutes = seconds / 60;
            if (minutes < 60) {
                StringBuilder minutesText = new StringBuilder();
                if (minutes < 10) {
                    prefix = "0";
                } else {
                    prefix = "";
                }

                minutesText.append(prefix);
                minutesText.append(minutes);
                minutesText.append(" min ");
                return minutesText.toString();
            } else {
                // Splits total minutes into whole hours and remaining minutes, e.g. 62 into 1 and
                // 2; each part is padded to two digits below 10.
                int hours = minutes / 60;
                minutes -= hours * 60;
                StringBuilder hoursText = new StringBuilder();
                if (hours < 10) {
                    prefix = "0";
                } else {
                    prefix = "";
                }

                hoursText.append(prefix);
                hoursText.append(hours);
                hoursText.append(" h ");
                if (minutes < 10) {
                    prefix = "0";
                } else {
                    prefix = "";
                }

                hoursText.append(prefix);
                hoursText.append(minutes);
                hoursText.append(" min ");
                return hoursText.toString();
            }
        }
    }

    /**
     * Checks whether Build.MODEL contains the text Pixel; toggleRoutePlayback hides the street
     * view button on such devices.
     */
    public boolean isPixelDevice() {
        if (!Build.MODEL.contains("Pixel")) {
            return false;
        }
        System.out.println("Device name : Yes Its a pixel device");
        return true;
    }

    /**
     * True when either the GPS or the network provider is on; also stores the LocationManager in a
     * field as a side effect.
     */
    public boolean isLocationEnabled() {
        locationManager = (LocationManager) getSystemService("location");
        return locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");
    }

    /**
     * Sets userLatLng, centres the camera on it at zoom 11 and draws the nearby markers. Needs
     * fine or coarse permission; without either it returns and nothing changes.
     */
    private void userLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A place passed in by the caller takes priority over the device position, so the map
        // opens around that place.
        LatLng latLng = this.initialLatLng;
        if (latLng != null) {
            this.userLatLng = latLng;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11.0f));
            hasLocationFix = true;
            if (userLatLng != null) {
                addNearbyMarkers();
            }

        } else {
            // Asks the fused provider for its cached last fix. The listener is bound to this
            // activity, so it is removed if the activity stops before the answer arrives.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 11.0f));
                                hasLocationFix = true;
                                if (userLatLng != null) {
                                    addNearbyMarkers();
                                }

                            } else {
                                // No cached fix means there is nothing to centre on, so the screen
                                // closes.
                                finish();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Flat-earth distance in km using 111 km per degree, with the longitude difference scaled by
     * the cosine of b's latitude. For a=(60.00,30.00) and b=(60.01,30.02): x = 0.5·111·0.02 =
     * 1.11, y = 111·0.01 = 1.11, distance ≈ 1.57 km. Accuracy drops over long distances.
     */
    private double distanceKm(LatLng a, LatLng b) {
        double x = Math.cos(Math.PI * b.latitude / 180.0) * 111.0 * (Math.abs(b.longitude - a.longitude));
        double y = 111.0 * (Math.abs(b.latitude - a.latitude));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Runs once location permission is granted: enables the map tools, turns on the blue location
     * dot and installs every map listener. Without permission it returns before any listener is
     * set, so taps, long presses and camera moves then do nothing.
     */
    private void setupMap() {
        resetButton.setEnabled(true);
        drawShapeButton.setEnabled(true);
        drawMarker.setEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setBuildingsEnabled(true);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        userPlaces = new ArrayList<>();

        // Create a new PlacesClient instance
        placesClient = Places.createClient(this);
        // Initialize the AutocompleteSupportFragment.
        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.search_place_autocomplete);

        // Specify the types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME);
        // Only id, coordinates and name come back from autocomplete, which is all onPlaceSelected
        // reads.
        autocompleteFragment.setPlaceFields(fields);

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // A picked search result replaces the previous one: the old pin, userPlaces and
                // every user-place item in poiList are removed first.
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                userPlaces.clear();

                if (poiList != null) {
                    for (int i = 0; i < poiList.size(); i++) {
                        if (poiList.get(i).isUserPlace()) {
                            poiList.remove(i);
                        }
                    }
                }

                Log.i(logTag, "Place: " + place.getName());
                Log.i(logTag, "Coordinate: " + place.getLatLng());
                // Wrapped as a user place with termId 0, so tapping its info window opens the
                // contribution form. It goes only into userPlaces; it joins poiList at the next
                // addNearbyMarkers.
                CategoryItem2 item = new CategoryItem2();
                item.setTermId(0);
                item.setName(place.getName().toString());
                item.setLatitude(String.valueOf(place.getLatLng().latitude));
                item.setLongitude(String.valueOf(place.getLatLng().longitude));
                item.setUserPlace(true);
                userPlaces.add(item);
                // Moving the camera fires move-start and idle, which reload markers while no mode
                // is active, and that reload merges this place in from userPlaces.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 11.0f));
                MarkerOptions marker = new MarkerOptions();
                marker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/user_position.png"));
                marker.title(place.getName().toString()).position(place.getLatLng());
                searchMarker = map.addMarker(marker);
            }

            @Override
            public void onError(Status status) {
                Log.i(logTag, "An error occurred: " + status);
            }
        });
        // Long press drops a "Your place" pin that can become a route stop or a contribution spot,
        // with the same replace-previous rule as search.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                userPlaces.clear();

                if (poiList != null) {
                    for (int i = 0; i < poiList.size(); i++) {
                        if (poiList.get(i).isUserPlace()) {
                            poiList.remove(i);
                        }
                    }
                }

                CategoryItem2 item = new CategoryItem2();
                item.setTermId(0);
                item.setName("Your place");
                item.setLatitude(String.valueOf(latLng.latitude));
                item.setLongitude(String.valueOf(latLng.longitude));
                item.setUserPlace(true);
                userPlaces.add(item);
                // When poiList already exists the new place is added at once so marker taps can
                // match it; otherwise an empty list is created and the place waits for the next
                // reload.
                if (poiList == null) {
                    poiList = new ArrayList<>();
                } else {
                    poiList.addAll(userPlaces);
                }

                MarkerOptions marker = new MarkerOptions();
                marker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/user_position.png"));
                marker.title("Add place").position(latLng);
                searchMarker = map.addMarker(marker);
            }
        });
        // Runs after the map finishes its first render: hides the spinner, shows the optional
        // controls, then checks that location settings allow high-accuracy positioning.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                progressBar.setVisibility(View.GONE);
                // The show_iternary resource decides whether the itinerary button appears at all;
                // the same check repeats wherever the button is shown again.
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    btnSelectItinerary.setVisibility(View.VISIBLE);
                } else {
                    btnSelectItinerary.setVisibility(View.GONE);
                }
                if (!AppConfig.isSharedApp) {
                    selectCategoryIcon.setVisibility(View.VISIBLE);
                }
                drawShapeButton.setEnabled(true);
                resetButton.setEnabled(true);
                drawMarker.setEnabled(true);
                // Builds and connects a second location client; its callbacks only log, and the
                // settings check below does not depend on it.
                apiClient2 =
                        new GoogleApiClient.Builder(NearByActivity.this)
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(
                                        new GoogleApiClient.ConnectionCallbacks() {

                                            @Override
                                            public void onConnected(Bundle bundle) {
                                                System.out.print("Connected google api client");
                                            }

                                            @Override
                                            public void onConnectionSuspended(int i) {
                                                System.out.print("Connection Suspended google api client");
                                            }
                                        })
                                .addOnConnectionFailedListener(
                                        new GoogleApiClient.OnConnectionFailedListener() {
                                            @Override
                                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                                System.out.print("Connection Failed google api client");
                                            }
                                        }).build();
                apiClient2.connect();
                // The request only describes the accuracy needed for the settings check; no
                // location updates are subscribed here.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(30000);
                locationRequest.setFastestInterval(5000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);
                Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(NearByActivity.this)
                        .checkLocationSettings(builder.build());
                result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        try {
                            // getResult throws ApiException when the settings are not met;
                            // reaching the next line means a position can be read now.
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                            hasLocationFix = true;
                            if (userLatLng == null) {
                                userLocation();
                            }

                        } catch (ApiException ex) {
                            // Only a resolvable failure shows the system dialog; its answer
                            // arrives in onActivityResult under
                            // ACCESS_FINE_LOCATION_SETTINGS_RESULT_CODE. Other failures, and
                            // errors while sending the dialog, leave the map without a position.
                            if (ex.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                try {
                                    ResolvableApiException resolvableApiException = ((ResolvableApiException) ex);
                                    resolvableApiException.startResolutionForResult(NearByActivity.this, ACCESS_FINE_LOCATION_SETTINGS_RESULT_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                } catch (ClassCastException e) {
                                }
                            }
                        }
                    }
                });
            }
        });
        // Tap handling depends on drawingPoisMode: in select mode a tap toggles the place as a
        // route stop, otherwise it shows details. Places are matched to the tapped marker by exact
        // coordinate equality.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (drawingPoisMode) {

                    for (int i = 0; i < poiList.size(); i++) {
                        // Each toggle removes the tapped marker and adds a new one built from m
                        // with the new icon.
                        MarkerOptions m = new MarkerOptions();

                        if (Double.compare(marker.getPosition().latitude, poiList.get(i).getLatitude()) == 0 && Double.compare(marker.getPosition().longitude, poiList.get(i).getLongitude()) == 0) {
                            // With stops already chosen, the tapped place is looked up among them:
                            // found means deselect, not found means select.
                            if (selectedPois.size() != 0) {
                                boolean found = false;
                                int k = 0;
                                while (true) {
                                    if (k >= selectedPois.size()) {
                                        k = 0;
                                        break;
                                    } else if (Double.compare(marker.getPosition().latitude, selectedPois.get(k).getLatitude()) == 0 && Double.compare(marker.getPosition().longitude, selectedPois.get(k).getLongitude()) == 0) {
                                        found = true;
                                        break;
                                    } else {
                                        k++;
                                    }
                                }
                                // Deselect: drop the stop and restore the normal icon, the shared
                                // multiple-marker asset for places with more than one entry or the
                                // category asset otherwise.
                                if (found) {
                                    selectedPois.remove(k);
                                    marker.remove();
                                    m.position(poiList.get(i).getLatLng()).title(poiList.get(i).getName());
                                    if (poiList.get(i).getCount() > 1) {
                                        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        TextView markerTxt = (TextView) li.inflate(R.layout.custom_marker, null).findViewById(R.id.markerTxt);
                                        if (poiList.get(i).getCount() > 99) {
                                            markerTxt.setText("99+");
                                            markerTxt.setTextSize(12);
                                        } else {
                                            markerTxt.setText("" + poiList.get(i).getCount());
                                            markerTxt.setTextSize(15);
                                        }
                                        try {
                                            m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + poiList.get(i).getCategory() + "Marker.png"));
                                        }

                                    } else {
                                        m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + poiList.get(i).getCategory() + "Marker.png"));
                                    }

                                } else {
                                    // Selection is capped at 10 stops; the eleventh tap shows a
                                    // toast and leaves markers and stops unchanged.
                                    if (selectedPois.size() >= 10) {
                                        AppUtils.showToastWithDuration(NearByActivity.this, getString(R.string.maxPoiAddMsg), Toast.LENGTH_SHORT);
                                        break;
                                    }
                                    selectedPois.add(new RoutePoi(poiList.get(i).getName(), poiList.get(i).getDescription(), poiList.get(i).getLatitude(), poiList.get(i).getLongitude(), true));
                                    marker.remove();
                                    m.position(poiList.get(i).getLatLng()).title(poiList.get(i).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                                }
                                map.addMarker(m);
                            } else {
                                // First stop: nothing to look up, so the place is selected
                                // directly and the form's name field is cleared.
                                contribute_name.setText("");
                                marker.remove();
                                m.position(poiList.get(i).getLatLng()).title(poiList.get(i).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                                map.addMarker(m);

                                selectedPois.add(new RoutePoi(poiList.get(i).getName(), poiList.get(i).getDescription(), poiList.get(i).getLatitude(), poiList.get(i).getLongitude(), true));
                            }
                            break;
                        }
                    }
                    // Cleared so the next draw-button press enters or finishes selection instead
                    // of resetting the map.
                    poisLoaded = false;
                } else {

                    // Outside select mode, a marker for several places (count above 1) opens a
                    // list of the places at that spot, and a single place shows its info window.
                    for (int i = 0; i < poiList.size(); i++) {
                        if (marker.getPosition().latitude == poiList.get(i).getLatitude() && marker.getPosition().longitude == poiList.get(i).getLongitude()) {
                            if (poiList.get(i).getCount() > 1) {
                                itemClickListener = new SectionedEntityAdapter.ItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        openPlaceDetail(dialogPlaces.get(position).getTermId(), dialogPlaces.get(position).getCategory(), dialogPlaces.get(position).getName(), dialogPlaces.get(position).getLatLng());
                                    }
                                };
                                ArrayList<CategoryItem> categories = new ArrayList<>();
                                // With no category filter, the list is built for the category of
                                // the first poiList entry only.
                                if (selectedCategories.size() == 0) {
                                    categories.add(new CategoryItem("", poiList.get(0).getCategory()));
                                    dialogPlaces = DataManager.getInstance().getPlacesAt(poiList.get(i), categories);
                                } else {
                                    dialogPlaces = DataManager.getInstance().getPlacesAt(poiList.get(i), selectedCategories);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                                TextView myMsg = new TextView(NearByActivity.this);
                                myMsg.setText("Select Location");
                                myMsg.setTextColor(NearByActivity.this.getApplicationContext().getResources().getColor(R.color.white));
                                myMsg.setPadding(10, 10, 10, 10);
                                myMsg.setGravity(Gravity.CENTER);
                                myMsg.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.title_bg));
                                myMsg.setTextSize(20);
                                // The adapter gets the caller's term name, if any, and the marker
                                // folder for row icons.
                                QuizListAdapter2 listAdapter = new QuizListAdapter2(NearByActivity.this, dialogPlaces, intentExtras != null ? intentExtras.getString("term_name") : null, markerFolder);
                                builder.setCancelable(true)
                                        .setCustomTitle(myMsg)
                                        .setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openPlaceDetail(dialogPlaces.get(which).getTermId(), dialogPlaces.get(which).getCategory(), dialogPlaces.get(which).getName(), dialogPlaces.get(which).getLatLng());
                                            }
                                        });
                                Dialog dialog = builder.show();
                                dialog.show();
                            } else {
                                // A new adapter per tap; the info window's own click is handled by
                                // onInfoWindowClick.
                                infoWindowAdapter = new MarkerInfoWindowAdapter(NearByActivity.this);
                                map.setInfoWindowAdapter(infoWindowAdapter);
                                marker.showInfoWindow();
                            }
                        }
                    }
                }
                // Recomputed after every tap: two stops are the least a route needs, so at two or
                // more the draw button turns into "Draw Route", unless a route was just fetched.
                if (selectedPois.size() >= 2) {
                    if (showDrawRouteText) {
                        drawMarker.setText("Draw Route");
                        drawMarker.setTextColor(Color.BLUE);
                    }
                    routeReady = true;
                } else {
                    drawMarker.setText(getString(R.string.nearbySelectMarker));
                    drawMarker.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                    routeReady = false;
                }
                // Returning true consumes the tap, so the map skips its default centring and
                // info-window behaviour; the branch above opens the window itself when needed.
                return true;
            }
        });

        // Reset here so that idle events arriving before any real move don't trigger a reload.
        cameraMoving = false;
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                cameraMoving = true;
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Markers reload for the new viewport only after a real move and only while no
                // route, selection or shape is on screen, since map.clear would wipe them.
                if (map != null && cameraMoving) {
                    cameraMoving = false;
                    if (!routeReady && !drawingPoisMode && !poisLoaded && !drawingShapeMode) {
                        // A zoom below 10 is pushed back to 10, which limits how large an area the
                        // bounds query covers.
                        if (map.getCameraPosition().zoom < 10)
                            map.animateCamera(CameraUpdateFactory.zoomTo(10));
                        map.clear();
                        if (hasLocationFix)
                            addNearbyMarkers();
                    }
                }

            }
        });

        // Opens the first poiList place whose GeoUtils.computeDistance to the marker is below 1.0;
        // places with termId 0 open the contribution form instead.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (int i = 0; i < poiList.size(); i++) {
                    if (GeoUtils.computeDistance(marker.getPosition(), poiList.get(i).getLatLng()) < 1.0) {
                        openPlaceDetail(poiList.get(i).getTermId(), poiList.get(i).getCategory(), poiList.get(i).getName(), poiList.get(i).getLatLng());
                        return;
                    }
                }

            }
        });
    }

    /**
     * Removes everything drawn and every selection, then redraws nearby markers if a position is
     * known. Modes and button states are left to the caller; resetMap handles those.
     */
    private void clearMapState() {
        map.clear();
        selectedPois.clear();
        userPlaces.clear();
        if (hasLocationFix && userLatLng != null) {
            addNearbyMarkers();
        }
        if (!AppConfig.isSharedApp) {
            selectCategoryIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the screen to browsing: markers reloaded, camera back to the caller's place at zoom
     * 10 or zoomed to 11 in place, all modes off, route controls hidden and speed back to 1x. A
     * started walk is stopped.
     */
    private void resetMap() {
        clearMapState();
        if (initialLatLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLatLng, 10));
        } else {
            map.animateCamera(CameraUpdateFactory.zoomTo(11));
        }
        drawMarker.setText(getString(R.string.nearbySelectMarker));
        drawMarker.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
        drawShapeButton.setText(getString(R.string.drawShape));
        drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
        if (getResources().getBoolean(R.bool.show_iternary)) {
            btnSelectItinerary.setVisibility(View.VISIBLE);
            btnSelectItinerary.setImageResource(R.drawable.ic_map_itinerary);
        } else {
            btnSelectItinerary.setVisibility(View.GONE);
        }
        drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
        drawMarker.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
        routeReady = false;
        drawingPoisMode = false;
        poisLoaded = false;
        drawingShapeMode = false;
        showDrawRouteText = true;
        contribute_name.setText("");
        contribute_detail.setText("");
        drawnPoints.clear();
        drawShapeButton.setEnabled(true);
        drawMarker.setEnabled(true);
        walkDurationMs = 3000;
        speedPopupButton.setImageResource(R.drawable.ic_onex);
        selectedPois.clear();
        routePlayButton.setVisibility(View.GONE);
        streetViewButton.setVisibility(View.GONE);
        speedPopupButton.setVisibility(View.GONE);
        pathDistanceText.setVisibility(View.GONE);
        // stopRoute removes the avatar marker, so it runs only once a walk has begun.
        if (routeStarted || routeRunning) {
            routePlayer.finishRoute();
        }
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * termId 0 marks a place outside the data set, such as a search result or long-press pin,
     * which opens the contribution form instead of the detail screen.
     */
    private void openPlaceDetail(int termId, String tableName, String placeName, LatLng latlng) {
        if (termId == 0) {
            showContributionForm(placeName, latlng);
        } else {
            if (!DataManager.getInstance().isPremiumTerm(termId, tableName) && !prefs10.getBoolean("is_premium_all", false)) {
                prefs10.getBoolean("is_premium_place", false);
            }

            // The detail screen gets the term id, its table and intentFromNearby, which tells it
            // where it was opened from.
            Intent singleActivityIntent = new Intent(NearByActivity.this, MapViewDetailActivityNew.class);
            singleActivityIntent.putExtra("term_id", termId);
            singleActivityIntent.putExtra("table_name", tableName);
            singleActivityIntent.putExtra("intentFromNearby", true);
            startActivity(singleActivityIntent);
        }
    }

    /**
     * Downloads the directions reply off the main thread, then on the main thread hands it to
     * DirectionsParseTask and locks the route controls.
     */
    private class DirectionsFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays up until DirectionsParseTask.onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... url) {
            // Starts empty so a failed download still returns a string; an empty body fails JSON
            // parsing, the parse task gets null and takes its retry branch.
            String data = "";

            try {
                data = fetchUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // fetchUrl returns a string or throws into the catch above, so result here is the body
            // or empty.
            if (result != null) {
                DirectionsParseTask parserTask = new DirectionsParseTask();
                parserTask.execute(result);
            }
            // While the route is parsed, selection and play controls are disabled; the parse task
            // shows the play button again if a path arrives.
            showDrawRouteText = false;
            drawMarker.setEnabled(false);
            drawMarker.setText(getString(R.string.nearbySelectMarker));
            drawMarker.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
            drawMarker.setTextColor(Color.LTGRAY);
            routePlayButton.setVisibility(View.GONE);
            streetViewButton.setVisibility(View.GONE);
            speedPopupButton.setVisibility(View.GONE);
            selectCategoryIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Reads the whole HTTP reply into one string with line breaks dropped. Errors inside the try
     * are printed and give an empty string.
     */
    private String fetchUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // The connection is wrapped by Firebase Performance so the request's timing is
            // recorded.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Parses the directions JSON in the background, then on the main thread draws the path, builds
     * routePoints and updates the distance label, or retries when no path came back.
     */
    private class DirectionsParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Vertices of the last parsed path; null when nothing was parsed, which selects the retry
         * branch.
         */
        private ArrayList<LatLng> routeSteps;
        private float stepMeters;
        private LatLng stepPoint;
        private double stepBearing;
        /**
         * Index of the path vertex used as the avatar start; nothing changes it from 0.
         */
        protected int routeIndex = 0;

        public DirectionsParseTask() {
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null on any parse error, including an empty reply.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            PolylineOptions lineOptions = null;
            // Each route overwrites routeSteps and lineOptions, so only the last route is drawn
            // and walked.
            for (int i = 0; result != null && i < result.size(); i++) {
                routeSteps = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    try {
                        // Overwritten for every point, so the label shows what the last point
                        // holds; a point without these keys sets them to null and the label stays
                        // hidden.
                        routeDuration = point.get("duration");
                        routeDistance = point.get("distance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    routeSteps.add(position);
                }
                lineOptions.addAll(routeSteps);
                lineOptions.width(4);
                lineOptions.color(Color.BLUE);
            }
            // With a path, the play button appears and the line is drawn before the walking points
            // are built.
            if (routeSteps != null) {
                routePlayButton.setVisibility(View.VISIBLE);
                map.addPolyline(lineOptions);
                // Start marker for the avatar at the first path vertex, later passed to
                // RoutePlayer.play.
                routeStartOptions = new MarkerOptions();
                routeStartOptions.position(routeSteps.get(this.routeIndex));
                routeStartOptions.draggable(true);
                routePoints = new ArrayList<>();
                int i = 0;
                // Trace for a 40 m edge: ceil(40/15) is 3; step 1 adds src and the 15 m point,
                // step 2 the 30 m point, step 3 (45 ≥ 40) adds dest, giving src, 15, 30, dest. An
                // edge under 15 m adds only dest, and a zero-length edge adds nothing.
                while (i < routeSteps.size() - 1) {
                    LatLng src = routeSteps.get(i);
                    i++;
                    LatLng dest = routeSteps.get(i);
                    stepMeters = toLocation(src).distanceTo(toLocation(dest));
                    // split this edge into pieces of stepLength metres
                    int nSteps = (int) Math.ceil(stepMeters / stepLength);
                    LatLng point = null;
                    for (int step = 1; step <= nSteps; step++) {
                        stepPoint = src;
                        // Every step of an edge uses the heading from src to dest, so the
                        // generated points lie on one line from src.
                        stepBearing = GeoUtils.computeHeading(src, dest);
                        if (stepLength * step < stepMeters) {
                            try {
                                if (point == null) {
                                    routePoints.add(stepPoint);
                                    point = GeoUtils.computeOffset(stepPoint, stepLength, stepBearing);
                                } else {
                                    point = GeoUtils.computeOffset(point, stepLength, stepBearing);
                                }
                                routePoints.add(point);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            routePoints.add(dest);
                        }
                    }
                }
                updateDistanceLabel();
            } else {
                // No path: nudge the camera by 0.00001° at zoom 13, reload markers and ask again,
                // up to 3 times; the fourth failure resets the map and shows a toast.
                routeRetryCount++;
                if (routeRetryCount <= 3) {
                    LatLng position = map.getCameraPosition().target;
                    Double latVal = position.latitude + 0.00001;
                    Double lngVal = position.longitude + 0.00001;
                    LatLng camLocation = new LatLng(latVal, lngVal);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(camLocation, 13));
                    if (hasLocationFix) {
                        map.clear();
                        addNearbyMarkers();
                    }
                    drawRoute();
                } else {
                    routeRetryCount = 0;
                    routePlayButton.setVisibility(View.GONE);
                    AppCompatActivity activity = NearByActivity.this;
                    AppUtils.showToastWithDuration(activity, activity.getResources().getString(R.string.routePathNotDrawMgs), Toast.LENGTH_LONG);
                    resetMap();
                }
            }
            // Set only by searchNearby, so the itinerary button comes back after an itinerary
            // route finishes loading.
            if (routeRedrawPending) {
                routeRedrawPending = false;
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    btnSelectItinerary.setVisibility(View.VISIBLE);
                } else {
                    btnSelectItinerary.setVisibility(View.GONE);
                }
            }
            // Marks a route as shown: camera moves stop reloading markers and the next draw-button
            // press resets the map.
            poisLoaded = true;
            routeReady = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Converts screen pixels to map coordinates after rounding each float to an int. Needs the map
     * laid out; a zero screen size maps every edge to the same point.
     */
    private LatLng screenToLatLng(float x, float y) {
        int x1 = Integer.parseInt(String.valueOf(Math.round(x)));
        int y1 = Integer.parseInt(String.valueOf(Math.round(y)));
        Point point = new Point(x1, y1);
        return map.getProjection().fromScreenLocation(point);
    }

    private Drawable getDrawableRes(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    /**
     * Initial bearing from a to b in degrees east of true north, from -180 to 180, as
     * Location.bearingTo returns it.
     */
    private float computeBearing(LatLng a, LatLng b) {
        return toLocation(a).bearingTo(toLocation(b));
    }

    /**
     * Wraps coordinates in a Location so its distance and bearing helpers can be used; the
     * provider name plays no part.
     */
    private Location toLocation(LatLng latLng) {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Prepares a fresh contribution model with the app fields and the current local time as
     * yyyy-MM-dd HH:mm:ss, so the next submission starts clean.
     */
    private void setContributionInfo() {
        this.contributionModel = new ContributionData();
        this.contributionModel.setAppName("Russia");
        this.contributionModel.setAppId("220");
        this.contributionModel.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (!AppConfig.isSharedApp) {
            if (AppConfig.isFreeApp) {
                this.contributionModel.setFreeAppName("Russia");
            } else {
                this.contributionModel.setPaidAppName("Russia");
            }
        }
    }

    /**
     * Fills the category dialog with one row per category that has a marker image, ticks the
     * selected ones and wires toggling to a marker reload.
     */
    private void loadCategories() {
        this.categoryDialog = new CategorySelectorDialog(this, 1);
        for (int p = 0; p < this.allCategories.size(); p++) {
            try {
                // A category whose marker asset is missing throws here and is skipped entirely, so
                // dialog rows and categoryList are appended together in the same order.
                Drawable img = Drawable.createFromStream(getAssets().open("markers/" + this.allCategories.get(p).getKey() + "Marker.png"), null);
                this.categoryDialog.addItem(new MarkerItem(1, this.allCategories.get(p).getName(), img));
                this.categoryList.add(this.allCategories.get(p));
                boolean isFav = false;
                // A row is ticked when its name matches a selected category, ignoring case.
                for (int j = 0; j < this.selectedCategories.size(); j++) {
                    if (this.allCategories.get(p).getName().equalsIgnoreCase(this.selectedCategories.get(j).getName())) {
                        isFav = true;
                    }
                }
                if (isFav) {
                    ((ImageView) this.categoryDialog.getItemView(p).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
                } else {
                    ((ImageView) this.categoryDialog.getItemView(p).findViewById(R.id.chk_icon)).setImageResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Toggles the tapped category by key and updates its tick, then clears the map and the
        // stops and reloads markers with the new filter.
        this.categoryDialog.setOnItemClickListener(new CategorySelectorDialog.CategoryClickListener() {
            @Override
            public void onCategoryClick(CategorySelectorDialog dialog, int position, int which) {
                dialog.toggleItem(position);
                if (selectedCategories.size() > 0) {
                    boolean isPresent = false;
                    for (int i = 0; i < selectedCategories.size(); i++) {
                        if (selectedCategories.get(i).getKey().equalsIgnoreCase(categoryList.get(position).getKey())) {
                            selectedCategories.remove(i);
                            ((ImageView) dialog.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(0);
                            isPresent = true;
                        }
                    }
                    if (!isPresent) {
                        selectedCategories.add(categoryList.get(position));
                        ((ImageView) dialog.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
                    }
                } else {
                    selectedCategories.add(categoryList.get(position));
                    ((ImageView) dialog.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
                }
                // Any drawn route or stops are dropped because the visible places change with the
                // filter.
                map.clear();
                selectedPois.clear();
                if (hasLocationFix && userLatLng != null)
                    addNearbyMarkers();
            }
        }, false);
    }

    /**
     * Replaces the markers with only the places inside the drawn polygon, using the same icon
     * rules as addNearbyMarkers.
     */
    private void drawPolygonMarker(final Polygon polygon) {
        // Clearing also removes the polygon just added, which drawPolygon draws again afterwards.
        this.map.clear();
        // Looks only at the first 200 poiList entries, so places past that index are never shown
        // even when inside the shape.
        for (int i = 0; i < this.poiList.size() && i < 200; i++) {
            MarkerOptions m = new MarkerOptions();
            // Keeps only places whose position lies inside the drawn outline.
            if (PolygonUtils.containsLocation(this.poiList.get(i).getLatLng(), polygon.getPoints(), true)) {
                m.position(this.poiList.get(i).getLatLng());
                if (this.poiList.get(i).getCount() > 1) {
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    TextView markerTxt = (TextView) li.inflate(R.layout.custom_marker, null).findViewById(R.id.markerTxt);
                    if (this.poiList.get(i).getCount() > 99) {
                        markerTxt.setText("99+");
                        markerTxt.setTextSize(12);
                    } else {
                        markerTxt.setText("" + this.poiList.get(i).getCount());
                        markerTxt.setTextSize(15);
                    }
                    try {
                        m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/Marker.png"));
                    }

                } else {
                    m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + this.poiList.get(i).getCategory() + "Marker.png")).title(poiList.get(i).getName());
                }
                this.map.addMarker(m);
            }
        }
    }

    /**
     * Adds one more polyline through all points so far; during a drag each move adds another line
     * on top, and all of them go when the map is cleared.
     */
    private void drawPolyline(ArrayList<LatLng> polygonPoints) {
        try {
            map.addPolyline(new PolylineOptions().addAll(polygonPoints).width(3).color(ContextCompat.getColor(NearByActivity.this, R.color.shape_lineColor)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the drawn outline into a filled polygon, keeps only the markers inside it and leaves
     * shape mode with the route-selection button enabled again.
     */
    private void drawPolygon(ArrayList<LatLng> polygonPoints) {
        try {
            PolygonOptions polygon = new PolygonOptions();
            polygon.addAll(polygonPoints);
            polygon.strokeColor(ContextCompat.getColor(NearByActivity.this, R.color.shape_lineColor));
            polygon.strokeWidth(3);
            polygon.fillColor(ContextCompat.getColor(NearByActivity.this, R.color.shape_bg));
            drawPolygonMarker(map.addPolygon(polygon));
            drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
            drawShapeButton.setText(getString(R.string.reDrawShape));
            drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
            drawMarker.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
            drawMarker.setEnabled(true);
            // drawPolygonMarker cleared the map, so the polygon is added a second time to be
            // visible with the filtered markers.
            map.addPolygon(polygon);
            drawingShapeMode = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the model for the next contribution, then confirms to the user.
     */
    private void showContributionSubmitted() {
        setContributionInfo();
        AppUtils.showToastWithDuration(this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Completes the model from the form, sends it to the saving service and hides the form without
     * waiting for the result.
     */
    private void submitContribution() {
        fillContributionModel();
        // Signed-in users are credited by their label; otherwise the guest text from resources is
        // used.
        if (this.firebaseAuth.getCurrentUser() != null) {
            this.contributionModel.setUserName(AppUtils.getUserLabel(this));
        } else {
            this.contributionModel.setUserName(getResources().getString(R.string.sign_in_guest_text));
        }
        // New contributions start with status 0 and source "nearby".
        this.contributionModel.setStatus(0);
        this.contributionModel.setSource("nearby");
        try {
            Intent intent = new Intent(this, SaveContributionToFirebaseService.class);
            // Each callback posts its view changes with runOnUiThread, so they reach the views on
            // the main thread whichever thread the service calls back on.
            SaveContributionToFirebaseService.saveContribution(this, System.currentTimeMillis(), AppUtils.toTitleCase("Places"), intent, new SaveCallback() {

                        @Override
                        public void onSaveStarted() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    contribute_detail.setText("");
                                }
                            });
                        }

                        @Override
                        public void onSaveSucceeded() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    showContributionSubmitted();
                                }
                            });
                        }

                        // A failed save still ends with the same confirmation; the form is emptied
                        // and the model fields set to NA first.
                        @Override
                        public void onSaveFailed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    contribute_name.setText("");
                                    contribute_detail.setText("");
                                    contributionModel.setPlaceName("NA");
                                    contributionModel.setDetail("NA");
                                    showContributionSubmitted();
                                }
                            });
                        }
                    }, this.contributionModel
            );
        } catch (Exception e2) {
            // If starting the save throws, the spinner hides and the user still sees the
            // confirmation.
            e2.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showContributionSubmitted();
        }

        // The progress dialog opened in onActivityResult after sign-in is closed here, right after
        // the save starts.
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.contribute_layout.setVisibility(View.GONE);
    }

    /**
     * Shows the contribution form for a point and installs the submit and cancel handlers; the
     * handlers are replaced each time the form opens.
     */
    private void showContributionForm(String tag, LatLng latlng) {
        this.contribute_layout.setVisibility(View.VISIBLE);
        this.contribute_name.setText("");
        this.contributeLatLng = latlng;
        this.contribute_detail.setText("");
        System.out.println("contri check : " + this.contribute_detail.getText().toString());
        this.contributeType = "contribute";
        this.contributeSource = DataManager.getInstance().getText("map_view");
        this.contributeTag = "contribute";
        // Submit reads the form only when pressed, so the text typed after opening is what gets
        // sent.
        this.contribute_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contributeNameValue = NearByActivity.this.contribute_name.getText().toString().trim();
                // A place name is required; the check runs on the trimmed text, so spaces alone
                // count as empty.
                if (contributeNameValue == null || contributeNameValue.equalsIgnoreCase("")) {
                    AppUtils.showToastAbove(NearByActivity.this, "Enter place name first!", Toast.LENGTH_LONG, NearByActivity.this.contribute_name);
                    return;
                }
                ((InputMethodManager) NearByActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Signed-in users submit at once; others get the login dialog, shown only when the
                // network check passes.
                if (NearByActivity.this.firebaseAuth.getCurrentUser() != null) {
                    NearByActivity.this.submitContribution();
                } else if (AppUtils.checkNetworkToast(NearByActivity.this, true, null)) {
                    NearByActivity.this.showLoginDialog();
                }
            }
        });
        // Cancel hides the form and the keyboard; the typed text stays until the form opens again.
        this.contribute_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByActivity.this.contribute_layout.setVisibility(View.GONE);
                ((InputMethodManager) NearByActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Offers three choices to users who are not signed in: email sign-in, guest sign-in or later.
     * Nothing is shown if someone is already signed in.
     */
    private void showLoginDialog() {
        String loginDialogMessage = getResources().getString(R.string.contribute_recipe_login_dialog_message);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            final Dialog contributeLoginDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
            contributeLoginDialog.setContentView(R.layout.dialog_firebase_login);
            TextView loginTitle = (TextView) contributeLoginDialog.findViewById(R.id.login_title);
            loginTitle.setText(R.string.user_login_text);
            TextView loginMessage = (TextView) contributeLoginDialog.findViewById(R.id.login_msg);
            // Falls back to a second message string when the first resource gives null.
            if (loginDialogMessage == null) {
                loginDialogMessage = getString(R.string.edubank_login_advantage_alert);
            }
            loginMessage.setText(loginDialogMessage);
            LinearLayout llLoginEmail = (LinearLayout) contributeLoginDialog.findViewById(R.id.ll_login_email);
            TextView loginEmail = (TextView) contributeLoginDialog.findViewById(R.id.login_email);
            loginEmail.setText(R.string.sign_in);
            LinearLayout llLoginMobile = (LinearLayout) contributeLoginDialog.findViewById(R.id.ll_login_guest);
            ((TextView) contributeLoginDialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
            LinearLayout llLoginLater = (LinearLayout) contributeLoginDialog.findViewById(R.id.ll_later);
            ((TextView) contributeLoginDialog.findViewById(R.id.login_later)).setText(getString(R.string.later));
            // Email sign-in opens the FirebaseUI screen; its result returns as RC_SIGN_IN, where
            // the pending contribution is submitted.
            llLoginEmail.setOnClickListener(view -> {
                startConsent();
                contributeLoginDialog.dismiss();
            });
            // Guest sign-in is anonymous and submits as soon as it succeeds.
            llLoginMobile.setOnClickListener(view -> {
                signInAndContribute();
                contributeLoginDialog.dismiss();
            });
            llLoginLater.setOnClickListener(view -> contributeLoginDialog.dismiss());
            // Not cancellable, so one of the three rows must be tapped to close it.
            contributeLoginDialog.setCancelable(false);
            contributeLoginDialog.show();
        }
    }

    /**
     * Anonymous sign-in followed by the submission and a data sync; a failed sign-in does nothing
     * further.
     */
    private void signInAndContribute() {
        if (AppUtils.checkNetworkToast(this, true, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        NearByActivity.this.submitContribution();
                        NearByActivity.this.reloadData();
                    }
                }
            });
        }
    }

    /**
     * Runs the post-login sync with both flags set, after a guest or email sign-in.
     */
    private void reloadData() {
        postLoginWithSyncFlags(true, true);
    }

    /**
     * Copies the form into the model: trimmed name, detail or NA when blank, and the stored point
     * as text.
     */
    private void fillContributionModel() {

        this.contributionModel.setDetail("NA");
        String contributePlaceName = this.contribute_name.getText().toString().trim();
        String contributionDetail = this.contribute_detail.getText().toString().trim();
        System.out.println("contri check : data : " + contributionDetail);
        if (contributePlaceName != null || contributePlaceName != "") {
            this.contributionModel.setPlaceName(contributePlaceName);
        }
        // A blank detail is stored as NA.
        if (!(contributionDetail == null || contributionDetail == "" || contributionDetail.length() == 0)) {
            this.contributionModel.setDetail(contributionDetail);
        } else {
            this.contributionModel.setDetail("NA");
        }
        // LatLng.toString gives "lat/lng: (a,b)"; stripping the prefix and brackets leaves "a,b",
        // e.g. "60.0,30.0".
        if (!(this.contributeLatLng == null || this.contributeLatLng.toString().trim().equalsIgnoreCase(""))) {
            String placeLocation = this.contributeLatLng.toString();
            this.contributionModel.setLocation(placeLocation.replace("(", "").replace(")", "").replace("lat/lng: ", "").trim());
        }

    }

    /**
     * Explains why a permission is needed and offers the system settings; the flag switches the
     * text to media and camera permissions.
     */
    private void showLocationPermissionDialog(boolean isMediaPermission) {
        String permissionMessage = "Please give permission to access location of your device by allowing <b>Location</b> permission";
        if (isMediaPermission) {
            permissionMessage = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        TextView myMsg = new TextView(this);
        myMsg.setText("Permission required");
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setBackgroundColor(getResources().getColor(R.color.title_bg));
        myMsg.setTextColor(Color.WHITE);
        myMsg.setTextSize(20);
        // The message is HTML so the permission names appear in bold.
        alertDialogBuilder.setCancelable(false).setCustomTitle(myMsg).setMessage(Html.fromHtml(permissionMessage))
                .setPositiveButton("Open Settings", (dialog, which) -> openAppSettings(dialog, which))
                .setNegativeButton("Cancel", (dialogInterface, which) -> onLocationPermissionDenied(dialogInterface, which));
        AlertDialog alertDialogYesMessage = alertDialogBuilder.show();
        Button btnPositive = alertDialogYesMessage.findViewById(android.R.id.button1);
        Button btnNegative = alertDialogYesMessage.findViewById(android.R.id.button2);
        // A null transformation shows the button labels as written rather than in capitals.
        btnPositive.setTransformationMethod(null);
        btnNegative.setTransformationMethod(null);
        ((TextView) alertDialogYesMessage.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        alertDialogYesMessage.show();
    }

    /**
     * Opens this app's system settings page; returning triggers the permission check under
     * SETTINGS_RESULT_CODE.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent appSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        appSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(appSettings, SETTINGS_RESULT_CODE);
    }

    /**
     * Without location the screen cannot work, so cancelling closes it.
     */
    private void onLocationPermissionDenied(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        AppUtils.showToastWithDuration(NearByActivity.this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Puts a marker on each stop and asks the directions service for a path through them; fewer
     * than two stops do nothing.
     */
    private void drawRoute() {
        if (selectedPois.size() < 2) {
            return;
        }
        pathDistanceText.setVisibility(View.GONE);
        poiMarkers = new ArrayList<>();
        // Clearing removes the nearby markers so only stop markers remain; poiMarkers receives
        // them in stop order.
        map.clear();
        for (int i = 0; i < selectedPois.size(); i++) {
            MarkerOptions routeMarker = new MarkerOptions();
            // A stop equal to the caller's place gets the current-place icon; the others get the
            // selected icon.
            if (initialLatLng != null && Double.compare(initialLatLng.latitude, selectedPois.get(i).getLatitude()) == 0 && Double.compare(initialLatLng.longitude, selectedPois.get(i).getLongitude()) == 0) {
                routeMarker.position(selectedPois.get(i).getLatLng()).title(selectedPois.get(i).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMarker.png"));
            } else {
                routeMarker.position(selectedPois.get(i).getLatLng()).title(selectedPois.get(i).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            }
            poiMarkers.add(map.addMarker(routeMarker));
        }
        try {
            // The URL is built before the network check, so a bad stop list fails here and is only
            // printed.
            String url = buildDirectionsUrl(selectedPois);
            DirectionsFetchTask downloadTask = new DirectionsFetchTask();
            // Without network a toast appears and nothing is fetched, but the flags below still
            // change.
            if (AppUtils.checkNetworkToast(this, true, null)) {
                downloadTask.execute(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Taps toggle stops afterwards unless the caller turns drawingPoisMode off again, as the
        // draw button and searchNearby do.
        drawingPoisMode = true;
        routeReady = false;
    }

    /**
     * Builds an itinerary automatically: picks up to count places within rangeMeters of the camera
     * centre, sorts them, draws the route and outlines the radius.
     */
    private void searchNearby(double rangeMeters, int count, float zoomLevel, boolean sortByDistanceFromOrigin) {
        this.selectedPois = new ArrayList<>();
        this.selectedPois.clear();
        this.drawnPoints = new ArrayList<>();
        this.drawnPoints.clear();
        this.poisLoaded = false;
        this.routeRedrawPending = true;
        btnSelectItinerary.setVisibility(View.GONE);
        // The itinerary centres on the camera target, not on the device, and can only use places
        // already in poiList from the last marker reload.
        LatLng currentPosition = map.getCameraPosition().target;
        // Moves the camera a hair off the current centre at the preset zoom.
        if (hasLocationFix) {
            map.clear();
            Double latVal = currentPosition.latitude + 0.000001;
            Double lngVal = currentPosition.longitude + 0.000001;
            LatLng camOnCurrentPostion = new LatLng(latVal, lngVal);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(camOnCurrentPostion, zoomLevel));
        }
        this.poisLoaded = true;
        // distanceKm returns km, so it is scaled to metres before comparing. The caller's place,
        // if inside, becomes the first stop and counts toward the limit.
        if (initialLatLng != null && distanceKm(initialLatLng, currentPosition) * 1000.0 <= rangeMeters) {
            this.drawnPoints.add(initialLatLng);
            this.selectedPois.add(new RoutePoi(intentExtras.getString("term_name"), "", initialLatLng.latitude, initialLatLng.longitude, true));
        }
        for (int i = 0; i < poiList.size(); i++) {
            if (distanceKm(poiList.get(i).getLatLng(), currentPosition) * 1000.0 > rangeMeters)
                continue;
            // Places with coordinates equal to a stop already chosen are skipped, so each spot
            // appears once.
            if (selectedPois != null && selectedPois.size() > 0) {
                boolean locPresent = false;
                for (int jj = 0; jj < selectedPois.size(); jj++) {
                    if (Double.compare(selectedPois.get(jj).getLatitude(), poiList.get(i).getLatitude()) == 0 &&
                            Double.compare(selectedPois.get(jj).getLongitude(), poiList.get(i).getLongitude()) == 0) {
                        locPresent = true;
                    }
                }
                if (!locPresent) {
                    this.drawnPoints.add(poiList.get(i).getLatLng());
                    this.selectedPois.add(new RoutePoi(poiList.get(i).getName(), poiList.get(i).getDescription(), poiList.get(i).getLatitude(), poiList.get(i).getLongitude(), true));
                }
            } else {
                this.drawnPoints.add(poiList.get(i).getLatLng());
                this.selectedPois.add(new RoutePoi(poiList.get(i).getName(), poiList.get(i).getDescription(), poiList.get(i).getLatitude(), poiList.get(i).getLongitude(), true));
            }
            // Stops once the limit is reached; with count 6 and the caller's place inside, at most
            // 5 others join.
            if (selectedPois.size() >= count) {
                break;
            }
        }
        if (this.selectedPois.size() >= 2) {
            // Order comes from PoiComparator; false gives ascending text order of the coordinates,
            // and the first and last become origin and destination.
            Collections.sort(this.selectedPois, new PoiComparator(sortByDistanceFromOrigin));
            map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 300, null);
            drawRoute();
            int newCount = 0;
            // Tap selection and shape drawing stay locked until the next reset.
            drawingPoisMode = false;
            drawShapeButton.setEnabled(false);
            drawShapeButton.setTextColor(Color.LTGRAY);
            drawMarker.setEnabled(false);
            drawMarker.setTextColor(Color.LTGRAY);
            // Counts itinerary uses: stored 3 becomes 4; stored 4 becomes 5, which asks for an
            // in-app review and stores 0 so the cycle restarts.
            int x = prefs10.getInt("appirater_plan_iternary_count", 0) + 1;
            System.out.println("contribute count : " + x);
            if (x == 5)
                AppUtils.launchInAppReview(this);
            else
                newCount = x;
            prefsEditor.putInt("appirater_plan_iternary_count", newCount).apply();
        } else {
            // Fewer than two stops cannot form a route, so the map resets and a toast explains
            // why.
            resetMap();
            AppUtils.showToastWithDuration(this, getResources().getString(R.string.routePathNeedTwoPointMgs), Toast.LENGTH_LONG);
        }
        // Outlines the searched radius around the centre; added after the map.clear in drawRoute
        // or resetMap so it stays visible.
        CircleOptions circleOptions = new CircleOptions().center(currentPosition).radius(rangeMeters).strokeColor(ContextCompat.getColor(this, R.color.shape_lineColor)).strokeWidth(3);
        this.cview = map.addCircle(circleOptions);
    }

    /**
     * Compass-style heading from a to b, 0 to 360 degrees, from raw latitude and longitude
     * differences without scaling longitude. From (0,0): (1,1) gives 45, (-1,1) 135, (-1,-1) 225,
     * (1,-1) 315, and (0,1) gives 90 since atan of infinity is 90. Identical points give NaN.
     */
    private float computeAngle(LatLng a, LatLng b) {
        double aLat = a.latitude;
        double aLng = a.longitude;
        double bLat = b.latitude;
        double bLng = b.longitude;
        double latDiff = Math.abs(aLat - bLat);
        double lngDiff = Math.abs(aLng - bLng);
        if (aLat < bLat && aLng < bLng) {
            return (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
        }
        if (aLat >= bLat && aLng < bLng) {
            double angle = 90 - Math.toDegrees(Math.atan(lngDiff / latDiff));
            angle += 90;
            return (float) angle;
        }
        if (aLat >= bLat && aLng >= bLng) {
            return (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)) + 180);
        }
        if (aLat < bLat && aLng >= bLng) {
            double angle = 90 - Math.toDegrees(Math.atan(lngDiff / latDiff));
            angle += 270;
            return (float) angle;
        }
        return -1;
    }

    /**
     * Builds the directions request: origin and destination from selectedPois, intermediate stops
     * from pois, and the stored key; drawRoute passes selectedPois, so both lists agree.
     */
    private String buildDirectionsUrl(List<RoutePoi> pois) {
        // Callers guarantee at least two stops, so both ends exist.
        LatLng origin = selectedPois.get(0).getLatLng();
        LatLng destination = selectedPois.get(selectedPois.size() - 1).getLatLng();
        String originParam = "origin=" + origin.latitude + "," + origin.longitude;
        String destinationParam = "destination=" + destination.latitude + "," + destination.longitude;
        // intermediate stops, at most 10
        String waypoints = "";
        // Three stops give "waypoints=lat,lng|" after "sensor=false&", one pipe per stop. With two
        // stops the waypoint part is empty and the URL contains "sensor=false&&key=".
        for (int i = 1; i < pois.size() - 1 && i <= 10; i++) {
            LatLng waypoint = new LatLng(pois.get(i).getLatitude(), pois.get(i).getLongitude());
            if (i == 1) {
                waypoints = "waypoints=";
            }
            waypoints = waypoints + waypoint.latitude + "," + waypoint.longitude + "|";
        }
        String params = originParam + "&" + destinationParam + "&sensor=false&" + waypoints;
        // The key comes from stored preferences, empty if absent.
        String keyParam = "&key=" + prefs10.getString("app_server_key", "");
        return AppConfig.directionsApiUrl + "json?" + params + keyParam;
    }

    /**
     * Orders stops by the text of their coordinates; reverse flips the direction.
     */
    class PoiComparator implements Comparator {
        boolean reverse;

        public PoiComparator(boolean reverse) {
            this.reverse = reverse;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((RoutePoi) o1, (RoutePoi) o2);
        }

        /**
         * Compares LatLng.toString text. Every string starts with "lat/lng: (", so order follows
         * the latitude text character by character: "lat/lng: (10.5,…" comes before "lat/lng:
         * (9.1,…" because '1' sorts before '9'.
         */
        public int compareNames(RoutePoi o1, RoutePoi o2) {
            if (reverse)
                return String.valueOf(o2.getLatLng()).compareTo(String.valueOf(o1.getLatLng()));
            else
                return String.valueOf(o1.getLatLng()).compareTo(String.valueOf(o2.getLatLng()));

        }
    }

    /**
     * Moves the avatar along routePoints one segment at a time: each run places it by elapsed
     * time, re-posts itself until the segment ends, then advances, checks nearby stops, moves the
     * camera and street view, or finishes the walk.
     */
    public class RoutePlayer implements Runnable {

        // segment start time saved while paused
        private long pausedElapsed;
        /**
         * Linear, so t equals elapsed divided by walkDurationMs and is not capped at 1.
         */
        private final Interpolator interpolator = new LinearInterpolator();
        int currentIndex = 0;
        float tilt = 90.0F;
        float stepSize = 15.5F;
        /**
         * Uptime in ms when the current segment began; run measures progress from it.
         */
        long segmentStartTime = SystemClock.uptimeMillis();
        // the segment currently being walked
        LatLng segmentFrom = null;
        /**
         * segmentFrom holds the point being walked toward (currentIndex + 1) and segmentTo the
         * point being left (currentIndex).
         */
        LatLng segmentTo = null;
        boolean finished = false;

        /**
         * Both read routePoints directly, so currentIndex + 1 must stay inside the list.
         */
        private LatLng currentPoint() {
            return routePoints.get(currentIndex);
        }

        private LatLng nextPoint() {
            return routePoints.get(currentIndex + 1);
        }

        /**
         * Finds route stops within 30 m of the avatar, recolours them and, on first arrival, shows
         * the stop's info and pauses the walk.
         */
        private void checkPoisNear(LatLng pos) {
            Location a = new Location("Avatar");
            a.setLatitude(pos.latitude);
            a.setLongitude(pos.longitude);
            Location b = new Location("Pois");
            for (int i = 0; i < poiMarkers.size(); i++) {
                b.setLatitude(poiMarkers.get(i).getPosition().latitude);
                b.setLongitude(poiMarkers.get(i).getPosition().longitude);
                float toa = a.distanceTo(b);
                // Within 30 m a stop counts as reached; the recolour happens on every pass, the
                // dialog only once.
                if (toa >= 0 && toa < 30) {
                    try {
                        poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(330));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle b1 = new Bundle();
                    // selectedPois and poiMarkers share index i because drawRoute builds them in
                    // the same loop.
                    b1.putString("rt_poiName", selectedPois.get(i).getName());
                    b1.putString("rt_poiLongDesc", selectedPois.get(i).getDescription());
                    b1.putString("rt_poiShortDesc", selectedPois.get(i).getDescription());
                    if (!selectedPois.get(i).isShown()) {
                        poiInfoDialog = new RoutePoiDialog();
                        poiInfoDialog.setArguments(b1);
                        // Showing a fragment after the activity saved its state throws
                        // IllegalStateException, which is caught so the walk continues.
                        try {
                            if (!isFinishing())
                                poiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                        } catch (IllegalStateException ise) {
                            ise.printStackTrace();
                        }

                        // Pauses only a walk in progress, so the icon returns to play and the user
                        // resumes with the button.
                        if (routeStarted && routeRunning) {
                            routePlayButton.setImageResource(R.drawable.ic_routeplay);
                            routePlayer.pause();
                        }
                        // shown keeps the dialog from repeating at each nearby step; stopRoute
                        // clears it for a replay.
                        selectedPois.get(i).setShown(true);
                    }
                }
            }
        }

        /**
         * Continues a paused walk from the saved segment and position.
         */
        private void resume() {
            // Restores the old start time, so elapsed time includes the pause; after a long pause
            // the first frame finds t at or past 1 and moves straight on to the next segment.
            segmentStartTime = pausedElapsed;
            currentIndex = routeSegment;
            if (streetViewLatLng == null) {
                streetViewLatLng = avatarMarker.getPosition();
            }
            avatarMarker.setPosition(streetViewLatLng);
            // Frames restart 16 ms later.
            new Handler().postDelayed(this, 16);
            routeRunning = true;
            // Held again for the resumed walk; pause releases it.
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

        /**
         * Places the avatar marker at the start, swings the camera to look down the first segment,
         * and starts the frames when the camera move ends.
         */
        private void animateAvatarTo(LatLng from, LatLng nextPos, MarkerOptions startMarker) {
            float bearing = computeBearing(from, nextPos);
            avatarMarker = map.addMarker(startMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png")));
            try {
                avatarMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            } catch (Exception e) {
                avatarMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            }
            // Camera uses bearing + 20°, tilt 45 and zoom 16, or the current zoom when it is
            // already closer.
            CameraPosition cp = new CameraPosition.Builder().target(from).bearing(bearing + 20).tilt(45).zoom(map.getCameraPosition().zoom >= 16 ? map.getCameraPosition().zoom : 16).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 500, new GoogleMap.CancelableCallback() {
                // If the camera animation is cancelled, for example by a user gesture, nothing
                // else happens and the frames never start.
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    // The first frame is posted only after the 500 ms camera move ends, with the
                    // segment clock reset to that moment.
                    routePlayer.resetSegment();
                    new Handler().post(routePlayer);
                }
            });
        }

        /**
         * Needs at least two route points for the first segment and its heading.
         */
        public void start(MarkerOptions startMarker) {
            resetSegment();
            animateAvatarTo(routePoints.get(0), routePoints.get(1), startMarker);
        }

        /**
         * Stops the frames and saves the segment clock, avatar position and index for resume;
         * routePaused is left as it is.
         */
        public void pause() {
            routeRunning = false;
            handler.removeCallbacks(routePlayer);
            pausedElapsed = segmentStartTime;
            streetViewLatLng = avatarMarker.getPosition();
            routeSegment = currentIndex;
            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        /**
         * Back to the first segment, points 0 to 1, with the clock starting now.
         */
        public void resetSegment() {
            segmentStartTime = SystemClock.uptimeMillis();
            currentIndex = 0;
            segmentFrom = nextPoint();
            segmentTo = currentPoint();
        }

        /**
         * Starts only when there are more than two route points.
         */
        public void play(MarkerOptions startMarker) {
            if (routePoints.size() > 2) {
                routePlayer.start(startMarker);
            }
        }

        /**
         * Removes the avatar, stops frames, resets flags and the play icon, and makes every stop
         * eligible for its dialog again.
         */
        public void stopRoute() {
            avatarMarker.remove();
            avatarMarker.setPosition(routePoints.get(0));
            handler.removeCallbacks(routePlayer);
            resetSegment();
            routeStarted = false;
            routeRunning = false;
            speedPopupButton.setVisibility(View.GONE);
            routePaused = false;
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            // Restores each stop's icon; poiMarkers must be at least as long as selectedPois.
            for (int i = 0; i < selectedPois.size(); i++) {
                selectedPois.get(i).setShown(false);
                poiMarkers.get(i).setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            }
        }

        public void finishRoute() {
            routePlayer.stopRoute();
        }

        /**
         * One animation frame; see the class comment for the flow.
         */
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - segmentStartTime;
            // At 1x, 1500 ms into a 3000 ms step gives t = 0.5, placing the avatar halfway between
            // the two points.
            double t = interpolator.getInterpolation((float) elapsed / walkDurationMs);

            // t weights the target point and 1 - t the start, so t = 0 sits on
            // routePoints[currentIndex] and t = 1 on the next point.
            double lat = (t) * segmentFrom.latitude + (1 - t) * segmentTo.latitude;
            double lng = (t) * segmentFrom.longitude + (1 - t) * segmentTo.longitude;
            LatLng pos = new LatLng(lat, lng);

            avatarMarker.setPosition(pos);
            // Until t reaches 1 the same segment continues; pause stops it by removing the pending
            // post from handler.
            if (t < 1.0) {
                // Post again 16ms later (60 fps)
                handler.postDelayed(this, 16);
            } else {
                // Advance while another segment exists. With 4 route points the segments are 0, 1
                // and 2; at index 2 the test 2 < 2 fails and the walk ends.
                if (currentIndex < routePoints.size() - 2) {
                    currentIndex++;
                    segmentFrom = nextPoint();
                    segmentTo = currentPoint();

                    // Reset start time
                    segmentStartTime = SystemClock.uptimeMillis();

                    // Checked once per step, at the position where the step ended.
                    checkPoisNear(pos);
                    // With street view open, it jumps to the new point facing the one after it;
                    // the last index can throw, which is caught.
                    if (streetViewReady) {
                        streetViewFollow = true;
                        try {
                            streetViewDialog.updateUI(routePoints.get(currentIndex), computeAngle(routePoints.get(currentIndex), routePoints.get(currentIndex + 1)), 0f, streetViewFollow);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    // The camera follows the next target point at the current zoom.
                    CameraPosition cp = new CameraPosition.Builder()
                            .target(segmentFrom)
                            .zoom(map.getCameraPosition().zoom)
                            .build();

                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 500, null);
                    // Re-posting only while running lets a pause from checkPoisNear stop the walk
                    // here.
                    if (routeStarted && routeRunning) {
                        // Reset start time
                        segmentStartTime = SystemClock.uptimeMillis();
                        handler.postDelayed(routePlayer, 16);
                    }
                } else {
                    // Last segment done: stop and reset, congratulate the user and leave the play
                    // button for a replay.
                    currentIndex++;
                    finishRoute();
                    AlertDialog.Builder a_builder = new AlertDialog.Builder(NearByActivity.this);
                    TextView myMsg = new TextView(NearByActivity.this);
                    myMsg.setText("Congratulations!");
                    myMsg.setBackgroundColor(Color.BLACK);
                    myMsg.setPadding(10, 10, 10, 10);
                    myMsg.setGravity(Gravity.CENTER);
                    myMsg.setTextColor(Color.WHITE);
                    myMsg.setTextSize(22);
                    a_builder.setCancelable(false)
                            .setCustomTitle(myMsg)
                            .setMessage("You have completed an enthralling walk on one of the most-walked routes of the Russia. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                    streetViewButton.setVisibility(View.GONE);
                    speedPopupButton.setVisibility(View.GONE);
                    routePlayButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Before Android 6 permissions are granted at install, so setupMap runs at once; later
     * versions ask at runtime and continue in onRequestPermissionsResult.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                setupMap();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        ACCESS_FINE_LOCATION_REQUEST_CODE);
            }
        } else {
            setupMap();
        }
    }

    /**
     * Decides between pausing a walk with a confirm dialog, showing an interstitial, or leaving.
     */
    @Override
    public void onBackPressed() {
        System.out.println("Street View Check : NearByActivity : onBackPressed");
        // Every back press, including the toolbar arrow, counts toward the interstitial at 5.
        interstitialCount = interstitialCount + 1;
        // A running walk is paused first and the user asked whether to leave.
        if (routeStarted && routeRunning) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (routePlayer != null) {
                routePlayer.pause();
            }
            new AlertDialog.Builder(NearByActivity.this)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Leaving at a count of 5 or more with network shows the interstitial,
                            // whose callback finishes the screen.
                            if (interstitialCount >= 5 && AppUtils.isNetworkAvailable(NearByActivity.this)) {
                                System.out.println("SubCat Interstitial : count : if : " + interstitialCount + " : show");
                                showInterstitialDialog();
                            } else {
                                prefsEditor.putInt("nearbyInterstitial", interstitialCount).apply();
                                System.out.println("SubCat Interstitial : count : else : " + interstitialCount);
                                finish();
                            }
                        }
                    })
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Continues only if the walk was playing before, since routePaused is
                            // still true after this pause.
                            resumeRoutePlayback();
                            dialogInterface.dismiss();
                        }
                    })
                    .setMessage(getResources().getString(R.string.routeRunningWhileBackMsg))
                    .show();
        } else if (interstitialCount >= 5 && AppUtils.isNetworkAvailable(NearByActivity.this)) {
            System.out.println("SubCat Interstitial : count : if : " + interstitialCount + " : show");
            showInterstitialDialog();
        } else {
            // Below the threshold the count is stored so it carries over to the next visit.
            prefsEditor.putInt("nearbyInterstitial", interstitialCount).apply();
            System.out.println("SubCat Interstitial : count : else : " + interstitialCount);
            super.onBackPressed();
        }
    }

    /**
     * apiClient connected in onStart; a position is fetched only if a provider is on and none is
     * known yet.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (isLocationEnabled()) {
            if (userLatLng == null) {
                userLocation();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("Connection failed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("Connection Suspended");
    }

    /**
     * Handles returns from the settings screen, the location-settings dialog and email sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Back from app settings: continue if fine location is granted now, otherwise close.
            case SETTINGS_RESULT_CODE: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    setupMap();
                } else {
                    AppUtils.showToastWithDuration(NearByActivity.this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
                    finish();
                }
                break;
            }
            // Back from the location-settings dialog: with a provider now on, userLocation runs;
            // still off closes the screen.
            case ACCESS_FINE_LOCATION_SETTINGS_RESULT_CODE: {
                if (isLocationEnabled()) {
                    if (userLatLng == null) {
                        userLocation();
                    }
                } else {
                    finish();
                }
                break;
            }
            // Email sign-in finished: store the user, write their records and submit the pending
            // contribution.
            case RC_SIGN_IN: {
                if (resultCode == RESULT_OK) {

                    IdpResponse response = IdpResponse.fromResultIntent(data);

                    if (response != null) {
                        response.getEmail();
                    }
                    if (firebaseAuth != null) {
                        // Takes the signed-in user if none was held yet.
                        if (currentUser == null) {
                            currentUser = firebaseAuth.getCurrentUser();
                        }
                        if (currentUser != null) {

                            // The spinner shown here is dismissed inside submitContribution.
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setMessage(getResources().getString(R.string.processing_data));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // Email and user id are saved to preferences for later screens.
                            prefsEditor.putString("userEmailId", currentUser.getEmail());
                            prefsEditor.apply();
                            prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();

                            // Writes the app record and the profile in one batch under
                            // detailCollection/uid/..., so both are written or neither.
                            AppInfo appInfo = new AppInfo("80", "Russia", "com.seltavik.cg.russia", null);
                            FirebaseFirestore db = FirebaseFirestore.getInstance();
                            WriteBatch batch = db.batch();
                            Map<String, Object> docData = appInfo.toMap();
                            batch.set(db.collection(detailCollection)
                                    .document(currentUser.getUid())
                                    .collection("app_collection")
                                    .document("220"), docData);

                            Map<String, Object> userData = new UserProfile(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl())).toMap();
                            batch.set(db.collection(detailCollection)
                                    .document(currentUser.getUid())
                                    .collection("profile")
                                    .document("login_info"), userData);

                            try {
                                // The result only sets the is_firebase_login flag; the
                                // contribution below does not wait for it.
                                batch.commit().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    prefsEditor.putBoolean("is_firebase_login", true).apply();
                                                } else {
                                                    prefsEditor.putBoolean("is_firebase_login", false).apply();
                                                }
                                            }
                                        }
                                );
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Sends the contribution that led to sign-in, then syncs data for the
                            // new user.
                            submitContribution();

                            reloadData();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Logs which renderer the maps SDK picked; onCreate asks for the legacy one.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Continues startup when fine location is granted; otherwise closes the screen or, after
     * repeated denials, offers the settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Empty results, as from a cancelled prompt, fall through to the denial branch.
                setupMap();
            } else {
                // From Android 10 denials are counted in prefs: the first closes the screen, the
                // second and later show the settings dialog instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int permissionDenyCount = prefs.getInt("location_permission_deny_count", 0);
                    permissionDenyCount = permissionDenyCount + 1;
                    prefsEditor.putInt("location_permission_deny_count", permissionDenyCount).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (permissionDenyCount >= 2) {
                        showLocationPermissionDialog(false);
                        return;
                    }
                }
                // Older versions, and the first denial, end the screen with a toast.
                AppUtils.showToastWithDuration(NearByActivity.this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    /**
     * The map arrives here after getMapAsync; the permission check then leads to setupMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        checkLocationPermission();
    }

    /**
     * Returning to the screen resumes a walk that onPause stopped, not one the user paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeRoutePlayback();
    }

    /**
     * Resumes only when started and routePaused is true, meaning the user had not pressed pause.
     */
    public void resumeRoutePlayback() {
        if (routeStarted && routePaused) {
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            speedPopupButton.setVisibility(View.VISIBLE);
            if (routePlayer != null)
                routePlayer.resume();
        }
    }

    /**
     * Leaving the screen pauses the walk but keeps routePaused, so onResume continues it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (routeStarted && routeRunning) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (routePlayer != null)
                routePlayer.pause();
        }
    }

    /**
     * Connects apiClient, whose onConnected may fetch the position, and logs the screen view.
     */
    @Override
    public void onStart() {
        try {
            apiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppUtils.getInstance(this).activityStart(this);
            AppUtils.getInstance(this).logEvent("Near by View");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Disconnects apiClient and closes the analytics session for this screen.
     */
    @Override
    public void onStop() {
        try {
            apiClient.disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            AppUtils.getInstance(this).logScreen("Near by View");
            AppUtils.getInstance(this).activityStop(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Shows distance and duration of the route. Distance 2460 m with 1830 s gives "2.5 km - 30 min
     * "; in miles 2460 × 0.000621371192 ≈ 1.53 gives "1.5 mile - 30 min ". Under 1000 m the text
     * is whole metres. Decimal separators follow the device locale.
     */
    private void updateDistanceLabel() {
        pathDistanceText.setVisibility(View.GONE);
        try {
            // Both values are needed; either missing leaves the label hidden.
            if (routeDistance == null || routeDistance.trim().equalsIgnoreCase("") ||
                    (routeDuration == null || routeDuration.trim().equalsIgnoreCase(""))) return;
            // Duration must be whole seconds, distance a number in metres; bad text is caught
            // below and hides the label.
            String routeDurationLabel = formatDuration(Integer.parseInt(routeDuration));
            double distanceInMeter = Double.parseDouble(routeDistance);
            if (distanceInMeter > 0) {
                String distanceVal = "";
                if (showPathInKm) {
                    if (distanceInMeter < 1000) {
                        distanceVal = String.format("%.0f", distanceInMeter) + " m";
                    } else {
                        distanceVal = String.format("%.1f", distanceInMeter / 1000) + " km";
                    }
                } else {
                    // Miles come from metres times 0.000621371192.
                    distanceVal = String.format("%.1f", (distanceInMeter * 0.000621371192)) + " mile";
                }
                pathDistanceText.setVisibility(View.VISIBLE);
                pathDistanceText.setText(distanceVal + " - " + routeDurationLabel);
            } else {
                pathDistanceText.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pathDistanceText.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            pathDistanceText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads places inside the visible area for the selected categories, merges user places and
     * draws up to 200 markers with icons by kind. Needs userLatLng and a laid-out map.
     */
    public void addNearbyMarkers() {

        // Screen edge midpoints give the bounds: top and bottom centre for latitudes, right and
        // left middle for longitudes. With a tilted or rotated camera these differ from the true
        // visible area.
        LatLng topPoint = screenToLatLng(screenWidth / 2, 0);
        LatLng bottomPoint = screenToLatLng(screenWidth / 2, screenHeight);
        LatLng rightPoint = screenToLatLng(screenWidth, screenHeight / 2);
        LatLng leftPoint = screenToLatLng(0, screenHeight / 2);

        if (selectedCategories.size() != 0 && selectedCategories != null) {

            if (selectedCategories != null && selectedCategories.size() > 0) {

                poiList = DataManager.getInstance().getPlacesInBounds(selectedCategories, (float) topPoint.latitude, (float) bottomPoint.latitude, (float) rightPoint.longitude, (float) leftPoint.longitude);

            }
        } else {
            // Without any selected category only the user's own position is listed.
            poiList = new ArrayList<>();
            CategoryItem2 categoryItem2Current = new CategoryItem2(0, "Your Location", 0, Double.toString(userLatLng.latitude), Double.toString(userLatLng.longitude), "", "", 0, 0);
            poiList.add(categoryItem2Current);
        }
        // Search and long-press pins come back on every reload through userPlaces.
        if (userPlaces != null) {
            if (userPlaces.size() > 0) {
                poiList.addAll(userPlaces);
            }
        }
        // Draws at most the first 200 places.
        for (int i = 0; i < poiList.size() && i < 200; i++) {
            MarkerOptions m = new MarkerOptions();
            LatLng position = new LatLng(poiList.get(i).getLatitude(), poiList.get(i).getLongitude());
            m.position(position);
            if (!poiList.get(i).isUserPlace()) {
                // A place exactly at the user's position gets the current-place icons.
                if (Double.compare(userLatLng.latitude, poiList.get(i).getLatitude()) == 0 &&
                        Double.compare(userLatLng.longitude, poiList.get(i).getLongitude()) == 0
                ) {
                    if (poiList.get(i).getCount() > 1) {
                        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        TextView markerTxt = (TextView) li.inflate(R.layout.custom_marker_current, null).findViewById(R.id.markerTxt);
                        if (poiList.get(i).getCount() > 99) {
                            markerTxt.setText("99+");
                            markerTxt.setTextSize(12);
                        } else {
                            markerTxt.setText("" + poiList.get(i).getCount());
                            markerTxt.setTextSize(15);
                        }
                        try {
                            m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker.png"));
                        }
                    } else {
                        m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMarker.png"));
                        m.title(poiList.get(i).getName());
                    }
                } else {
                    if (poiList.get(i).getCount() > 1) {
                        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        TextView markerTxt = (TextView) li.inflate(R.layout.custom_marker, null).findViewById(R.id.markerTxt);
                        if (poiList.get(i).getCount() > 99) {
                            markerTxt.setText("99+");
                            markerTxt.setTextSize(12);
                        } else {
                            markerTxt.setText("" + poiList.get(i).getCount());
                            markerTxt.setTextSize(15);
                        }
                        try {
                            m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/Marker.png"));
                        }
                    } else {
                        // Single places use the asset named after their category plus Marker.png
                        // in markerFolder.
                        m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + poiList.get(i).getCategory() + "Marker.png"));
                        m.title(poiList.get(i).getName());
                    }
                }
            } else {
                // User places show the user_position asset when single.
                if (poiList.get(i).getCount() > 1) {
                    poiList.get(i).getCount();
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    TextView markerTxt = (TextView) li.inflate(R.layout.custom_marker_current, null).findViewById(R.id.markerTxt);
                    if (poiList.get(i).getCount() > 99) {
                        markerTxt.setText("99+");
                    } else {
                        markerTxt.setText("" + poiList.get(i).getCount());
                    }
                    markerTxt.setTextSize(15);
                } else {
                    m.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/user_position.png"));
                    m.title(poiList.get(i).getName());
                }
            }
            map.addMarker(m);
        }
    }

    /**
     * Builds the views, preferences, ads and popups, wires every button, reads the caller's extras
     * and loads categories; the map itself arrives later in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_view);
        showBackButton = false;
        toolbar10 = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar10);
        // The toolbar arrow goes through onBackPressed, so the walk and ad rules apply to it too.
        toolbar10.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NearByActivity.this.onBackPressed();
            }
        });

        // Locked to portrait, matching the screen size measured once below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.prefs10 = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        contributionModel = new ContributionData();
        // Premium users skip interstitial loading.
        premiumAd = prefs10.getBoolean("is_premium_ad", false);
        // Reads the stored back-press count and may preload an ad.
        maybeShowInterstitial();
        setupAdBanner();

        intentExtras = this.getIntent().getExtras();
        // The Places SDK is initialised once per process with the stored key; setupMap later
        // creates its client.
        if (!Places.isInitialized()) {
            Places.initialize(this, prefs10.getString("app_api_key", ""));
        }
        // Asks for the legacy renderer; onMapsSdkInitialized reports the choice.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);
        drawMarker = findViewById(R.id.selectDrawMarker);
        // Map tools stay disabled until setupMap and onMapLoaded enable them.
        drawMarker.setEnabled(false);
        resetButton = findViewById(R.id.map_reset);
        resetButton.setEnabled(false);
        routePlayButton = findViewById(R.id.iv_route_play);
        routePlayButton.setVisibility(View.INVISIBLE);
        mapFrame = findViewById(R.id.frame_map);
        drawShapeButton = findViewById(R.id.btn_draw_shape);
        drawShapeButton.setEnabled(false);
        btnSelectItinerary = findViewById(R.id.btnSelectItinerary);
        offlineMapButton = findViewById(R.id.btnOfflineMap);
        offlineMapButton.setVisibility(View.GONE);
        streetViewButton = findViewById(R.id.iv_streetview);
        speedPopupButton = findViewById(R.id.btn_popup);
        progressBar = findViewById(R.id.nearByProgressbar);
        progressBar.setVisibility(View.VISIBLE);
        contribute_layout = findViewById(R.id.contribute_layout);
        contribute_name = findViewById(R.id.contribute_name);
        contribute_detail = findViewById(R.id.contribute_detail);
        contribute_now = findViewById(R.id.contribute_now);
        contribute_cancel = findViewById(R.id.contribute_cancel);
        this.contribute_layout.setVisibility(View.GONE);
        selectCategoryIcon = findViewById(R.id.select_category);
        pathDistanceText = findViewById(R.id.txt_pathDistance);

        pathDistanceText.setVisibility(View.GONE);

        // Created here but held only while a route plays.
        this.wakeLock = ((PowerManager) getApplicationContext().getSystemService("power")).newWakeLock(10, getClass().getName());
        Point size = new Point();
        this.screenHeight = 0;
        this.screenWidth = 0;
        // Pixel size of the default display, read by addNearbyMarkers.
        getWindowManager().getDefaultDisplay().getSize(size);
        this.screenHeight = size.y;
        this.screenWidth = size.x;
        // Built once; connected in onStart and disconnected in onStop.
        if (this.apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        btnSelectItinerary.setVisibility(View.GONE);
        this.selectCategoryIcon.setVisibility(View.GONE);
        resetButton.setEnabled(false);
        drawShapeButton.setEnabled(false);
        drawMarker.setEnabled(false);

        setToolbarTitle(getResources().getString(R.string.nearby_subtitle_text));

        // The map fragment must exist in the layout; getMapAsync later calls onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // map is assigned only in onMapReady, so this runs only if that has already happened.
        if (this.map != null) {
            checkLocationPermission();
        }
        // The caller's place, if given, is used by userLocation, resetMap, drawRoute and
        // searchNearby.
        if (intentExtras != null) {
            this.initialLatLng = intentExtras.getParcelable("term_lat_lng");
        }

        contributionKey = "user_contribution";
        detailCollection = "user_detail";
        // Restores the saved unit choice for the distance label.
        showPathInKm = prefs10.getBoolean("showPathInKM", true);

        // Tapping the label switches between km/m and miles and saves the choice.
        pathDistanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPathInKm = !showPathInKm;
                prefsEditor.putBoolean("showPathInKM", showPathInKm).apply();
                updateDistanceLabel();
            }
        });

        this.selectCategoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryDialog.show(v);
            }
        });

        // Speed picker shown from the speed button while a walk plays.
        speedSheet = new ItemPopupSheet(this, 0);
        speedSheet.setMode(2);
        MarkerItem speed5x = new MarkerItem(1, getDrawableRes(R.drawable.ic_fivex));
        MarkerItem speed4x = new MarkerItem(2, getDrawableRes(R.drawable.ic_fourx));
        MarkerItem speed3x = new MarkerItem(3, getDrawableRes(R.drawable.ic_threex));
        MarkerItem speed2x = new MarkerItem(4, getDrawableRes(R.drawable.ic_twox));
        MarkerItem speed1x = new MarkerItem(5, getDrawableRes(R.drawable.ic_onex));
        speedSheet.addItem(speed1x);
        speedSheet.addItem(speed2x);
        speedSheet.addItem(speed3x);
        speedSheet.addItem(speed4x);
        speedSheet.addItem(speed5x);
        speedSheet.setOnItemClickListener(new ItemPopupSheet.SpeedSelectListener() {
            @Override
            public void onSpeedSelected(ItemPopupSheet popup, int id, int position) {
                // Each speed sets the time per step: 3000, 2000, 1000, 500 or 250 ms. At 250 ms a
                // 15 m step takes a quarter second, twelve times faster than at 1x.
                switch (id) {
                    case 0:
                        speedPopupButton.setImageResource(R.drawable.ic_onex);
                        walkDurationMs = 3000;
                        break;
                    case 1:
                        speedPopupButton.setImageResource(R.drawable.ic_twox);
                        walkDurationMs = 2000;
                        break;
                    case 2:
                        speedPopupButton.setImageResource(R.drawable.ic_threex);
                        walkDurationMs = 1000;
                        break;
                    case 3:
                        speedPopupButton.setImageResource(R.drawable.ic_fourx);
                        walkDurationMs = 500;
                        break;
                    case 4:
                        speedPopupButton.setImageResource(R.drawable.ic_fivex);
                        walkDurationMs = 250;
                        break;
                }
                // Choosing a speed shows the speed button again and enables street view.
                speedPopupButton.setVisibility(View.VISIBLE);
                streetViewButton.setImageResource(R.drawable.ic_streetview_enable);
                streetViewButton.setEnabled(true);
            }
        });
        speedSheet.setOnDismissListener(new ItemPopupSheet.PopupDismissListener() {
            @Override
            public void onDismiss() {
                speedPopupButton.setVisibility(View.VISIBLE);
            }
        });

        speedPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides while the sheet is open; the dismiss listener shows it again.
                speedPopupButton.setVisibility(View.GONE);
                speedSheet.show(v);
            }
        });

        // Itinerary picker with three presets that each run searchNearby.
        itinerarySheet = new ItemPopupSheet(this, 0);
        itinerarySheet.setMode(5);
        MarkerItem itinerary1 = new MarkerItem(1, getDrawableRes(R.drawable.ic_map_itinerary1));
        MarkerItem itinerary2 = new MarkerItem(2, getDrawableRes(R.drawable.ic_map_itinerary2));
        MarkerItem itinerary3 = new MarkerItem(3, getDrawableRes(R.drawable.ic_map_itinerary3));
        itinerarySheet.addItem(itinerary1);
        itinerarySheet.addItem(itinerary2);
        itinerarySheet.addItem(itinerary3);
        itinerarySheet.setOnItemClickListener(new ItemPopupSheet.SpeedSelectListener() {
            @Override
            public void onSpeedSelected(ItemPopupSheet popup, int id, int position) {
                float zoomLevel = 10;
                // Presets set radius in metres, stop limit and zoom: 5.5 km with 6 stops at 11.7,
                // 10 km with 8 at 11.1, or 20 km with 10 at 10, one fewer when app_name matches a
                // particular name.
                switch (id) {
                    case 0:
                        btnSelectItinerary.setImageResource(R.drawable.ic_map_itinerary1);
                        searchRadius = 5500;
                        searchLimit = 6;
                        zoomLevel = 11.7f;
                        break;
                    case 1:
                        btnSelectItinerary.setImageResource(R.drawable.ic_map_itinerary2);
                        searchRadius = 10000;
                        searchLimit = 8;
                        zoomLevel = 11.1f;
                        break;
                    case 2:
                        btnSelectItinerary.setImageResource(R.drawable.ic_map_itinerary3);
                        searchRadius = 20000;
                        searchLimit = getResources().getString(R.string.app_name).equalsIgnoreCase("Macau") ? 9 : 10;
                        zoomLevel = 10.0f;
                        break;
                    default:
                        btnSelectItinerary.setImageResource(R.drawable.ic_map_itinerary1);
                        searchRadius = 6000;
                        searchLimit = 6;
                        break;
                }
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    btnSelectItinerary.setVisibility(View.VISIBLE);
                } else {
                    btnSelectItinerary.setVisibility(View.GONE);
                }
                // A walk in progress is stopped before the new itinerary replaces the route.
                if (routeStarted || routeRunning) {
                    routePlayer.finishRoute();
                }
                // false sorts stops in ascending coordinate-text order.
                searchNearby(searchRadius, searchLimit, zoomLevel, false);
            }
        });
        itinerarySheet.setOnDismissListener(new ItemPopupSheet.PopupDismissListener() {
            @Override
            public void onDismiss() {
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    btnSelectItinerary.setVisibility(View.VISIBLE);
                } else {
                    btnSelectItinerary.setVisibility(View.GONE);
                }
            }
        });

        btnSelectItinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View a) {
                // First use shows an explanation once; the flag is saved when the user confirms,
                // and the sheet opens after that.
                if (!prefs10.getBoolean("sp_one_time_itinerary_dialog", false)) {
                    prefsEditor = prefs10.edit();
                    new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.itineraryDialogTitle))
                            .setMessage(getString(R.string.itineraryDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_itinerary_dialog", true);
                                    prefsEditor.apply();
                                    btnSelectItinerary.setVisibility(View.GONE);
                                    itinerarySheet.show(a);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    btnSelectItinerary.setVisibility(View.GONE);
                    itinerarySheet.show(a);
                }

            }
        });

        // Play toggles the walk and hides the itinerary button while a route is in use.
        routePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRoutePlayback();
                btnSelectItinerary.setVisibility(View.GONE);
            }
        });

        markerFolder = "markers";
        // Marker asset folder follows the stored screen width: 360–399 uses markers360, 400–599
        // markers410, anything else markers; e.g. 411 picks markers410.
        if (prefs10.getInt("screenWidth", 0) >= 360 && prefs10.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (prefs10.getInt("screenWidth", 0) >= 400 && prefs10.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }
        isHomeActivity = false;

        // Opens a street view dialog; once its panorama loads it either follows the walk or shows
        // the paused position.
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Street View Check : street view button clicked.");
                streetViewDialog = new StreetViewDialogFragment();
                streetViewDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_STREETVIEW_DIALOG");
                streetViewDialog.setListener(new StreetViewListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : on Dismiss");
                        streetViewReady = false;
                    }

                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                        System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady");
                        streetViewReady = true;
                        // While walking, run() updates the panorama each step; when paused it
                        // opens at the saved position facing the next route point.
                        if (routeStarted && routeRunning) {
                            streetViewFollow = true;
                        } else {
                            System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : else");
                            streetViewFollow = false;
                            if (streetViewLatLng != null && routePoints != null && routePoints.size() >= 2) {
                                try {
                                    System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : try");
                                    // routeSegment + 1 is past the end when paused on the last
                                    // segment; the catch covers that case.
                                    streetViewDialog.updateUI(streetViewLatLng, computeAngle(streetViewLatLng, routePoints.get(routeSegment + 1)), 0f, streetViewFollow);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : catch");
                                }
                            }
                        }
                    }
                });
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the search box text so it matches the reset map.
                autocompleteFragment.setText("");
                resetMap();
            }
        });

        // Tints the button on press and clears it on release; returning false lets the click still
        // fire.
        resetButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(ContextCompat.getColor(NearByActivity.this, R.color.title_bg), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        break;
                    default:
                        return false;
                }
                v.invalidate();
                return false;
            }
        });

        drawMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First use shows how route drawing works, once.
                if (!prefs10.getBoolean("sp_one_time_routedraw_dialog", false)) {
                    prefsEditor = prefs10.edit();
                    new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.routeDrawDialogTitle))
                            .setMessage(getString(R.string.routeDrawDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_routedraw_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                selectCategoryIcon.setVisibility(View.INVISIBLE);
                // Two or more stops selected: draw now and leave select mode.
                if (routeReady) {
                    drawRoute();
                    drawingPoisMode = false;
                    drawMarker.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                    drawMarker.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawMarker.setText(getString(R.string.nearbySelectMarker));
                } else {
                    // Otherwise enter select mode so marker taps pick stops, and lock shape
                    // drawing.
                    drawMarker.setBackgroundColor(Color.LTGRAY);
                    drawingPoisMode = true;
                    drawShapeButton.setEnabled(false);
                    btnSelectItinerary.setVisibility(View.GONE);
                    drawShapeButton.setText(getString(R.string.drawShape));
                    drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }
                // If a route is already drawn, this press clears everything instead; resetMap
                // undoes the select mode set just above.
                if (poisLoaded) {
                    drawMarker.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawMarker.setText(getString(R.string.nearbySelectMarker));

                    resetMap();
                    poisLoaded = false;
                    drawShapeButton.setEnabled(true);
                    if (getResources().getBoolean(R.bool.show_iternary)) {
                        btnSelectItinerary.setVisibility(View.VISIBLE);
                    } else {
                        btnSelectItinerary.setVisibility(View.GONE);
                    }
                    drawShapeButton.setText(getString(R.string.drawShape));
                    drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }
            }
        });

        drawShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First use shows how shape drawing works, once.
                if (!prefs10.getBoolean("sp_one_time_drawshape_dialog", false)) {
                    prefsEditor = prefs10.edit();
                    new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.drawShapeDialogTitle))
                            .setMessage(getString(R.string.drawShapeDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_drawshape_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                // Entering shape mode clears markers and stops, blocks tap selection and hides the
                // itinerary button; pressing again while drawing does nothing.
                if (!drawingShapeMode) {
                    drawnPoints.clear();
                    clearMapState();
                    poisLoaded = false;
                    drawingShapeMode = true;
                    drawShapeButton.setBackgroundColor(Color.LTGRAY);
                    drawMarker.setTextColor(Color.LTGRAY);
                    drawMarker.setEnabled(false);
                    btnSelectItinerary.setVisibility(View.GONE);
                }
            }
        });
        drawnPoints = new ArrayList<>();
        // In shape mode each touch point extends the outline, and lifting the finger closes it.
        mapFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (drawingShapeMode) {
                    // Touch pixels are rounded and turned into map coordinates through the map
                    // projection.
                    Point point = new Point(Integer.parseInt(String.valueOf(Math.round(event.getX()))), Integer.parseInt(String.valueOf(Math.round(event.getY()))));
                    LatLng currentPoint = map.getProjection().fromScreenLocation(point);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            drawnPoints.add(currentPoint);
                            drawPolyline(drawnPoints);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            drawnPoints.add(currentPoint);
                            drawPolyline(drawnPoints);
                            break;
                        // Lifting the finger closes the outline when at least one point exists.
                        case MotionEvent.ACTION_UP:
                            if (drawnPoints.size() > 0) {
                                drawPolygon(drawnPoints);
                            }
                            break;
                    }
                }

                // Reports the touch as consumed only while drawing a shape.
                return drawingShapeMode;
            }
        });
        offlineMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Local list from the intent; when missing, every category is selected below.
        ArrayList<CategoryItem> selectedCategories = null;
        if (intentExtras != null) {
            if (intentExtras.getString("term_name") != null)
                setToolbarTitle(getResources().getString(R.string.nearby_subtitle_text) + " - " + intentExtras.getString("term_name"));
            else
                setToolbarTitle("Nearby");
            selectedCategories = intentExtras.getParcelableArrayList("intent_selected_category_list");
        }
        selectedPois = new ArrayList<>();
        this.selectedCategories = new ArrayList<>();
        this.categoryList = new ArrayList<>();
        // getPlaceCategories supplies the list the category dialog shows.
        this.allCategories = DataManager.getInstance().getPlaceCategories();
        if (selectedCategories != null) {
            this.selectedCategories = selectedCategories;
        } else {
            for (int i = 0; i < allCategories.size(); i++) {
                this.selectedCategories.add(allCategories.get(i));
            }
        }
        // Same setup as setContributionInfo, for the first contribution of this visit.
        this.contributionModel.setAppName("Russia");
        this.contributionModel.setAppId("220");
        this.contributionModel.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (!AppConfig.isSharedApp) {
            if (AppConfig.isFreeApp) {
                this.contributionModel.setFreeAppName("Russia");
            } else {
                this.contributionModel.setPaidAppName("Russia");
            }
        }

        // Needs allCategories, selectedCategories and categoryList set above.
        loadCategories();
    }

    /**
     * Play button logic over three states: not started plays from the beginning, running pauses,
     * paused resumes.
     */
    private void toggleRoutePlayback() {
        // Without a parsed route there is nothing to walk.
        if (routePoints == null || routePoints.size() < 2) return;
        // First play also sets routePaused, meaning the user wants the walk to run.
        if (!routeStarted) {
            routePaused = true;
            routePlayer.play(routeStartOptions);
            routeStarted = true;
            routeRunning = true;

            speedPopupButton.setVisibility(View.VISIBLE);
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            if (!isPixelDevice())
                streetViewButton.setVisibility(View.VISIBLE);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } else if (routeRunning) {
            // User pause: routePaused becomes false so onResume and Not Now leave the walk paused.
            routePaused = false;
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            speedPopupButton.setVisibility(View.GONE);
            streetViewButton.setVisibility(View.GONE);
            routePlayer.pause();

        } else {
            // Resume after a pause, whether the user or a reached stop paused it.
            routePaused = true;
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            speedPopupButton.setVisibility(View.VISIBLE);
            if (!isPixelDevice())
                streetViewButton.setVisibility(View.VISIBLE);
            routePlayer.resume();
        }
    }

    /**
     * Opens the FirebaseUI email sign-in screen with terms links and the app logo; the result
     * arrives as RC_SIGN_IN.
     */
    public void startConsent() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.EmailBuilder().build());
        try {
            startActivityForResult(AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTosAndPrivacyPolicyUrls("http://www.app-vendor.example/terms.php", "http://www.app-vendor.example/privacy.php")
                    .setLogo(R.drawable.logo)
                    .setTheme(R.style.AppTheme)
                    .build(), RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the interstitial, then either offers premium or leaves the screen.
     */
    public void showInterstitialDialog() {
        this.showInterstitialAd(new AdCallback() {
            @Override
            public void onAdResult(boolean isInterstitialClosed) {
                long interstitialHitTime = prefs10.getLong("interstitialCloseDialogHitTime", -1);
                // The premium offer appears at most once per 24 hours (86,400,000 ms) after an ad;
                // -1 means it was never shown.
                boolean dialogShownRecently = interstitialHitTime != -1 && (System.currentTimeMillis() < interstitialHitTime + 86400000);
                if (!dialogShownRecently) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                    builder.setMessage(NearByActivity.this.getResources().getString(R.string.inapp_dialog_msg_on_interstitial))
                            .setNegativeButton(NearByActivity.this.getResources().getString(R.string.inapp_dialog_negative_on_interstitial), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Declining records the time, resets the counter and leaves.
                                    SharedPreferences.Editor prefsEd = prefs10.edit();
                                    prefsEd.putInt("nearbyInterstitial", 0).apply();
                                    prefsEd.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    prefsEd.apply();
                                    finish();
                                }
                            })
                            .setPositiveButton(NearByActivity.this.getResources().getString(R.string.inapp_dialog_positive_on_interstitial), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor prefsEd = prefs10.edit();
                                    prefsEd.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    prefsEd.putInt("nearbyInterstitial", 0).apply();
                                    prefsEd.apply();
                                    // Choosing premium opens the premium screen without finishing
                                    // this one.
                                    Intent intent = new Intent().setClass(NearByActivity.this, PremiumActivity.class);
                                    intent.putExtra("intentPremiumCallOnInterstitial", true);
                                    NearByActivity.this.startActivity(intent);
                                }
                            });
                    if (NearByActivity.this != null) {
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    // Offer shown recently: reset the counter and leave.
                    prefsEditor.putInt("nearbyInterstitial", 0).apply();
                    finish();
                }
            }
        });
    }

    /**
     * Preloads an ad once the stored count reaches 4, so it is ready when a back press raises the
     * count to 5; e.g. stored 4, one back press makes 5 and showInterstitialDialog runs.
     */
    private void maybeShowInterstitial() {
        if (AppUtils.isNetworkAvailable(this) && !this.premiumAd) {
            int count = prefs10.getInt("nearbyInterstitial", 0);
            this.interstitialCount = count;
            if (count >= 4 && !this.premiumAd) {
                loadInterstitialAd();
            }
        }
    }
}

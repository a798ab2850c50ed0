/*
 * Shows a walking route on a Google map and animates a marker along it. Once the map is ready and
 * its tiles load, the route's points of interest are placed as markers, and a Directions request
 * from the first point to the last is downloaded and parsed on background tasks. The returned path
 * is split into steps of about pathStepMeters, which become pathPoints. The play button then
 * drives RouteWalker, a Runnable reposted on the main-thread handler about every 16 ms; it moves
 * the marker one step per animationDuration, pauses at nearby points of interest and can feed a
 * street view dialog. The walk state (routeStarted, walking, walkPlaying, saved step and position)
 * is shared by the walker, the buttons and the lifecycle callbacks, which pause and resume it,
 * while a favourite toggle stores the route locally and, for a signed-in user, in Firestore.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.data.AppUtils;
import app.data.DataManager;
import app.contribute.RoutePoiDialog;
import app.streetview.DirectionsParser;
import app.streetview.StreetViewDialogFragment;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.RoutePoi;
import model.UserProfile;

import geo.GeoUtils;

import org.json.JSONObject;

import popup.ItemPopupSheet;
import popup.MarkerItem;

public class RouteDetailViewActivity extends BaseActivity implements OnMapsSdkInitializedCallback,OnMapReadyCallback{

	GoogleMap googleMap;
	private Bundle arguments;
	/**
	 * Densified walking path built by RouteParseTask; it is null until a route is parsed, and the
	 * play button ignores presses while it holds fewer than two points.
	 */
	ArrayList<LatLng> pathPoints;
	/**
	 * Markers added by addPoiMarkers in the same order as routePois, so index i in one list refers
	 * to the same point of interest in the other; checkNearbyPois and stopRoute rely on that
	 * alignment.
	 */
	List<Marker> poiMarkers=new ArrayList<>();
	private TextView entityNameView;
	private ProgressBar loadingBar;
	/**
	 * Step index and marker position recorded by pauseWalking and restored by resumeWalking.
	 */
	int savedSegment;
	LatLng savedPosition;
	/**
	 * walking is true only while the walker is advancing; it stays null until the first play
	 * press, so reads of it are guarded by routeStarted or follow that press. streetViewActive is
	 * set while the street view dialog is open, and streetViewPending is passed to that dialog on
	 * each step advance.
	 */
	Boolean walking,streetViewPending=false,streetViewActive=false;
	private int termId;
	private CircleButton playButton,streetViewButton;
	private Button findPlacesButton;
	private List<RoutePoi> routePois;
	private TextView distanceView;
	private CircleButton speedButton;
	private ItemPopupSheet speedPopup;
	private PowerManager.WakeLock wakeLock;
	private String termName;
	private RoutePoiDialog poiInfoDialog;
	private SharedPreferences preferences;
	private ImageView favouriteButton;
	private View adSeparator;
	private Toolbar toolbar14;
	FirebaseFirestore firestore;
	private String contentKey;
	/**
	 * Created anew on each street view button press; run() pushes the current point and bearing to
	 * it while streetViewActive is set.
	 */
	protected StreetViewDialogFragment streetViewDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail_view);
		drawerToggleEnabled = false;
		toolbar14 = findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar14);
		toolbar14.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		arguments = getIntent().getExtras();
		// The launching intent must carry term_id and term_name; term_name selects the points of
		// interest that drive the markers, the directions request and the proximity checks.
		termId=arguments.getInt("term_id");
		termName=arguments.getString("term_name");
		routePois=DataManager.getInstance().loadRoutePois(termName);
		contentKey = "route";
		setToolbarTitle(arguments.getString("selected_subcat"));
		flyerEnabled = false;
		preferences = getSharedPreferences ("myPref", 0);
		entityNameView=(TextView)findViewById(R.id.txt_entityName);
		entityNameView.setVisibility(View.VISIBLE);
		entityNameView.setText(AppUtils.toTitleCase(termName));
		loadingBar=(ProgressBar)findViewById(R.id.progressBar_detailmap);
		loadingBar.setVisibility(View.VISIBLE);
		// finish() only schedules the activity to close, so the remaining setup below still runs
		// when there is no network.
		if(!AppUtils.checkNetworkToast(RouteDetailViewActivity.this,true,null))
		{
			finish();
		}
		playButton=(CircleButton)findViewById(R.id.iv_route_play);
		streetViewButton=(CircleButton) findViewById(R.id.iv_streetview);
		speedButton=(CircleButton)findViewById(R.id.btn_popup);

		playButton.setVisibility(View.GONE);
		findPlacesButton = (Button) findViewById(R.id.findPlaces);
		findPlacesButton.setVisibility(View.GONE);
		
		distanceView=(TextView)findViewById(R.id.txt_pathDistance);
		distanceView.setVisibility(View.GONE);
		adSeparator = (View)findViewById(R.id.ad_separator);
		setupAdBanner();
		if (!Places.isInitialized()) {
			Places.initialize(RouteDetailViewActivity.this,preferences.getString("app_api_key", ""));
		}
		// Requests the legacy renderer; onMapsSdkInitialized is told which renderer was actually
		// used.
		MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);
		// The screen wake lock is acquired when a walk starts or resumes and released by
		// pauseWalking and stopRoute, so the display stays on during playback.
		wakeLock = ((PowerManager)getApplicationContext().getSystemService("power")).newWakeLock(10, getClass().getName());
		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		// getMapAsync delivers the map later through onMapReady, which installs the map listeners.
		mapFragment.getMapAsync(this);

		// Picks the asset folder for marker icons from the stored screen width: 360 to 399 uses
		// markers360, 400 to 599 uses markers410, and anything else, including a missing value
		// read as 0, uses markers.
		if(preferences.getInt("screenWidth", 0)>=360 && preferences.getInt("screenWidth", 0)<400)
		{
			markerFolder="markers360";
		}
		else if(preferences.getInt("screenWidth", 0)>=400 && preferences.getInt("screenWidth", 0)<600)
		{
			markerFolder="markers410";
		}
		else
		{
			markerFolder="markers";
		}
		// googleMap is normally still null here; in that case setupMapListeners runs from
		// onMapReady instead.
		if(googleMap!=null){
			setupMapListeners();
		}

		useKilometres=preferences.getBoolean("showPathInKM", true);
		
		// Tapping the distance label flips between kilometres and miles and stores the choice
		// under showPathInKM, so it persists across launches.
		distanceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				useKilometres=!useKilometres;
				prefsEditor.putBoolean("showPathInKM", useKilometres).apply();
				updateDistanceLabel();
			}
		});
		// Items are added from 1x to 5x, so the selection index passed to onSpeedSelected runs
		// from 0 for 1x to 4 for 5x.
		speedPopup = new ItemPopupSheet(RouteDetailViewActivity.this,0);
		speedPopup.setSelection(1);
		MarkerItem fivex=new MarkerItem(1,getDrawableCompat(R.drawable.ic_fivex));
		MarkerItem fourx=new MarkerItem(2,getDrawableCompat(R.drawable.ic_fourx));
		MarkerItem threex=new MarkerItem(3,getDrawableCompat(R.drawable.ic_threex));
		MarkerItem twox=new MarkerItem(4,getDrawableCompat(R.drawable.ic_twox));
		MarkerItem onex=new MarkerItem(5,getDrawableCompat(R.drawable.ic_onex));
		speedPopup.addItem(onex);
		speedPopup.addItem(twox);
		speedPopup.addItem(threex);
		speedPopup.addItem(fourx);
		speedPopup.addItem(fivex);
		speedPopup.setSpeedSelectListener(new ItemPopupSheet.SpeedSelectListener() {
			@Override
			public void onSpeedSelected(ItemPopupSheet source,
										int selection, int normal_width) {
				// animationDuration is the time in milliseconds to cross one path step of about 15
				// m: selection 0 takes 3000 ms per step and selection 4 takes 250 ms, twelve times
				// faster. run() reads the value on every frame, so a change takes effect at once.
				switch (selection) {
					case 0:
						speedButton.setImageResource(R.drawable.ic_onex);
						animationDuration=3000;
						break;
					case 1:
						speedButton.setImageResource(R.drawable.ic_twox);
						animationDuration=2000;
						break;
					case 2:
						speedButton.setImageResource(R.drawable.ic_threex);
						animationDuration=1000;
						break;
					case 3:
						speedButton.setImageResource(R.drawable.ic_fourx);
						animationDuration=500;
						break;
					case 4:
						speedButton.setImageResource(R.drawable.ic_fivex);
						animationDuration=250;
						break;
				}
				speedButton.setVisibility(View.VISIBLE);
				streetViewButton.setImageResource(R.drawable.ic_streetview_enable);
				streetViewButton.setEnabled(true);
			}
		});
		speedPopup.setDismissListener(new ItemPopupSheet.PopupDismissListener() {
			@Override
			public void onDismiss() {
				speedButton.setVisibility(View.VISIBLE);

			}
		});
		speedButton.setOnClickListener(this::onPopupClick);
		streetViewButton.setOnClickListener(this::onStreetViewClick);
		findPlacesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pressing play before the path is parsed, or when the path has fewer than two
				// points, does nothing.
				if(pathPoints==null || pathPoints.size()<2)
					return;

				// The first press starts from the first path point and acquires the wake lock;
				// later presses toggle pause and resume based on walking. walkPlaying records the
				// user's choice so that onResume knows whether to resume.
				if(!routeStarted)
				{
					walkPlaying=true;
					walker.beginRoute(walkerOptions);
					routeStarted=true;
					walking=true;
					speedButton.setVisibility(View.VISIBLE);
					playButton.setImageResource(R.drawable.ic_routepause);
					streetViewButton.setVisibility(View.VISIBLE);
					if(wakeLock!=null){
						wakeLock.acquire();
					}
				}
				else
				{
					if(walking)
					{
						walkPlaying = false;
						playButton.setImageResource(R.drawable.ic_routeplay);
						speedButton.setVisibility(View.GONE);
						walker.pauseWalking();
					}
					else
					{
						walkPlaying = true;
						playButton.setImageResource(R.drawable.ic_routepause);
						speedButton.setVisibility(View.VISIBLE);
						walker.resumeWalking();
					}
				}
			}
		});

		favouriteButton = (ImageView) findViewById(R.id.iv_fav_btn);
		DataManager dataManager = new DataManager(true);
		// The table_name extra names the local table the term belongs to; the icon shows the
		// stored favourite state when the screen opens.
		boolean isFavourite = dataManager.isFavourite(termId,getIntent().getStringExtra("table_name"));
		if(isFavourite) {
			favouriteButton.setBackgroundResource(R.drawable.edubank_red);
		} else {
			favouriteButton.setBackgroundResource(R.drawable.edubank_grsy);
		}

		favouriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataManager dataManager=new DataManager(true);
				// The state is read again from DataManager on each tap to choose between removing
				// and adding.
				if(dataManager.isFavourite(termId,getIntent().getStringExtra("table_name"))) {
					// The local entry is removed first; the Firestore document is deleted only for
					// a signed-in user, and edubankRemoved is returned to the caller when the
					// activity finishes.
					dataManager.removeFavourite(termId,getIntent().getStringExtra("table_name"));
					edubankRemoved = true;
					FirebaseAuth firebaseAuth= FirebaseAuth.getInstance();
					FirebaseUser firebaseUser=firebaseAuth.getCurrentUser();
					if(firebaseUser!=null){
						removeFromFavourites(arguments);
					}
					favouriteButton.setBackgroundResource(R.drawable.edubank_grsy);
					Snackbar.make(v, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).setAnchorView(adSeparator).show();
				} else {
					FirebaseAuth firebaseAuth= FirebaseAuth.getInstance();
					FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
					// A signed-in user goes through addToFavourites, which also writes the local
					// entry; otherwise the entry is written locally here and a login prompt is
					// shown once, tracked by edubank_firebase_login_dialog_shown.
					if(firebaseUser!=null){
						addToFavourites(arguments);
					}else if(firebaseUser == null) {
						dataManager.addFavourite(termId, arguments.getString("term_name"), arguments.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"),"route_view", 0);
						boolean edubankFirebaseLoginDialogShown = preferences.getBoolean("edubank_firebase_login_dialog_shown", false);
						if (!edubankFirebaseLoginDialogShown) {
							showLoginDialogIfNeeded(null, true, null, null, true, true);
							prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
						}
					}

					edubankRemoved= false;
					favouriteButton.setBackgroundResource(R.drawable.edubank_red);
					Snackbar.make(v, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).setAnchorView(adSeparator).show();
					// Counts added favourites toward an in-app review prompt. On the sixth
					// addition, if at least 86,400,000 ms (one day) have passed since
					// appirater_launch_date, the count is reset to 0 and the review flow is
					// launched. Both puts go through the same editor, so the reset overrides the
					// increment when apply runs.
					int favCount = preferences.getInt("appirater_fav_count",0);
					favCount++;
					prefsEditor.putInt("appirater_fav_count",favCount);
					long launchDate = preferences.getLong("appirater_launch_date", 0);
					if (favCount >= 6 && System.currentTimeMillis() >= launchDate + (24*60*60*1000L)) {
						prefsEditor.putInt("appirater_fav_count",0);
						AppUtils.launchInAppReview(RouteDetailViewActivity.this);
					}
					prefsEditor.apply();
				}
			}
		});
	}

	/**
	 * Writes the local favourite and, when getInAppKey returns a user id, mirrors it to Firestore
	 * at user_contribution/route/user_collection/{user}/favourite_collection/{table_termId}. Only
	 * a successful write marks the term as added to edubank locally; a failure is only logged.
	 */
	private void addToFavourites(@NonNull Bundle arguments) {
		DataManager dataManager=new DataManager(true);
		dataManager.addFavourite(termId, arguments.getString("term_name"), arguments.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"),"route_view", 0);
		String userId = getInAppKey();
		if (userId != null) {

			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			// Example: table_name Routes and termId 12 give the document key routes_12.
			String collection_key=arguments.getString("table_name").toLowerCase()+"_"+termId;
			UserProfile userProfile = new UserProfile(
					termId,
					arguments.getString("term_name").toLowerCase(),
					arguments.getString("table_name").toLowerCase(),
					arguments.getString("term_image"),
					"220",
					"Russia"
			);

			Map<String, Object> map = userProfile.toMap();
			DocumentReference documentReference = firestore.collection("user_contribution").document(contentKey).collection("user_collection").document(userId).collection("favourite_collection").document(collection_key);

			documentReference
					.set(map)
					.addOnCompleteListener(this, task -> {
						if (task.isSuccessful()) {
							favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
							DataManager manager = new DataManager(true);
							manager.markAddedToEdubank(termId,getIntent().getStringExtra("table_name"));
							Log.d("Firestore","Added in edubank");
						}
					})
					.addOnFailureListener(this, e -> {
                      Log.w("Firestore", "Error adding in edubank", e);
                     });
		}
	}

	/**
	 * Deletes the Firestore copy at the same document path addToFavourites writes. The caller
	 * removes the local entry before this runs, and nothing happens when getInAppKey returns null.
	 */
	private void removeFromFavourites(@NonNull Bundle arguments) {
		String userId = getInAppKey();
		if (userId != null) {

			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			String collection_key=arguments.getString("table_name").toLowerCase()+"_"+termId;

			firestore.collection("user_contribution").document(contentKey).collection("user_collection").document(userId).collection("favourite_collection").document(collection_key)
					.delete()
					.addOnSuccessListener(this, aVoid -> {
						favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
						Log.d("Firestore", "DocumentSnapshot successfully deleted!");
					})
					.addOnFailureListener(this, e -> {
						Log.w("Firestore", "Error deleting document", e);
					});
		}
	}


	//GoogleMap Api STARTS
	private float bearingBetween(LatLng latLng1, LatLng latLng2) {
		// Location.bearingTo gives the initial great-circle bearing in degrees east of true north,
		// from -180 to 180; beginSegment uses it to orient the camera.
		return toLocation(latLng1).bearingTo(toLocation(latLng2));
	}

	/**
	 * Wraps a LatLng in a Location so the platform's bearing and distance methods can be used; the
	 * provider name is only a label.
	 */
	private Location toLocation(LatLng latLng) {
		Location location = new Location("someLoc");
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		return location;
	}

	/**
	 * Leaving the screen pauses a running walk. pauseWalking clears walking but leaves walkPlaying
	 * set, so onResume picks the walk up again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(routeStarted && walking)
		{
			playButton.setImageResource(R.drawable.ic_routeplay);
			if(walker!=null){
				walker.pauseWalking();
			}
		}

	}

	/**
	 * Only a walk that is started and paused is considered; resumePlayback also requires
	 * walkPlaying, so a walk the user paused with the play button stays paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(routeStarted && !walking)
		{
			resumePlayback();
		}

	}
	/**
	 * While a walk is running it is paused before the question is asked. Yes finishes with
	 * edubank_removed in the result, and Not Now toggles the walk back on through
	 * updatePlayButton; without a running walk the activity finishes directly.
	 */
	@Override
	public void onBackPressed() {
		if(routeStarted && walking)
		{
			updatePlayButton();

			new AlertDialog.Builder(this)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.putExtra("edubank_removed", edubankRemoved);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
					)
					.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updatePlayButton();
							dialog.dismiss();

						}
					}).setMessage(getResources().getString(R.string.routeRunningWhileBackMsg))
					.setCancelable(false).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("edubank_removed", edubankRemoved);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * Toggles on walking: a running walk is paused, otherwise it is resumed. onBackPressed uses
	 * this to pause the walk while asking and to resume it on Not Now.
	 */
	private void updatePlayButton()
	{
		if (walking) {
			if(walker!=null){
				walker.pauseWalking();
			}
			playButton.setImageResource(R.drawable.ic_routeplay);
			speedButton.setVisibility(View.GONE);
		} else {
			if(walker!=null){
				walker.resumeWalking();
			}
			playButton.setImageResource(R.drawable.ic_routepause);
			speedButton.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Spacing in metres between the interpolated path points that RouteParseTask produces; the
	 * walker crosses one such step per animationDuration.
	 */
	public static int pathStepMeters = 15;

	/**
	 * durationSeconds and distanceMeters hold the Directions totals as text taken from the parsed
	 * route, and updateDistanceLabel reads them.
	 */
	private String markerFolder = "markers", durationSeconds = "", distanceMeters = "";
	boolean routeStarted;
	private boolean useKilometres = true;
	private MarkerOptions walkerOptions;
	private Marker walkerMarker;
	private RouteWalker walker = new RouteWalker();
	/**
	 * Created on the activity's main thread, so RouteWalker frames and camera updates run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();

	private boolean edubankRemoved = false;
	private boolean pendingFlag=false;
	private boolean walkPlaying = false;
	/**
	 * Turns off buildings, indoor maps, traffic and the map toolbar, then installs two listeners.
	 * When the tiles load, the map places the POI markers and requests directions; when a marker
	 * is tapped, the matching POI dialog opens.
	 */
	private void setupMapListeners() {
		googleMap.setBuildingsEnabled(false);
		googleMap.setIndoorEnabled(false);
		googleMap.setTrafficEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);

		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// The directions request is made only with at least two points of interest,
				// running from the first to the last with the others as waypoints; without network
				// the walk controls are hidden.
				if(AppUtils.isNetworkAvailable(RouteDetailViewActivity.this)){
					loadingBar.setVisibility(View.GONE);

					addPoiMarkers();
					if(routePois.size()>=2){
						String url= buildDirectionsUrl(routePois.get(0).getLatLng(),routePois.get(routePois.size()-1).getLatLng());
						System.out.println("string return url " +url);
						new RouteDownloadTask().execute(url);
					}

				}
				else {
					AppUtils.checkNetworkToast(RouteDetailViewActivity.this, true,null);
					playButton.setVisibility(View.GONE);
					speedButton.setVisibility(View.GONE);
					streetViewButton.setVisibility(View.GONE);
					findPlacesButton.setVisibility(View.GONE);
				}
			}
		});
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A tapped marker matches a point of interest when GeoUtils.distanceBetween
				// reports under 1. The dialog is shown only while the activity is not finishing,
				// and an IllegalStateException from showing it after state save is caught; a
				// running walk is paused.
				for (int i = 0; i < routePois.size(); i++) {
					if((GeoUtils.distanceBetween(marker.getPosition(), routePois.get(i).getLatLng())<1)){

						Bundle bundle = new Bundle();
						bundle.putString("rt_poiName", routePois.get(i).getName());
						bundle.putString("rt_poiLongDesc", routePois.get(i).getLongDesc());
						bundle.putString("rt_poiShortDesc", routePois.get(i).getShortDesc());

						poiInfoDialog = new RoutePoiDialog();
						poiInfoDialog.setArguments(bundle);
						try {
							if (!RouteDetailViewActivity.this.isFinishing()) {
								poiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						if(routeStarted&& walking)
						{
							playButton.setImageResource(R.drawable.ic_routeplay);
							walker.pauseWalking();
						}
					}
				}
				// Returning false keeps the map's default marker behaviour, which centres the
				// camera on the marker and shows any info window.
				return false;
			}
		});
	}


	/* calculate the bearing between two points */
	final float computeBearing(LatLng oldPos, LatLng newPos)
	{
		// Treats latitude and longitude differences as planar coordinates and picks a quadrant to
		// turn atan into a 0 to 360 degree bearing. From (0,0): to (1,1) gives 45, to (-1,1) gives
		// 90-45+90 = 135, to (-1,-1) gives 45+180 = 225, to (1,-1) gives 90-45+270 = 315, and to
		// (0,1) gives atan of infinity = 90, so 90-90+90 = 90.
		double lat_a = oldPos.latitude;
		double lng_a = oldPos.longitude;
		double lat_b = newPos.latitude;
		double lng_b = newPos.longitude;

		double lat_diff = Math.abs(lat_a-lat_b);
		double lng_diff = Math.abs(lng_a-lng_b);
		double bearing = -1;
		if(lat_a<lat_b && lng_a<lng_b)
			bearing = Math.toDegrees(Math.atan(lng_diff/lat_diff));
		else if(lat_a>=lat_b && lng_a<lng_b)
			bearing = 90 - Math.toDegrees(Math.atan(lng_diff/lat_diff))+90;
		else if(lat_a>=lat_b && lng_a>=lng_b)
			bearing = Math.toDegrees(Math.atan(lng_diff/lat_diff))+180;
		else if(lat_a<lat_b && lng_a>=lng_b)
			bearing = 90 - Math.toDegrees(Math.atan(lng_diff/lat_diff))+270;


		return (float)bearing;
	}
	/**
	 * Animates the walker marker along pathPoints one step at a time. Each run() call places the
	 * marker by elapsed time and reposts itself every 16 ms until the step ends, then either
	 * advances segmentIndex or finishes the route. pauseWalking and resumeWalking save and restore
	 * the elapsed time, index and position, so a paused walk continues mid-step.
	 */
	public class RouteWalker implements Runnable {
		private final Interpolator interpolator = new LinearInterpolator();
		/**
		 * Milliseconds already spent in the current step when the walk was paused; resumeWalking
		 * subtracts it from the clock so the interpolation continues where it stopped.
		 */
		private long pausedElapsed;
		int segmentIndex = 0;
		float defaultTilt = 90;
		float defaultZoom = 15.5f;
		long segmentStartTime = SystemClock.uptimeMillis();
		/**
		 * segmentFrom holds the next point and segmentTo the current one; run() weights
		 * segmentFrom by t, so the marker moves from segmentTo at t = 0 to segmentFrom at t = 1.
		 */
		LatLng segmentFrom = null;
		LatLng segmentTo = null;
		boolean active = false;

		private LatLng currentPoint() {
			return pathPoints.get(segmentIndex);
		}

		private LatLng nextPoint() {
			return pathPoints.get(segmentIndex + 1);
		}

		/**
		 * Called each time the walker reaches a path point. Every POI marker within 30 m turns hue
		 * 330; a point not yet visited also opens its dialog, pauses a running walk and is marked
		 * visited, so it fires once per walk until stopRoute clears the flags. Index i picks both
		 * the marker and the RoutePoi, so the two lists must stay aligned.
		 */
		private void checkNearbyPois(LatLng latLng)
		{

				Location loc = new Location("Avatar");
				loc.setLatitude(latLng.latitude);
				loc.setLongitude(latLng.longitude);
				Location poi = new Location("Pois");
				for(int i = 0;i<poiMarkers.size();i++){
					poi.setLatitude(poiMarkers.get(i).getPosition().latitude);
					poi.setLongitude(poiMarkers.get(i).getPosition().longitude);
					float distance = loc.distanceTo(poi);
					System.out.println("distance "+distance);
					if(distance>=0 && distance<30){
						poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(330));
						Bundle bundle3 =new Bundle();
						bundle3.putString("rt_poiName",routePois.get(i).getName());
						bundle3.putString("rt_poiLongDesc",routePois.get(i).getLongDesc());
						bundle3.putString("rt_poiShortDesc",routePois.get(i).getShortDesc());
						if(!routePois.get(i).isVisited())
						{
							poiInfoDialog = new RoutePoiDialog();
							poiInfoDialog.setArguments(bundle3);
							try {
								if (!RouteDetailViewActivity.this.isFinishing()) {
									poiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
							if(routeStarted&& walking)
							{
								playButton.setImageResource(R.drawable.ic_routeplay);
								walker.pauseWalking();
							}

							routePois.get(i).setVisited(true);
						}
					}
				}

		}

		private void resumeWalking()
		{
			// Example: paused 600 ms into a 2000 ms step, the start time is set 600 ms in the
			// past, so the next frame computes t = 0.3 and carries on from there.
			segmentStartTime = SystemClock.uptimeMillis() - pausedElapsed;
			segmentIndex = savedSegment;
			walkerMarker.setPosition(savedPosition);
			handler.postDelayed(this, 16);
			walking=true;
			if(wakeLock!=null)
				wakeLock.acquire();
		}
		/**
		 * Adds the walker marker, then animates the camera over 500 ms to the start point, rotated
		 * to the bearing toward the next point plus 20 degrees, tilted 45 and zoomed to at least
		 * 16. Only when that animation finishes is the walker reset to step 0 and posted, and only
		 * if walking is set; a cancelled animation leaves the walker unposted.
		 */
		private void beginSegment(LatLng fromPos, LatLng toPos, MarkerOptions markerOptions) {
			final float bearing = bearingBetween(fromPos, toPos);
			walkerMarker = googleMap.addMarker(markerOptions);
			walkerMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));

			CameraPosition pos = new CameraPosition.Builder()
					.target(fromPos)
					.bearing(bearing + 20)
					.tilt(45)
					.zoom((googleMap.getCameraPosition().zoom >= 16 ? googleMap.getCameraPosition().zoom : 16))
					.build();

			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 500,
					new GoogleMap.CancelableCallback() {
						@Override
						public void onFinish() {
							walker.prepareSegment();
							if(walking){
								handler.post(walker);
							}
						}

						@Override
						public void onCancel() {
							System.out.println("cancelling camera");
						}
					});
		}

		public void startWalk(MarkerOptions markerOptions) {
			// prepareSegment runs here and again when the camera animation finishes; the second
			// call restarts the clock, so the first step is timed from the end of the animation.
			prepareSegment();
			beginSegment(pathPoints.get(0), pathPoints.get(1),
					markerOptions);
		}
		/**
		 * Removes pending frames and records the elapsed time, marker position and step index for
		 * resumeWalking; walkPlaying is left unchanged so lifecycle resumes still work.
		 */
		public void pauseWalking(){
			walking = false;
			handler.removeCallbacks(walker);
			pausedElapsed = SystemClock.uptimeMillis() - segmentStartTime;
			savedPosition=walkerMarker.getPosition();
			savedSegment=segmentIndex;
			if(wakeLock!=null)
				wakeLock.release();
		}
		/**
		 * Resets the walker to the first step, from pathPoints[0] toward pathPoints[1], with the
		 * clock restarted.
		 */
		public void prepareSegment() {
			segmentStartTime = SystemClock.uptimeMillis();
			segmentIndex = 0;
			segmentFrom = nextPoint();
			segmentTo = currentPoint();
		}
		/**
		 * Starts with at least two path points, as the play button checks.
		 */
		public void beginRoute(MarkerOptions walkerOptions)
		{
			if (pathPoints.size() >= 2) {
				walker.startWalk(walkerOptions);

			}
		}
		/**
		 * Removes the walker marker, cancels frames, resets to the first step, releases the wake
		 * lock if held and clears the walk flags and controls. Every point of interest becomes
		 * unvisited and its marker returns to hue 240, with poiMarkers indexed by routePois
		 * positions.
		 */
		public void stopRoute()
		{
			walkerMarker.remove();
			walkerMarker.setPosition(pathPoints.get(0));
			handler.removeCallbacks(walker);
			prepareSegment();
			if(wakeLock!=null && wakeLock.isHeld())
				wakeLock.release();
			routeStarted=false;
			walking=false;
			speedButton.setVisibility(View.GONE);
			walkPlaying=false;
			playButton.setImageResource(R.drawable.ic_routeplay);
			for(int i=0;i<routePois.size();i++){
				routePois.get(i).setVisited(false);
				poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(240));
			}
		}
		public void completeRoute()
		{
			walker.stopRoute();

		}
		@Override
		public void run() {
			// LinearInterpolator returns its input, so t is elapsed / animationDuration; with 2000
			// ms and 500 ms elapsed, t = 0.25 and the marker sits a quarter of the way from the
			// current point to the next.
			long elapsed = SystemClock.uptimeMillis() - segmentStartTime;
			double t = interpolator.getInterpolation((float) elapsed / animationDuration);
			double lat = t * segmentFrom.latitude + (1 - t) * segmentTo.latitude;
			double lng = t * segmentFrom.longitude + (1 - t) * segmentTo.longitude;
			LatLng latLng = new LatLng(lat,lng);
			walkerMarker.setPosition(latLng);

			// While t is below 1 the frame is reposted. At the end of a step the walker advances
			// while segmentIndex < size - 2; with 4 path points, steps 0, 1 and 2 are walked, and
			// the end of step 2 completes the route.
			if (t < 1) {
				handler.postDelayed(this, 16);
			} else if (segmentIndex < pathPoints.size() - 2) {
				segmentIndex++;
				segmentFrom = nextPoint();
				segmentTo = currentPoint();
				segmentStartTime = SystemClock.uptimeMillis();
				// The proximity check uses the point just reached and may pause the walk, which
				// clears walking and stops the repost below.
				checkNearbyPois(latLng);
				// With the street view dialog open, it is sent the new current point and the
				// planar bearing toward the next one.
				if(streetViewActive){

					streetViewPending=true;
					streetViewDialog.updateUI(pathPoints.get(segmentIndex),computeBearing(pathPoints.get(segmentIndex) ,pathPoints.get(segmentIndex+1)),0,streetViewPending);

				}
				// The camera follows the walker by centring on the next point at the current zoom.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(segmentFrom)
						.zoom(googleMap.getCameraPosition().zoom).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500,null);

				if(routeStarted&& walking)
				{
					segmentStartTime = SystemClock.uptimeMillis();
					handler.postDelayed(walker, 16);
				}
			}
			else{
				// The last step is done: stopRoute resets the walk and a congratulation dialog is
				// shown.
				segmentIndex++;
				completeRoute();

				AlertDialog.Builder builder = new AlertDialog.Builder(RouteDetailViewActivity.this);
				TextView title = new TextView(RouteDetailViewActivity.this);
				title.setText("Congratulations!");
				title.setBackgroundColor(Color.BLACK);
				title.setPadding(10, 10, 10, 10);
				title.setGravity(Gravity.CENTER);
				title.setTextColor(Color.WHITE);
				title.setTextSize(22);
				builder.setCancelable(false)
						.setCustomTitle(title)
						.setMessage("You have completed an enthralling walk on one of the most-walked routes of the Russia. "
								+ "But there's a lot more to be explored. So take a deep breathe, have rest for a while, then "
								+ "replay to have another exciting ride!")
						.setCancelable(false)
						.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();

									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}
	/**
	 * Fetches the Directions response off the main thread and hands it to RouteParseTask.
	 * doInBackground returns an empty string rather than null on failure, so a failed fetch still
	 * reaches the parser, whose JSON parse then fails and keeps the play button hidden.
	 */
	private class RouteDownloadTask extends AsyncTask<String, Void, String> {

		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {

			// For storing data from web service
			String data = "";
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!= null)
				new RouteParseTask(loadingBar).execute(result);
			else
				loadingBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	/** Parses the Directions API response and builds the walking path */
	private class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>{

		ProgressBar progressBar;
		public RouteParseTask(ProgressBar pBar) {
			progressBar = pBar;
		}
		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

			JSONObject jObject;
			// Stays null if the JSON or DirectionsParser throws; onPostExecute treats null as no
			// route.
			List<List<HashMap<String, String>>> routes = null;

			try{
				jObject = new JSONObject(jsonData[0]);
				DirectionsParser parser = new DirectionsParser();

				// Starts parsing data
				routes = parser.parse(jObject);
			}catch(Exception e){
				e.printStackTrace();
			}
			return routes;
		}
		/**
		 * Scratch values reused while densifying the path in onPostExecute.
		 */
		double bearing;
		LatLng segmentStart;

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {

			// Each route overwrites fullPath and lineOptions, so only the last route returned is
			// drawn and walked.
			PolylineOptions lineOptions = null;
			ArrayList<LatLng> fullPath=null;
			// Traversing through all the routes
			for (int i = 0; result != null && i < result.size(); i++) {
				fullPath = new ArrayList<>();
				lineOptions = new PolylineOptions();

				// Fetching i-th route
				List<HashMap<String, String>> path = result.get(i);

				// Fetching all the points in i-th route
				for (int j = 0; j < path.size(); j++) {
					HashMap<String, String> point = path.get(j);

					// Each point map must hold lat and lng as numeric strings. duration and
					// distance are read from every point and overwritten, so the values kept are
					// the last point's, and they are null if that map lacks them.
					double lat = Double.parseDouble((String) point.get("lat"));
					double lng = Double.parseDouble((String) point.get("lng"));
					try {
						durationSeconds = (String) point.get("duration");
						distanceMeters = (String) point.get("distance");

					} catch (Exception e) {
						e.printStackTrace();
					}
					LatLng position = new LatLng(lat, lng);
					fullPath.add(position);
				}

				// Adding all the points in the route to LineOptions
				lineOptions.addAll(fullPath);
				lineOptions.width(4);
				lineOptions.color(Color.BLUE);
			}

			// Drawing polyline in the Google Map for the i-th route
			if(fullPath!=null)
			{
				playButton.setVisibility(View.VISIBLE);
				findPlacesButton.setVisibility(View.GONE);
				googleMap.addPolyline(lineOptions);
				// The walker marker starts at fullPath[startIndex], which is 0, and can be
				// dragged.
				walkerOptions = new MarkerOptions();
				walkerOptions.position(fullPath.get(startIndex));
				walkerOptions.draggable(true);
				pathPoints = new ArrayList<>();
				// Splits each pair of consecutive route points into steps of pathStepMeters along
				// the GeoUtils heading from start to end. For a 40 m pair, ceil(40/15) = 3: j = 1
				// adds the start and the point 15 m on, j = 2 adds the point at 30 m, and j = 3
				// finds 45 not below 40 and adds the end. A pair shorter than 15 m adds only its
				// end point, and a zero-length pair adds nothing.
				for (int i = 0; i < fullPath.size() - 1; i++) {
					final LatLng fullpathStart = fullPath.get(i);
					final LatLng fullpathTo = fullPath.get(i + 1);
					segmentLength = (float) toLocation(fullpathStart).distanceTo(toLocation(fullpathTo));
					double pathLength = segmentLength;
					int pathSteps = (int)Math.ceil(segmentLength / RouteDetailViewActivity.pathStepMeters);
					LatLng newSegmentStart = null;
					for(int j = 1;j<=pathSteps;j++){
						segmentStart = fullpathStart;
						bearing = GeoUtils.headingBetween(segmentStart, fullpathTo);

						if(j * RouteDetailViewActivity.pathStepMeters<pathLength){
							try {
								if(newSegmentStart==null){
									pathPoints.add(segmentStart);
									newSegmentStart=GeoUtils.offsetPoint(segmentStart, RouteDetailViewActivity.pathStepMeters , bearing);
								}
								else
									newSegmentStart = GeoUtils.offsetPoint(newSegmentStart, RouteDetailViewActivity.pathStepMeters , bearing);

								pathPoints.add(newSegmentStart);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							pathPoints.add(fullpathTo);
						}
					}
				}
				// Shows the totals now that durationSeconds and distanceMeters are set.
				updateDistanceLabel();
				progressBar.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

		}
		float segmentLength;
		protected int startIndex = 0;


	}


	/**
	 * Resumes a walk that is started and was playing when it was paused; a walk paused with the
	 * play button has walkPlaying false and is left alone.
	 */
	public void resumePlayback(){
		if(routeStarted && walkPlaying)
		{
			playButton.setImageResource(R.drawable.ic_routepause);
			speedButton.setVisibility(View.VISIBLE);
			walker.resumeWalking();
		}
	}

	@Override
	public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer) {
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
	 * Stores the map delivered by getMapAsync and installs its listeners.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		setupMapListeners();
	}

	/**
	 * Adds one marker per point of interest in routePois order, so poiMarkers lines up index for
	 * index with routePois. Inside the loop the camera jumps to the first point at zoom 14 and
	 * animates one zoom level in over 2000 ms, so with no points the camera is left as it was.
	 */
	public void addPoiMarkers()
	{
		for (int i = 0; i < routePois.size(); i++) {
			MarkerOptions markerOptions = new MarkerOptions();
			// Setting the position of the marker
			markerOptions.position(routePois.get(i).getLatLng());
			markerOptions.icon(BitmapDescriptorFactory.fromAsset(i == 0 ? markerFolder+"/selectedMarker.png" : markerFolder+"/selectedMarker.png"));
			poiMarkers.add(googleMap.addMarker(markerOptions));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(routePois.get(0).getLatLng(), 14));
			googleMap.animateCamera(CameraUpdateFactory.zoomIn(),2000,null);
		}
	}
	/**
	 * Builds a driving Directions request from origin to destination with sensor=false. Points of
	 * interest other than the first and last become waypoints with optimize:true, which lets the
	 * service reorder them, each followed by a bar; three points give
	 * waypoints=optimize:true|lat,lng|. The server key comes from preferences and the base address
	 * from AppConfig.directionsApiUrl followed by json?.
	 */
	private String buildDirectionsUrl(LatLng oldPos, LatLng newPos) {
		String str_origin = "origin=" + oldPos.latitude + ","
				+ oldPos.longitude;
		String str_dest = "destination=" + newPos.latitude + ","
				+ newPos.longitude;
		String sensor = "sensor=false";
		String mode = "mode=driving";
		String key = "&key="
				+ preferences.getString("app_server_key", "");
		String waypoints="";
		for (int i=1;i<routePois.size()-1;i++) {
			LatLng obj = new LatLng(routePois.get(i).getLatitude(),routePois.get(i).getLongitude());
			if(i==1)
				waypoints = "waypoints=optimize:true|";
			waypoints += (obj.latitude + "," + obj.longitude + "|");
		}
		String parameters = str_origin + "&" + str_dest
				+ "&"+sensor+"&"+waypoints+"&"
				+ mode;
		String output = "json";
		String url= config.AppConfig.directionsApiUrl
				+ output + "?" + parameters + key;

		return url;
	}
	/** A method to download json data from url */
	private String downloadUrl(String strUrl) throws IOException {
		// Returns the whole body without line breaks, since readLine strips them and the lines are
		// appended directly. Any failure while connecting or reading is caught and yields an empty
		// string, so only closing the stream can throw IOException to the caller.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communication with url
			urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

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
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return data;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Analytics calls are wrapped so an exception there is only logged.
			AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
			AppUtils.getInstance(this).logEvent("Route Detail View");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		try {
			AppUtils.getInstance(this).logScreen("Route Detail View");
			// Logs the screen and ends the analytics session before the superclass stops the
			// activity.
			AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// walkerMarker exists only after a walk has begun, so the route is stopped and the walker,
		// handler and street view dialog are dropped only in that case.
		if(walker!=null&&handler!=null&&walkerMarker!=null){
			walker.stopRoute();
			handler = null;
			walker = null;
			streetViewDialog = null;
			System.gc();
		}
	}

	private Drawable getDrawableCompat(int drawableId) {
		return getResources().getDrawable(drawableId, getTheme());
	}

	/**
	 * Formats seconds as text and drops leftover seconds once a minute is reached: 45 gives 45
	 * sec, 125 gives 02 min, and 3725 is 62 minutes, giving 01 h 02 min. Minute and hour results
	 * end with a space.
	 */
	private static String formatDuration(int time) {
		if (time < 60)
			return time + " sec";
		int minutes = time / 60;
		if (minutes < 60)
			return ((minutes < 10) ? "0" : "") + minutes + " min ";
		int hours = minutes / 60, remainder = minutes - hours * 60;
		return ((hours < 10) ? "0" : "") + hours + " h " + ((remainder < 10) ? "0" : "")
				+ remainder + " min ";
	}

	/**
	 * Milliseconds to cross one path step, set by the speed popup; 3000 until a speed is chosen.
	 */
	private int animationDuration=3000;

	/**
	 * Hides the label, then shows distance and duration only when both strings are present and the
	 * distance is positive. With kilometres, under 1000 m shows whole metres and otherwise km to
	 * one decimal; with miles, metres are multiplied by 0.000621371192. For 2500 m and 125 s this
	 * gives 2.5 km - 02 min or 1.6 mile - 02 min. String.format uses the default locale, so the
	 * decimal separator may be a comma, and text that fails to parse keeps the label hidden.
	 */
	private void updateDistanceLabel() {
		distanceView.setVisibility(View.GONE);
		try {

			if (distanceMeters != null
					&& !distanceMeters.trim().equalsIgnoreCase("")
					&& durationSeconds != null
					&& !durationSeconds.trim().equalsIgnoreCase("")) {
				int eta = Integer.parseInt(durationSeconds);
				String etaString = formatDuration(eta);
				double meters = Double.parseDouble(distanceMeters);

				String ds;

				if (meters > 0) {
					if (useKilometres) {
						if (meters < 1000) {
							ds = String.format("%.0f", meters) + " m";
						} else {
							ds = String.format("%.1f", meters / 1000) + " km";
						}
					} else {
						meters = meters * 0.000621371192;
						ds = String.format("%.1f", meters) + " mile";
					}


					distanceView.setVisibility(View.VISIBLE);
					distanceView.setText(ds + " - " + etaString);
				} else {
					distanceView.setVisibility(View.GONE);
				}

				System.out.println("Distance: " + distanceMeters + " Duration: " + durationSeconds );

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			distanceView.setVisibility(View.GONE);
		} catch (Exception ex) {
			ex.printStackTrace();
			distanceView.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides the speed button while the popup is open; choosing a speed or dismissing the popup
	 * shows it again.
	 */
	private void onPopupClick(View v) {
		speedButton.setVisibility(View.GONE);
		speedPopup.showAt(v);
	}
	/**
	 * Opens a fresh street view dialog and sets streetViewActive so run() sends it each new point;
	 * closing the dialog clears the flag and restores the button background.
	 */
	private void onStreetViewClick(View v) {
		streetViewDialog = new StreetViewDialogFragment();
		streetViewDialog.show(getSupportFragmentManager(), "TAG_STREETVIEW_DIALOG");
		streetViewActive=true;
		streetViewDialog.setListener(new StreetViewDialogFragment.OnGalleryDialogListener() {
			@Override
			public void onStreetViewClose() {
				streetViewActive=false;
				streetViewButton.setBackground(getResources().getDrawable(R.drawable.ic_onmap_streetview));
			}

		});
	}

}

/*
 * Builds its screen in code as a prompt line, a map container and a disabled OK button stacked
 * vertically. The map fragment lives in a container with a generated id that survives recreation,
 * so the fragment the manager restores is found again instead of a second one being added. A map
 * tap replaces the marker, shows its coordinates and enables OK, which returns them as one text
 * extra.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltavik.cg.russia.R;

/**
 * Lets the contributor mark the place on a map. A tap drops the marker; OK returns it to
 * ContributePlaceFragment (request 505) as "result" = "latitude,longitude", the same form the
 * nearby screen stores as a contribution's location. Back returns nothing.
 */
public class ContributePlaceMapLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    // The map opens over the country, centred on its capital.
    private static final LatLng START_POSITION = new LatLng(55.7558, 37.6173);
    private static final String STATE_MAP_CONTAINER_ID = "map_container_id";

    /**
     * Stays NO_ID until onCreate restores the saved id or generates a new one.
     */
    private int mapContainerId = View.NO_ID;

    private GoogleMap map;
    private LatLng selectedLatLng;
    private TextView locationText;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        locationText = new TextView(this);
        locationText.setText("Tap on the map to mark the place");
        locationText.setGravity(Gravity.CENTER);
        locationText.setPadding(16, 16, 16, 16);
        rootLayout.addView(locationText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout mapContainer = new FrameLayout(this);
        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the map fragment under the old
            // container id, so the same id must be reused for findFragmentById to find it.
            mapContainerId = savedInstanceState.getInt(STATE_MAP_CONTAINER_ID, View.NO_ID);
        }
        if (mapContainerId == View.NO_ID) {
            mapContainerId = View.generateViewId();
        }
        mapContainer.setId(mapContainerId);
        // Height 0 with weight 1 gives the map all the space left between the prompt and the
        // button.
        rootLayout.addView(mapContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        okButton = new Button(this);
        okButton.setText(R.string.ok);
        // Enabled only by a map tap, so OK cannot be pressed before selectedLatLng is set.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this::onOkClicked);
        rootLayout.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(rootLayout);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(mapContainerId);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            // commitNow attaches the fragment at once, before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(mapContainer.getId(), mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_MAP_CONTAINER_ID, mapContainerId);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(START_POSITION, 4));
        map.setOnMapClickListener(this::onMapClicked);
    }

    private void onMapClicked(LatLng latLng) {
        selectedLatLng = latLng;
        // Clearing first keeps a single marker on the map when the user taps again elsewhere.
        map.clear();
        map.addMarker(new MarkerOptions().position(latLng));
        locationText.setText(formatLocation(latLng));
        okButton.setEnabled(true);
    }

    private static String formatLocation(LatLng latLng) {
        // Doubles concatenate in their Double.toString form, so a tap at the start position gives
        // "55.7558,37.6173".
        return latLng.latitude + "," + latLng.longitude;
    }

    private void onOkClicked(View view) {
        // With no selection no result is set, and the caller gets RESULT_CANCELED with no data,
        // the same as pressing back.
        if (selectedLatLng != null) {
            Intent data = new Intent();
            data.putExtra("result", formatLocation(selectedLatLng));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}

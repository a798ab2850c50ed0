/*
 * Hosts a Google Maps Street View panorama in a dialog and keeps it pointed at positions supplied
 * from outside. onCreateDialog styles the window, onViewCreated adds a
 * SupportStreetViewPanoramaFragment as a child and requests the panorama asynchronously, and
 * onStart sizes the window from a stored screen width. When the panorama arrives it is handed to
 * the listener and moved to any position already received. After that, updateUI moves and turns
 * the panorama but ignores moves of 15 metres or less. The listener is cleared when the view or
 * fragment is destroyed, and a dismissal is forwarded to it first.
 */
package app.streetview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.cg.russia.R;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.Objects;

public class StreetViewDialogFragment extends DialogFragment implements OnStreetViewPanoramaReadyCallback {

    private StreetViewPanorama panorama;
    private SupportStreetViewPanoramaFragment streetViewFragment;
    /**
     * Must be set through setListener before the panorama is ready, because
     * onStreetViewPanoramaReady calls it without a null check.
     */
    private StreetViewListener listener;
    /**
     * The last accepted position. It serves as the reference for the 15 metre filter and is
     * applied if the panorama becomes ready after updateUI has run.
     */
    private LatLng position;
    private float distanceMeters;
    private Boolean isOffline = false;
    private Dialog dialog;
    private SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Sets the window to full brightness while the dialog is showing.
        layoutParams.screenBrightness = 1F;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.street_view_fragment_background);
        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.streetview_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Street View Check : StreetViewFragment : ondestroy()");
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("Street View Check : StreetViewFragment : onDestroyView()");
        listener = null;
        // Tearing down the view also closes the dialog.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        System.out.println("Street View Check : StreetViewFragment : ondismiss");
        // The listener hears about the dismissal before the dialog is closed and the superclass
        // handles it.
        if (listener != null) {
            listener.onDismiss(dialogInterface);
        }
        dialogInterface.dismiss();
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Street View Check : StreetViewFragment : onresume");
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("Street View Check : StreetViewFragment : onstart");
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // A stored screenWidth below 600, or none at all (default 0), uses 95% of the display
        // width; for example, 1080 px gives 1026. Otherwise the dialog spans the full width. The
        // height always wraps the content.
        if (prefs.getInt("screenWidth", 0) < 600) {
            Objects.requireNonNull(Objects.requireNonNull(dialog).getWindow()).setLayout((int) (width * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            Objects.requireNonNull(Objects.requireNonNull(dialog).getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        System.out.println("Street View Check : StreetViewFragment : ready");
        listener.onStreetViewPanoramaReady(panorama);
        this.panorama = panorama;
        // Applies a position that updateUI stored before the panorama had loaded.
        if (position != null) {
            panorama.setPosition(position);
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        streetViewFragment =
                SupportStreetViewPanoramaFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction
                .add(R.id.streetview_container, streetViewFragment);

        transaction.commit();
        streetViewFragment.getStreetViewPanoramaAsync(this);
    }


    /**
     * The first call is always accepted. Later calls are dropped when the new point is within 15
     * metres of the stored one, and then the bearing is ignored as well. Example: a point 10 m
     * away returns early, while one 20 m away is stored and applied.
     */
    public void updateUI(final LatLng position, float bearing, float tilt, Boolean isOffline) {
        System.out.println("Street View Check : StreetViewFragment : updateUI");
        this.isOffline = isOffline;
        if (this.position != null) {
            float[] distance = new float[1];
            Location.distanceBetween(position.latitude, position.longitude, this.position.latitude, this.position.longitude, distance);
            distanceMeters = distance[0];
            if ((distanceMeters <= 15.0f)) {
                return;
            }
        }
        this.position = position;
        System.out.println("Street View Check : StreetViewFragment : panorma check null or not : " + panorama);
        if (panorama != null) {
            if ((getActivity() != null)) {
                // The position change is posted to the UI thread, but the camera animation below
                // runs on the calling thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        System.out.println("Street View Check : StreetViewFragment : run()");
                        panorama.setPosition(StreetViewDialogFragment.this.position);
                        System.out.println( "st view paramStreetViewPanorama.setPosition" + StreetViewDialogFragment.this.position);
                    }
                });
            }
            StreetViewPanoramaCamera cam = null;
            try {
                System.out.println("Street View Check : StreetViewFragment : camera builder");
                // Only the bearing is set; the animation then turns the view over 1000 ms.
                cam = new StreetViewPanoramaCamera.Builder().bearing(bearing).build();
            } catch (Exception e) {
                System.out.println("Street View Check : StreetViewFragment : camera builder : catch");
                e.printStackTrace();
            }
            panorama.animateTo(Objects.requireNonNull(cam), 1000);

            // Re-applied on every update so street names stay hidden and the user cannot walk the
            // panorama away from the position set here.
            panorama.setStreetNamesEnabled(false);
            panorama.setUserNavigationEnabled(false);
        }
    }

    public void setListener(StreetViewListener listener) {
        this.listener = listener;
    }

    /**
     * For screens that only need to know when the street view closes.
     */
    public interface OnGalleryDialogListener extends StreetViewListener {

        void onStreetViewClose();

        /**
         * Gallery screens don't need the panorama, so readiness is ignored by default.
         */
        @Override
        default void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        }

        /**
         * Turns any dismissal into a single onStreetViewClose call.
         */
        @Override
        default void onDismiss(DialogInterface dialog) {
            onStreetViewClose();
        }
    }
}

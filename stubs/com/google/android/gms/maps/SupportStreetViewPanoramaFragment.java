// Stand-in for com.google.android.gms.maps.SupportStreetViewPanoramaFragment (Google Maps SDK, not served here).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a plain placeholder where Street View would be. getStreetViewPanoramaAsync
 * answers on the main thread with this fragment's panorama once the fragment's view exists.
 */
public class SupportStreetViewPanoramaFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnStreetViewPanoramaReadyCallback> waiting = new ArrayList<>();
    private StreetViewPanorama panorama;

    public SupportStreetViewPanoramaFragment() {
    }

    public static SupportStreetViewPanoramaFragment newInstance() {
        return new SupportStreetViewPanoramaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(0xFF9E9E9E);
        return placeholder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.post(this::deliver);
    }

    /**
     * Works from any thread in this stub, while the SDK's getStreetViewPanoramaAsync throws
     * IllegalStateException when not called on the main thread.
     */
    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        waiting.add(callback);
        handler.post(this::deliver);
    }

    private void deliver() {
        if (getView() == null || waiting.isEmpty()) {
            return;
        }
        if (panorama == null) {
            panorama = new StreetViewPanorama();
        }
        List<OnStreetViewPanoramaReadyCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (OnStreetViewPanoramaReadyCallback callback : ready) {
            callback.onStreetViewPanoramaReady(panorama);
        }
    }
}

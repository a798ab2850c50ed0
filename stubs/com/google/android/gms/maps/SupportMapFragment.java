// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not served here).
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
 * A fragment showing a plain placeholder where the map would be. getMapAsync answers on the main
 * thread with this fragment's GoogleMap once the fragment's view exists.
 */
public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(0xFFE5E3DF);
        return placeholder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (map != null) {
            map.setMapView(view);
        }
        handler.post(this::deliver);
    }

    /**
     * Works from any thread in this stub, while the SDK's getMapAsync throws IllegalStateException
     * when not called on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        handler.post(this::deliver);
    }

    private void deliver() {
        if (getView() == null || waiting.isEmpty()) {
            return;
        }
        if (map == null) {
            map = new GoogleMap(requireContext());
            map.setMapView(getView());
        }
        List<OnMapReadyCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }
}

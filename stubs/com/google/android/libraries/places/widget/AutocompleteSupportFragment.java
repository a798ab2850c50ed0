// Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (Places SDK, not served here).
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain search box: it shows the text the app sets and keeps the listener and fields. With no
 * Places service behind it, it never offers a place.
 */
public class AutocompleteSupportFragment extends Fragment {

    private PlaceSelectionListener listener;
    private List<Place.Field> placeFields = new ArrayList<>();
    private CharSequence text = "";
    private TextView textView;

    public AutocompleteSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        textView.setHint("Search");
        textView.setText(text);
        return textView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setText(CharSequence text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }
}

// Stand-in for Google Maps' SupportMapFragment: a support-library fragment whose view is a plain
// FrameLayout; it hands its GoogleMap to each getMapAsync callback once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map.attach((ViewGroup) view);
        deliverPending();
    }

    @Override
    public void onDestroyView() {
        map.detach();
        super.onDestroyView();
    }

    /** Runs the callback at once if the fragment has its view, else when the view is created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (getView() != null) {
            deliverPending();
        }
    }

    private void deliverPending() {
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }
}

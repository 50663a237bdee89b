// Stand-in for the Google Maps SDK's com.google.android.gms.maps.SupportMapFragment (play-services-maps is
// not served). It draws no map: its view is an empty frame, and its GoogleMap keeps the map's state in
// com.google.android.gms.maps.internal.InProcessGoogleMapDelegate.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.internal.InProcessGoogleMapDelegate;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** As in the SDK, the callback runs later on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(new InProcessGoogleMapDelegate());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}

// Stand-in for Google Maps Android API's SupportMapFragment (a support-library Fragment). Its view
// is a plain placeholder listing the markers and camera of its GoogleMap; getMapAsync calls back
// onMapReady on the main thread. Written from the app's callers (VenueActivity, InfoBoothActivity).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xCF));
        placeholder.setTextColor(Color.BLACK);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setMinHeight(200);
        map.setView(placeholder);
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        map.setView(null);
        super.onDestroyView();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}

// Stand-in for Google Maps Android API's GoogleMap. No map tiles here (the real library needs the
// Google Play services app): the map keeps the markers added and the camera position moved to, and
// shows them as text in its SupportMapFragment's placeholder.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    private TextView view;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    void setView(TextView view) {
        this.view = view;
        show();
    }

    private void show() {
        if (view == null) return;
        StringBuilder text = new StringBuilder("Map");
        if (camera != null) {
            text.append(" at ").append(format(camera.target)).append(", zoom ").append(camera.zoom);
        }
        for (MarkerOptions marker : markers) {
            text.append("\n").append(marker.getTitle()).append(" - ").append(marker.getSnippet())
                    .append(" (").append(format(marker.getPosition())).append(")");
        }
        view.setText(text);
    }

    private static String format(LatLng latLng) {
        return latLng == null ? "?" : latLng.latitude + ", " + latLng.longitude;
    }
}

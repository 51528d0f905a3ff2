// Stand-in for Google Maps (play-services-maps): only what MapAndLocation calls. See README.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Keeps the map's type, camera and markers, and writes them on the placeholder view. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target;
    private float zoom = 2;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void show() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Map (type %d, zoom %.0f)", mapType, zoom));
        if (target != null) {
            text.append(String.format(Locale.US, " centred on %.5f, %.5f", target.latitude, target.longitude));
        }
        for (Marker marker : markers) {
            text.append(String.format(Locale.US, "\nMarker \"%s\" at %.5f, %.5f",
                    marker.getTitle(), marker.getPosition().latitude, marker.getPosition().longitude));
        }
        view.setText(text);
    }
}

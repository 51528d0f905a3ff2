// Stand-in for Google Maps (play-services-maps): only what MapAndLocation calls. See README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

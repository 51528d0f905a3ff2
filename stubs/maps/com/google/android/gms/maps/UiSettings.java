// Stand-in for Google Maps (play-services-maps): only what MapAndLocation calls. See README.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gestures = true, myLocationButton = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}

// Stand-in for Google Maps (play-services-maps): only what MapAndLocation calls. See README.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** 0: the map is ready to use. The stand-in needs no Play services, so it always is. */
    public static int initialize(Context context) {
        return 0;
    }
}

// Stand-in for Play-services maps: nothing to set up, the stand-in needs no Play services.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** ConnectionResult.SUCCESS */
    private static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        // Always succeeds here; the library's initialize can return an error code.
        return SUCCESS;
    }
}

// Stand-in for Play-services maps: a marker image, kept as a bitmap (no Play services needed).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image this descriptor stands for, or null for the default marker. */
    public Bitmap getBitmap() {
        // getBitmap exists only in this stub; the library's descriptor exposes no bitmap.
        return bitmap;
    }
}

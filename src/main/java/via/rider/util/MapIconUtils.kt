/*
 * Paints a drawable onto a new ARGB_8888 bitmap, made fresh on every call, and wraps it as a Maps
 * marker icon.
 */
package via.rider.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/** Turns a drawable icon into the bitmap a map marker shows. */
object MapIconUtils {

    /**
     * Draws [drawable] at its intrinsic size (at least 1x1 px, so a size-less shape still makes a
     * bitmap); a null drawable gives a transparent 1x1 icon.
     */
    @JvmStatic
    fun getBitmapDescriptor(drawable: Drawable?): BitmapDescriptor {
        val width = maxOf(drawable?.intrinsicWidth ?: 1, 1)
        val height = maxOf(drawable?.intrinsicHeight ?: 1, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        if (drawable != null) {
            val canvas = Canvas(bitmap)
            // A drawable draws only inside its bounds, so they are set to the whole bitmap first.
            // Without this step, a fresh drawable's empty bounds would leave nothing painted.
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}

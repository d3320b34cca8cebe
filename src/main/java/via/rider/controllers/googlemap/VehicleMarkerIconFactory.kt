/*
 * Builds a vehicle marker bitmap by stacking three drawables on one canvas sized to the base
 * drawable. The base goes down first, then a bus shape tinted with the line colour, then a
 * live-feed indicator tinted by whether the vehicle data is live or stale. Drawables and colours
 * are resolved once at construction and reused for every icon.
 */
package via.rider.controllers.googlemap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import maacom.saptco.R
import via.rider.model.multileg.VehicleLiveDataState

class VehicleMarkerIconFactory(activity: AppCompatActivity) {
    /**
     * These drawable instances are reused by every createIcon call, which re-tints them each time,
     * so one call's tint stays on them until the next call.
     */
    private val baseDrawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.marker_live_vehicle_base)
    private val busDrawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.marker_live_vehicle_bus)
    private val liveFeedDrawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.marker_live_vehicle_live_feed)
    private val liveColor = ContextCompat.getColor(activity, R.color.live_feed_icon_live)
    private val staleColor = ContextCompat.getColor(activity, R.color.live_feed_icon_stale)

    fun createIcon(vehicleState: VehicleLiveDataState, lineColor: Int): BitmapDescriptor {
        // A missing drawable makes every call throw rather than produce a partial icon.
        if (baseDrawable == null || busDrawable == null || liveFeedDrawable == null) {
            throw Exception("Marker drawables should not be null")
        }

        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(
            baseDrawable.intrinsicWidth,
            baseDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        canvas.setBitmap(bitmap)

        baseDrawable.setBounds(0, 0, baseDrawable.intrinsicWidth, baseDrawable.intrinsicHeight)
        baseDrawable.draw(canvas)

        busDrawable.setTint(lineColor)
        // Every layer is bounded to the base drawable's intrinsic size, so the bus and feed layers
        // are scaled to fill the same area.
        busDrawable.setBounds(0, 0, baseDrawable.intrinsicWidth, baseDrawable.intrinsicHeight)
        busDrawable.draw(canvas)

        // The when is exhaustive over Live and Stale, so any further state must be given a colour
        // here before this compiles.
        val feedColor = when (vehicleState) {
            VehicleLiveDataState.Live -> liveColor
            VehicleLiveDataState.Stale -> staleColor
        }

        liveFeedDrawable.setTint(feedColor)
        liveFeedDrawable.setBounds(0, 0, baseDrawable.intrinsicWidth, baseDrawable.intrinsicHeight)

        liveFeedDrawable.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}

/*
 * Draws a stop's title bubble for a marker. The init block sets the text and a blue-on-white or
 * white-on-blue style, and applyPadding may cap the width before the base's getBitmap measures and
 * draws it.
 */
package via.rider.components.map

import android.content.Context
import android.graphics.Rect
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import maacom.saptco.R
import via.rider.frontend.entity.ride.StopPointInfo

/**
 * The bubble over a stop point of the route, naming the stop; the blue style marks the stops of
 * the rider's own ride. Drawn to a bitmap for the stop's marker.
 */
class StopPointInfoWindowView(
    context: Context,
    private val stopPointInfo: StopPointInfo,
    private val blue: Boolean
) : BaseMarkerView(context) {

    private lateinit var titleView: TextView

    override val layoutId: Int
        get() = R.layout.stop_point_info_window_view

    override fun findViews() {
        titleView = findViewById(R.id.tvStopPointTitle)
    }

    init {
        // A null title shows as empty text.
        titleView.text = stopPointInfo.title ?: ""
        // The two colours swap between background and text, so blue true gives a blue bubble with
        // white text.
        titleView.setBackgroundColor(
            ContextCompat.getColor(context, if (blue) R.color.stop_point_bubble_blue else R.color.stop_point_bubble_white)
        )
        titleView.setTextColor(
            ContextCompat.getColor(context, if (blue) R.color.stop_point_bubble_white else R.color.stop_point_bubble_blue)
        )
    }

    /**
     * Keeps the bubble narrower than the part of the map left free by the given paddings (the
     * screen areas covered by other views), so it never runs under them.
     */
    fun applyPadding(padding: Array<Rect?>, googleMap: GoogleMap?) {
        // Without a map nothing is changed; the map is not read otherwise.
        if (googleMap == null) return
        val screenWidth = resources.displayMetrics.widthPixels
        var horizontalPadding = 0
        // Sums the left and right insets of every non-null rect. Example: on a 1080 px screen,
        // rects with (40, 40) and (0, 100) give 180, so the title is capped at 900 px.
        for (rect in padding) {
            if (rect != null) horizontalPadding += rect.left + rect.right
        }
        val freeWidth = screenWidth - horizontalPadding
        // If the insets cover the whole width, the cap is left unchanged rather than set to zero
        // or below.
        if (freeWidth > 0) {
            titleView.maxWidth = freeWidth
        }
    }
}

/*
 * Builds an accessibility map marker from two image views, a background and an icon, each given a
 * drawable and an optional tint. findViews fills the view fields; until it runs, setIcons changes
 * nothing, because every view call is null-safe.
 */
package via.rider.components.map

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import maacom.saptco.R
import via.rider.infra.logging.ViaLogger

class AccessibilityMarkerView(context: Context) : BaseMarkerView(context) {

    //View refs
    private var backgroundView: AppCompatImageView? = null
    private var iconView: AppCompatImageView? = null

    override val layoutId: Int
        get() = R.layout.poi_accessibility_marker_multiple_view

    var LOGGER: ViaLogger = ViaLogger.getLogger(PoiIconRenderer::class.java)

    override fun findViews() {
        backgroundView = findViewById(R.id.ivAccessibilityBg)
        iconView = findViewById(R.id.ivAccessibilityIcon)
    }

    /**
     * The drawable is set before the colour is parsed. A colour string that Color.parseColor
     * rejects is logged, and the image keeps its previous tint. A null resource leaves the view
     * untouched.
     */
    private fun setMarkerIcon(markerView: AppCompatImageView?, @DrawableRes accessibilityIconUrl: Int?, backgroundColor: String?) {
        if (accessibilityIconUrl != null) {
            markerView?.setImageResource(accessibilityIconUrl)
            try {
                if (backgroundColor != null) {
                    markerView?.imageTintList = ColorStateList.valueOf(Color.parseColor(backgroundColor))
                }
            } catch (e: Exception) {
                LOGGER.error("setMarkerIcon failed", e)
            }
        }
    }


    fun setIcons(
        @DrawableRes accessibilityViewIconUrl: Int?,
        @DrawableRes accessibilityIconUrl: Int?,
        backgroundColor: String?
    ) {
        // Both drawables are required; if either is null, neither view changes.
        if (accessibilityViewIconUrl == null || accessibilityIconUrl == null)
            return

        // iconView takes the first drawable and backgroundView the second, and both get the same
        // tint.
        setMarkerIcon(iconView, accessibilityViewIconUrl, backgroundColor)

        setMarkerIcon(backgroundView, accessibilityIconUrl, backgroundColor)
    }
}

/*
 * Draws a point-of-interest marker from two stacked image views. setIconBackground and setIcon
 * both go through setTinted, and the base's getBitmap renders the result.
 */
package via.rider.components.map

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import maacom.saptco.R
import via.rider.infra.logging.ViaLogger

/**
 * The map icon of a point of interest: the type's icon over its background shape, each tinted with
 * the point's colour; [getBitmap] gives the marker image.
 */
class PoiIconRenderer(context: Context) : BaseMarkerView(context) {

    private lateinit var backgroundView: AppCompatImageView
    private lateinit var iconView: AppCompatImageView

    override val layoutId: Int
        get() = R.layout.poi_icon_renderer_view

    override fun findViews() {
        backgroundView = findViewById(R.id.ivPoiBackground)
        iconView = findViewById(R.id.ivPoiIcon)
    }

    fun setIcon(@DrawableRes iconResId: Int, color: String?) {
        setTinted(iconView, iconResId, color)
    }

    fun setIconBackground(@DrawableRes backgroundResId: Int, color: String?) {
        setTinted(backgroundView, backgroundResId, color)
    }

    /** A colour that does not parse leaves the image untinted. */
    private fun setTinted(view: AppCompatImageView, @DrawableRes resId: Int, color: String?) {
        // Resource 0 keeps the current image, so the colour can be changed alone.
        if (resId != 0) {
            view.setImageResource(resId)
        }
        // A null or empty colour returns early and leaves any earlier tint as it was.
        if (color.isNullOrEmpty()) {
            return
        }
        try {
            // parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name. For example, "#FF0000"
            // tints red, while "FF0000" throws and is only logged.
            view.imageTintList = ColorStateList.valueOf(Color.parseColor(color))
        } catch (e: IllegalArgumentException) {
            LOGGER.warning("PoiIconRenderer: bad colour $color")
        }
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(PoiIconRenderer::class.java)
    }
}

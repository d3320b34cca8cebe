/*
 * A marker icon from one drawable: setMarkerResource sets the image and its tint, then the base's
 * getBitmap draws it.
 */
package via.rider.components.map

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import maacom.saptco.R

/**
 * A marker image made from a drawable, tinted when a colour is given; [getBitmap] gives the icon.
 */
class MarkerIconView(context: Context) : BaseMarkerView(context) {

    private lateinit var iconView: AppCompatImageView

    override val layoutId: Int
        get() = R.layout.marker_icon_view

    override fun findViews() {
        iconView = findViewById(R.id.ivMarkerIcon)
    }

    fun setMarkerResource(@DrawableRes markerResId: Int, @ColorInt tintColor: Int?) {
        iconView.setImageResource(markerResId)
        // A null colour sets a null tint list, which removes any earlier tint so the drawable
        // shows in its own colours.
        iconView.imageTintList = tintColor?.let { ColorStateList.valueOf(it) }
    }
}

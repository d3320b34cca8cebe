/*
 * Shows a route line badge. The constructor inflates the badge layout into this RelativeLayout,
 * and the two setters change the badge's background colour and its label.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.CustomTextView

class MultilegRouteLineBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {


    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.multi_route_line_badge, this, true)
    }

    /**
     * SRC_ATOP paints the colour only where the background drawable is already drawn, so the badge
     * keeps its shape and only its colour changes.
     */
    fun setBackgroundTint(color: Int) {
        findViewById<RelativeLayout>(ViewIds.lineBadgeBackground)
            .background.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )

    }

    fun setText(text: String?) {
        findViewById<CustomTextView>(ViewIds.lineBadgeText).text = text
    }
}

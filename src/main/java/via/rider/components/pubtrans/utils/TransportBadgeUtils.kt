/*
 * Fills a transit header with a transport-type icon and a line badge that shows the given text on
 * a background tinted with the line color. resolveLineColor turns the timetable item's color
 * string into a color int. It falls back to the primary color and logs the error when parsing
 * fails.
 */
package via.rider.components.pubtrans.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import maacom.saptco.R
import via.rider.activities.multileg.MultilegRouteLineBadgeView
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.infra.logging.ViaLogger

class TransportBadgeUtils {
    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(TransportBadgeUtils::class.java)

        @JvmStatic
        fun bindBadge(
            badgeText: String,
            headerLayout: ViewGroup,
            item: PublicTransportTimetableItem
        ) {
            val icon = headerLayout.findViewById<ImageView>(R.id.transportationTypeIcon)
            val badge = headerLayout.findViewById<MultilegRouteLineBadgeView>(R.id.lineBadgeView)

            val iconResId = PublicTransportTimetableItem.getImageResource(item)
            // A zero or negative resource id means there is no icon for this type, so the icon is
            // hidden rather than left showing an old image.
            if (iconResId > 0) {
                icon.setImageResource(iconResId)
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }

            badge.setText(badgeText)

            val context = badge.context
            val lineColor = resolveLineColor(item, context)
            badge.setBackgroundTint(lineColor)
        }

        private fun getDefaultColor(context: Context): Int {
            return ContextCompat.getColor(context, R.color.colorPrimary)
        }

        /**
         * A null item, a null or empty color string, or any exception thrown while parsing all
         * give the primary color. Only the parse failure is logged.
         */
        fun resolveLineColor(
            item: PublicTransportTimetableItem?,
            context: Context
        ): Int {
            val lineColorString = item?.lineColor
            return if (!lineColorString.isNullOrEmpty()) {
                try {
                    Color.parseColor(lineColorString)
                } catch (e: Exception) {
                    logger.error("Failed to parse color", e)
                    getDefaultColor(context)
                }
            } else {
                getDefaultColor(context)
            }
        }
    }
}

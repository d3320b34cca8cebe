/*
 * Fills one stop row of the line timeline: the stop name, a departure time and a select button for
 * the current stop. It also draws the row's segment of the vertical line and the stop icon, tinted
 * with the line color. All data comes in through bind, which the adapter calls with the shared
 * time format, button text and color. Each bind resets visibility, style and listeners, so
 * recycled rows do not keep state from an earlier stop.
 */
package via.rider.components.pubtrans.linedetails.list

import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.activities.multileg.MultilegVerticalLineView
import via.rider.activities.multileg.applyDefaultStyle
import via.rider.activities.multileg.applyLiveStyle
import via.rider.activities.multileg.formatDateTime
import via.rider.activities.multileg.formatRelativeDuration
import via.rider.components.SafeClickListener
import via.rider.frontend.entity.ride.RideStop
import via.rider.util.TextDisplayUtils
import via.rider.util.TypefaceUtils

class LineDetailsViewHolder(itemView: View, val itemClickListener: LineDetailsAdapter.OnItemClickListener?) : RecyclerView.ViewHolder(itemView) {

    private val stopTimeView: TextView = itemView.findViewById(R.id.tvStopTime)
    private val stopNameView: TextView = itemView.findViewById(R.id.tvStopName)
    private val selectStopButton: TextView = itemView.findViewById(R.id.btnSelectStop)
    private val stopImageView: ImageView = itemView.findViewById(R.id.ivStopImageView)
    private val verticalLineView: MultilegVerticalLineView = itemView.findViewById(R.id.verticalLineView)

    fun bind(item: RideStop, timeFormat: String?, callToActionText: String?, lineColor: String?, position: Int) {
        TextDisplayUtils.bindTextOrHide(stopNameView, item.name)
        // The current stop's name is bold and every other stop's name is regular, so the rider can
        // spot the chosen stop.
        stopNameView.typeface = TypefaceUtils.getTypeface(stopNameView.context, stopNameView.resources.getString(if (item.isCurrentStop) R.string.typeface_bold else R.string.typeface_regular))

        var stopTime: String? = null
        // A missing, zero or negative timestamp counts as no time, so stopTime stays null and the
        // time view is hidden.
        if (item.plannedDepartureTs != null && item.plannedDepartureTs!! > 0L) {
            // isRealTime is nullable; null counts as scheduled and gets the default style and a
            // formatted clock time.
            if (item.isRealTime == true) {
                stopTimeView.applyLiveStyle()
                stopTime = formatRelativeDuration(item.plannedDepartureTs!!, timeFormat)
            } else {
                stopTimeView.applyDefaultStyle()
                stopTime = formatDateTime(item.plannedDepartureTs!!, item.dayOfWeek, timeFormat)
            }
        }
        TextDisplayUtils.bindTextOrHide(stopTimeView, stopTime)

        if (item.isCurrentStop && !callToActionText.isNullOrEmpty()) {
            selectStopButton.text = callToActionText
            selectStopButton.visibility = View.VISIBLE
            selectStopButton.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(view: View?) {
                    // The position is the one captured at bind time, so it is correct only until
                    // the row is bound again.
                    itemClickListener?.onItemClick(position)
                }
            })
        } else {
            selectStopButton.visibility = View.GONE
        }

        // An empty, null or malformed color uses the primary color.
        val color = if (lineColor.isNullOrEmpty())
            ContextCompat.getColor(verticalLineView.context, R.color.colorPrimary)
        else
            try {
                Color.parseColor(lineColor)
            } catch (e: IllegalArgumentException) {
                ContextCompat.getColor(verticalLineView.context, R.color.colorPrimary)
            }

        verticalLineView.setLineColor(color)
        verticalLineView.setMode(MultilegVerticalLineView.LineMode.Default)
        verticalLineView.setStrokeWidth(2f)

        if (item.isCurrentStop) {
            stopImageView.setImageResource(R.drawable.ic_current_stop)
            // SRC_IN replaces every visible pixel of the current-stop icon with the line color.
            stopImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            stopImageView.setImageResource(R.drawable.ic_line_stop)
            // -1 - color is the bitwise inverse, so each channel becomes src*(255-c)/255 + c. For
            // color #2196F3 the red channel has c=33: white (255) stays 255 and black (0) becomes
            // 33. White parts of the icon stay white and black parts take the line color.
            val currentStopDrawablePorter = LightingColorFilter(-1 - color, color)
            stopImageView.setColorFilter(currentStopDrawablePorter)
        }
    }
}

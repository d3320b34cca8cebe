/*
 * Holds the views of one leg row in the multi-leg route list and offers helpers that the adapter
 * calls while binding. Most child views are public so the adapter can set text and visibility
 * directly. The price view, arrow, line badge and line image stay private behind setPriceText,
 * setCurrent and setLineInfo. adjustBottomMargin reads the visibility left by those calls, so it
 * must run after the price and the line-and-destination layout are bound.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.util.DateTimeUtils
import via.rider.util.TextDisplayUtils

class LegViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val arrowImage: ImageView = itemView.findViewById(ViewIds.ivRouteLegIndicatorArrow)
    val iconImage: ImageView = itemView.findViewById(ViewIds.ivRouteLegIcon)
    val instructionsView: CustomTextView = itemView.findViewById(ViewIds.tvInstructions)
    val titleView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegTitle)
    val secInstructionsView: CustomTextView = itemView.findViewById(ViewIds.tvLegSecInstructions)
    val legIdView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegId)
    val lineBoundDestinationView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegLineBoundDestination)
    private val priceView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegPrice)
    val pickupTimeTitleView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegPickupTimeTitle)
    val pickupTimeView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegPickupTime)
    val dropoffTimeTitleView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegDropoffTimeTitle)
    val dropoffTimeView: CustomTextView = itemView.findViewById(ViewIds.tvRouteLegDropoffTime)
    val verticalLineView: MultilegVerticalLineView =
        itemView.findViewById(ViewIds.multilegVerticalLineView)
    val verticalLineIcon: ImageView = itemView.findViewById(ViewIds.multilegVerticalLineIcon)
    val lineAndDestinationLayout: View = itemView.findViewById(ViewIds.llLineAndDestination)
    private val lineBadgeView: MultilegRouteLineBadgeView = itemView.findViewById(ViewIds.tvRouteLegLineTitle)
    private val lineImageView: ImageView = itemView.findViewById(ViewIds.tvRouteLegLineImage)
    val bottomDividerLayout: ViewGroup = itemView.findViewById(ViewIds.llBottomDivider)
    val gapView: View = itemView.findViewById(ViewIds.gapView)
    private val bottomContainer: View = itemView.findViewById(ViewIds.llBottomContainer)
    val walkingLegIdView: TextView = itemView.findViewById(ViewIds.tvRouteWalkingLegId)
    val legDetailsLayout: ViewGroup = itemView.findViewById(ViewIds.llLegDetails)
    val routeLegLayout: View = itemView.findViewById(ViewIds.llRouteLeg)

    /**
     * Only an explicit true shows the arrow; false and null both hide it.
     */
    fun setCurrent(active: Boolean?) {
        arrowImage.isVisible = active == true
    }

    fun setPriceText(price: String?) {
        TextDisplayUtils.setTextOrHide(price, priceView)
    }

    fun setLineInfo(lineColor: Int, isLegCurrent: Boolean, lineIconUrl: String?, lineName: String?) {
        MultiLegImageHelper.bindRouteLegLine(
            lineImageView,
            lineBadgeView,
            lineColor,
            isLegCurrent,
            lineIconUrl,
            lineName
        )
    }

    /**
     * Chooses the display from the timestamp and its display type. With no time or no timestamp,
     * the time view is hidden but the title still shows. A null or PICKUP_WINDOW type shows an
     * absolute clock time in black under the title. PICKUP_ETA shows a relative duration, styled
     * live or muted by isLiveEta, and hides the title. Any other type formats nothing, so
     * formattedTime stays null.
     */
    fun setPickupTime(time: TimeAndZone?, title: String?, isLiveEta: Boolean = false) {
        var formattedTime: String? = null
        var showTitle = true

        if (time == null || time.timestamp == null) {
            pickupTimeView.isVisible = false
        } else {
            if (time.timeDisplayType == null || TimeDisplayType.PICKUP_WINDOW == time.timeDisplayType) {
                //Pickup Window
                pickupTimeView.setTextColor(
                    ContextCompat.getColor(pickupTimeView.context, R.color.black)
                )
                // Clears compound drawables so that none set on this recycled view by an earlier
                // bind stays next to a plain time.
                pickupTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                formattedTime = DateTimeUtils.formatTime(time.timestamp, time.timezone)
            } else if (TimeDisplayType.PICKUP_ETA == time.timeDisplayType) {
                //Relative pickup ETA
                if (isLiveEta) {
                    pickupTimeView.applyLiveStyle()
                } else {
                    pickupTimeView.applyMutedStyle()
                }
                formattedTime = formatRelativeDuration(time.timestamp, time.timezone)
                showTitle = false
            }
            TextDisplayUtils.setTextOrHide(formattedTime, pickupTimeView)
        }

        // Title visibility is set in both branches because the view may be recycled from a row
        // where it was hidden.
        if (showTitle) {
            pickupTimeTitleView.isVisible = true
            pickupTimeTitleView.text = title
        } else {
            pickupTimeTitleView.isVisible = false
        }
    }

    /**
     * Unlike setPickupTime, this handles the title apart from the time, so a dropoff title can
     * show without a time and a time can show without a title.
     */
    fun setDropoffTime(time: TimeAndZone?, title: String?) {
        if (time == null || time.timestamp == null) {
            dropoffTimeView.isVisible = false
        } else {
            val formattedTime = DateTimeUtils.formatTime(time.timestamp, time.timezone)
            TextDisplayUtils.setTextOrHide(formattedTime, dropoffTimeView)
        }

        TextDisplayUtils.setTextOrHide(title, dropoffTimeTitleView)
    }

    /**
     * Only the top margin changes. It gets the list item dimension when the price or the
     * line-and-destination layout is visible, and 0 otherwise. The left, right and bottom margins
     * are kept as they are.
     */
    fun adjustBottomMargin() {
        val lp = bottomContainer.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(
            lp.leftMargin,
            if (priceView.isVisible || lineAndDestinationLayout.isVisible) bottomContainer.resources.getDimensionPixelSize(
                R.dimen.multi_leg_list_item_bottom_container_top_margin
            ) else 0,
            lp.rightMargin,
            lp.bottomMargin
        )
        // Assigning the params back makes the container take the changed margin and request a new
        // layout.
        bottomContainer.layoutParams = lp
    }
}

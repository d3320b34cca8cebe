/*
 * Backs the RecyclerView that lists a multi-leg route, where each MultiLegViewWrapper becomes a
 * header, leg or footer row according to its isHeader and isFooter flags. updateRoute stores the
 * legs, prices and disclaimer and then rebinds every row. onCreateViewHolder inflates one of three
 * layouts per view type, and onBindViewHolder fills it. Leg rows get text, times, a line badge, a
 * vertical line style and an accessibility description built from their visible texts. The footer
 * receives the prices and disclaimer held by the adapter rather than anything on its own wrapper.
 */
package via.rider.activities.multileg

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.directions.TripPrice
import via.rider.frontend.entity.ride.RideStatus
import via.rider.util.TextDisplayUtils
import via.rider.util.parseColorOrDefault

class RouteLegAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val HEADER_TYPE = 1
        private const val LEG_TYPE = 2
        private const val FOOTER_TYPE = 3
    }

    /**
     * Wrappers in display order; an index in this list is the adapter position.
     */
    private val routeLegs = mutableListOf<MultiLegViewWrapper>()
    private var tripPrices: List<TripPrice>? = null
    private var disclaimer: String? = null

    /**
     * Prices and the disclaimer are always replaced, even by null, while a null legs list keeps
     * the previous legs. notifyDataSetChanged then rebinds every row, so the footer picks up new
     * prices even when the legs stay the same.
     */
    fun updateRoute(
        legs: List<MultiLegViewWrapper>?,
        rideStatus: RideStatus?,
        price: List<TripPrice>?,
        disclaimer: String?
    ) {
        this.tripPrices = price
        this.disclaimer = disclaimer
        if (legs != null) {
            routeLegs.clear()
            routeLegs.addAll(legs)
        }

        // Find the first "via" leg
        var activeLegPos: Int? = null
        for (index in routeLegs.indices) {
            val leg = routeLegs[index]
            leg.multiLeg?.let {
                if (it.type == MultiLegType.VIA.type) {
                    activeLegPos = index
                    return@let
                }
            }
            if (activeLegPos != null) break
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return routeLegs.size
    }

    /**
     * The header check comes first, so a wrapper flagged as both header and footer is shown as a
     * header. A wrapper with neither flag is a leg.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getRouteLeg(position).isHeader) {
            HEADER_TYPE
        } else if (getRouteLeg(position).isFooter) {
            FOOTER_TYPE
        } else {
            LEG_TYPE
        }
    }

    /**
     * Any type other than header or footer, including an unknown code, gets the leg layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FOOTER_TYPE -> {
                FooterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_multileg_route_footer, parent, false)
                )
            }
            HEADER_TYPE -> {
                HeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_multileg_route_header, parent, false)
                )
            }
            else -> {
                LegViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_multileg_route, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: MultiLegViewWrapper = routeLegs[position]

        // Each branch fills only its own row type; for a leg whose multiLeg is null, nothing is
        // bound.
        when (getItemViewType(position)) {
            HEADER_TYPE -> {
                val headerViewHolder = holder as HeaderViewHolder
                headerViewHolder.requestedTitleView.text = item.requestedTitle
            }
            LEG_TYPE -> {
                val leg = item.multiLeg
                if (leg != null && holder is LegViewHolder) {
                    // This is a var because it also becomes true below when the leg has a line
                    // color, which changes what setLineInfo receives as current.
                    var isViaLeg = isViaType(leg.type)
                    holder.apply {
                        iconImage.setImageResource(MultiLegImageHelper.getImageIdForType(leg.type))

                        TextDisplayUtils.bindTextOrHide(instructionsView, leg.legInstructions)
                        TextDisplayUtils.bindTextOrHide(titleView, leg.destinationTitle)

                        val legIdOrDescription = when {
                            !leg.pickupDescription.isNullOrEmpty() && !leg.legDescription.isNullOrEmpty() -> "${leg.pickupDescription} | ${leg.legDescription}"
                            !leg.pickupDescription.isNullOrEmpty() -> leg.pickupDescription
                            !leg.legDescription.isNullOrEmpty() -> leg.legDescription
                            else -> null
                        }
                        TextDisplayUtils.bindTextOrHide(legIdView, legIdOrDescription)

                        TextDisplayUtils.bindTextOrHide(lineBoundDestinationView, leg.finalDestination)
                        TextDisplayUtils.bindTextOrHide(secInstructionsView, leg.legSecInstructions)

                        setPickupTime(leg.pickupTime, leg.pickupTitle, item.isLiveEta)
                        setDropoffTime(leg.dropoffTime, leg.dropoffTitle)
                        setPriceText(leg.priceStr)
                        setCurrent(leg.isCurrent)

                        // VIA legs show their service icon and name; every other type shows its
                        // line icon and name.
                        val iconUrl: String?
                        val name: String?
                        if (isViaLeg) {
                            iconUrl = leg.serviceIconUrl
                            name = leg.serviceName
                        } else {
                            iconUrl = leg.lineIconUrl
                            name = leg.lineName
                        }

                        var lineColor: Int? = null
                        // With no icon, name or final destination, the whole line-and-destination
                        // layout is hidden and lineColor stays null.
                        if (iconUrl.isNullOrEmpty() && name.isNullOrEmpty() && leg.finalDestination.isNullOrEmpty()) {
                            lineAndDestinationLayout.visibility = View.GONE
                        } else {
                            lineAndDestinationLayout.visibility = View.VISIBLE
                            val context = lineBoundDestinationView.context
                            // parseColorOrDefault is called even when leg.lineColor is empty, so
                            // lineColor is non-null whenever this layout is shown.
                            lineColor = parseColorOrDefault(context, leg.lineColor)
                            if (!leg.lineColor.isNullOrEmpty()) {
                                isViaLeg = true
                            }

                            if (!leg.finalDestination.isNullOrEmpty()) {
                                lineBoundDestinationView.text = leg.finalDestination
                            }
                            setLineInfo(lineColor, isViaLeg, iconUrl, name)
                        }

                        // The vertical line color is chosen in this order: the accent color when
                        // the leg has a service name, else the parsed line color, else
                        // setDefaultLineColor. The icon gets the MULTIPLY filter only when a color
                        // was found.
                        verticalLineView.apply {
                            visibility = View.VISIBLE
                            // services are always drawn in the accent color
                            if (!leg.serviceName.isNullOrEmpty()) {
                                lineColor = ContextCompat.getColor(context, R.color.colorAccent)
                            }
                            val color = lineColor
                            if (color == null) {
                                setDefaultLineColor(holder)
                            } else {
                                setLineColor(color)
                                verticalLineIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
                            }
                            setMode(MultilegVerticalLineView.LineMode.Default)
                        }
                        // Walking legs draw a dashed line without the icon or bottom divider and
                        // show the gap view. All other legs set the solid line, icon and divider
                        // again, because the holder may have shown a walking leg before.
                        if (leg.type == MultiLegType.WALKING.type) {
                            verticalLineView.setMode(MultilegVerticalLineView.LineMode.Dashed)
                            verticalLineIcon.visibility = View.GONE
                            bottomDividerLayout.visibility = View.GONE
                            gapView.visibility = View.VISIBLE
                            // Applies when a walking leg has instructions, no secondary
                            // instructions, a dropoff title and a dropoff timestamp. In that case
                            // the pickup time is hidden, the dropoff title moves into the pickup
                            // title slot and the dropoff time stays without its own title.
                            if (!leg.legInstructions.isNullOrEmpty() && leg.legSecInstructions.isNullOrEmpty() && leg.dropoffTitle.isNullOrEmpty().not() && (leg.dropoffTime?.timestamp !== null)) {
                                // if the sec instruction is null then move the dropoff info to pick time and put pickup time to null,
                                setPickupTime(null, leg.dropoffTitle)
                                setDropoffTime(leg.dropoffTime, null)
                            }
                            TextDisplayUtils.bindTextOrHide(walkingLegIdView, legIdOrDescription)
                        } else {
                            verticalLineView.setMode(MultilegVerticalLineView.LineMode.Default)
                            verticalLineIcon.visibility = View.VISIBLE
                            bottomDividerLayout.visibility = View.VISIBLE
                            gapView.visibility = View.GONE
                        }
                        // Runs after the price and the line-and-destination visibility are final,
                        // because it reads both.
                        adjustBottomMargin()
                        // A new delegate is set on every bind, so the spoken text follows the leg
                        // now shown. It reads the views when node info is requested, not at bind
                        // time.
                        ViewCompat.setAccessibilityDelegate(
                            holder.itemView,
                            object : AccessibilityDelegateCompat() {
                                override fun onInitializeAccessibilityNodeInfo(
                                    host: View,
                                    info: AccessibilityNodeInfoCompat?
                                ) {
                                    // Collects visible texts in a reading order that depends on
                                    // the leg type. A walking leg reads instructions, secondary
                                    // instructions, the leg layout, the pickup title and the
                                    // dropoff time. Other legs read details, pickup title and
                                    // time, secondary instructions, the leg layout, the divider,
                                    // and the dropoff title and time.
                                    val sb = StringBuilder()
                                    appendTextOf(instructionsView, sb)
                                    if (leg.type == MultiLegType.WALKING.type) {
                                        appendTextOf(secInstructionsView, sb)
                                        appendTextOf(routeLegLayout, sb)
                                        appendTextOf(pickupTimeTitleView, sb)
                                        appendTextOf(dropoffTimeView, sb)
                                    } else {
                                        appendTextOf(legDetailsLayout, sb)
                                        appendTextOf(pickupTimeTitleView, sb)
                                        appendTextOf(pickupTimeView, sb)
                                        appendTextOf(secInstructionsView, sb)
                                        appendTextOf(routeLegLayout, sb)
                                        appendTextOf(bottomDividerLayout, sb)
                                        appendTextOf(dropoffTimeTitleView, sb)
                                        appendTextOf(dropoffTimeView, sb)
                                    }
                                    // The joined text is set before super runs; when info is null,
                                    // nothing is set.
                                    info?.text = sb.toString()
                                    super.onInitializeAccessibilityNodeInfo(host, info)
                                }
                            })
                    }
                }
            }

            // FooterViewHolder extends HeaderViewHolder, so it has the same requested title view
            // as a header row.
            FOOTER_TYPE -> {
                val headerViewHolder = holder as FooterViewHolder
                headerViewHolder.requestedTitleView.text = item.requestedTitle
                headerViewHolder.bindPrices(tripPrices)
                headerViewHolder.setDisclaimer(disclaimer)
            }
        }
    }

    private fun getRouteLeg(position: Int): MultiLegViewWrapper {
        return routeLegs[position]
    }

    private fun isViaType(type: String?): Boolean {
        return MultiLegType.VIA.type == type
    }

    /**
     * Walks the view tree depth first. A visible ViewGroup recurses into each child, and a visible
     * TextView with non-empty text appends that text plus a space. Anything else, including a
     * hidden group, adds nothing. For example, the visible texts "Walk" and "5 min" give "Walk 5
     * min ".
     */
    private fun appendTextOf(view: View, builder: StringBuilder) {
        if (view is ViewGroup && view.isVisible) {
            val children = view.children
            for (child in children) appendTextOf(child, builder)
        } else {
            val text = (view as? TextView)?.takeIf { it.isVisible }?.text
            if (!(text.isNullOrEmpty())) {
                builder.append("$text ")
            }
        }
    }

    /**
     * Open so FooterViewHolder can reuse the title lookup. Both header and footer layouts need the
     * ViewIds.tvRequestedTitle view, because this property is declared non-null.
     */
    open class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val requestedTitleView: CustomTextView = itemView.findViewById(ViewIds.tvRequestedTitle)
    }
}

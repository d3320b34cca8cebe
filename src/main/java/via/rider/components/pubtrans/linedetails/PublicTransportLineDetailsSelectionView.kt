/*
 * Shows a transit line's stops in a recycler list under a header, built on DateTimeSelectorView
 * and inflated from the line-details layout. setHeader must run before showLineInfo, populateStops
 * or getTimeZone, because it assigns the lateinit item that they all read. showLineInfo chooses
 * the Empty or Success state, then fills the list through populateStops and sets the timestamp
 * title. populateStops scrolls to the stop flagged as current. It can also rewrite item.dayOfWeek
 * before passing the item to the list. renderState turns each state into visibility of the error,
 * empty, list, content and loading views.
 */
package via.rider.components.pubtrans.linedetails

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.lottie.LottieAnimationView

import java.util.Date

import maacom.saptco.R

import via.rider.ViewIds
import via.rider.components.pubtrans.DateTimeSelectorView
import via.rider.components.pubtrans.MultilineSelectorView
import via.rider.components.pubtrans.PublicTransportLineSelectionViewState
import via.rider.components.pubtrans.linedetails.list.LineDetailsAdapter
import via.rider.components.pubtrans.linedetails.list.LineDetailsSelectionRecyclerView
import via.rider.components.pubtrans.utils.TransportBadgeUtils
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.util.DateTimeUtils
import via.rider.util.TextDisplayUtils

class PublicTransportLineDetailsSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DateTimeSelectorView(context, attrs, defStyleAttr) {

    /**
     * Assigned only in setHeader; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var item: PublicTransportTimetableItem

    init {
        LinearLayout.inflate(context, R.layout.view_public_transport_line_details, this)

        timeMultilineSelectorView.setArrowVisibility(GONE)
    }

    /**
     * The error, empty and list views each become VISIBLE only for their own state and INVISIBLE
     * otherwise. The content layout is GONE only while Loading. For a null state, all three views
     * are invisible, the content is visible and the animation is off.
     */
    override fun renderState(state: PublicTransportLineSelectionViewState?) {
        val isLoading = state == PublicTransportLineSelectionViewState.Loading
        findViewById<View>(ViewIds.errorView).visibility =
            if (state == PublicTransportLineSelectionViewState.Error) VISIBLE else INVISIBLE
        findViewById<View>(ViewIds.emptyView).visibility =
            if (state == PublicTransportLineSelectionViewState.Empty) VISIBLE else INVISIBLE
        findViewById<LineDetailsSelectionRecyclerView>(ViewIds.lineDetailsRecyclerView).visibility =
            if (state == PublicTransportLineSelectionViewState.Success) VISIBLE else INVISIBLE
        findViewById<LinearLayout>(ViewIds.contentLayout).visibility = if (isLoading) GONE else VISIBLE
        setLoadingAnimation(isLoading)
    }

    override val lottieAnimationView: LottieAnimationView get() = findViewById(ViewIds.lavPublicTransportLineDetails)

    override val timeMultilineSelectorView: MultilineSelectorView get() = findViewById(ViewIds.msvTime)

    override fun getTimeZone(): String {
        return item.timeZone
    }

    /**
     * On a null or empty response, populateStops is skipped, so the list keeps whatever items it
     * had before. The title is set in both cases.
     */
    fun showLineInfo(response: GetLineInfoResponse?, timestamp: Long, isTimetableFresh: Boolean) {
        if (response == null || response.isEmpty) {
            setState(PublicTransportLineSelectionViewState.Empty)
        } else {
            setState(PublicTransportLineSelectionViewState.Success)
            populateStops(response, timestamp)
        }
        setTimestampTitle(timestamp, false)
    }

    fun populateStops(response: GetLineInfoResponse?, timestamp: Long) {
        val date = Date(timestamp)
        val originalDateText = DateTimeUtils.formatDateTime(date, getTimeZone())
        // Stays null when no stop is flagged current, which skips the scroll. If several stops are
        // flagged, the last one wins.
        var currentStopIndex: Int? = null
        val stops = response?.stops
        if (!stops.isNullOrEmpty()) {
            stops.forEachIndexed { index, stop ->
                val plannedDepartureTs = stop.plannedDepartureTs
                // The day check is skipped when the requested time formats to null or empty text.
                // It is also skipped for stops with no departure time or a non-positive one.
                if (!originalDateText.isNullOrEmpty() && plannedDepartureTs != null && plannedDepartureTs > 0) {
                    val plannedDepartureDate = Date(plannedDepartureTs)
                    val returnedDateText =
                        DateTimeUtils.formatDateTime(plannedDepartureDate, getTimeZone())
                    val isSameDay = DateTimeUtils.isSameDay(date, plannedDepartureDate)
                    // Both conditions must hold. For example, with a request at 23:30 and a stop
                    // departing 00:10 the next day, the texts differ and the days differ, so
                    // dayOfWeek takes that stop's formatted text. A later qualifying stop
                    // overwrites it.
                    if (originalDateText != returnedDateText && !isSameDay) {
                        item.dayOfWeek = returnedDateText
                    }
                }

                if (stop.isCurrentStop) {
                    currentStopIndex = index
                }
            }
        }


        // Runs after the loop, so the list receives the item with any updated dayOfWeek.
        findViewById<LineDetailsSelectionRecyclerView>(ViewIds.lineDetailsRecyclerView).updateItems(
            response,
            getTimeZone(),
            item
        )
        currentStopIndex?.let {
            findViewById<LineDetailsSelectionRecyclerView>(ViewIds.lineDetailsRecyclerView)
                .apply {
                    // The cast throws if the recycler's layout manager is not a
                    // LinearLayoutManager.
                    val itemCurrentPosition = layoutManager as LinearLayoutManager
                    // Places the current stop 60 pixels below the top of the list instead of flush
                    // against it.
                    itemCurrentPosition.scrollToPositionWithOffset(
                        it,
                        60
                    )
                }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setHeader(item: PublicTransportTimetableItem) {
        // Stored first so that later getTimeZone and populateStops calls have an item to read.
        this.item = item

        val footerType = item.footer
        val headerText = item.header

        val headerLayout = findViewById<ViewGroup>(R.id.headerLayout)
        val text = headerLayout.findViewById<TextView>(R.id.title)
        val agency = headerLayout.findViewById<TextView>(R.id.subtitle)


        // The badge is bound from the item's footer value, while the title text comes from its
        // header.
        TransportBadgeUtils.bindBadge(footerType, headerLayout, item)
        text.text = headerText

        TextDisplayUtils.bindTextOrHide(agency, item.agency)
    }

    fun setItemClickListener(itemClickListener: LineDetailsAdapter.OnItemClickListener) {
        findViewById<LineDetailsSelectionRecyclerView>(ViewIds.lineDetailsRecyclerView).setItemClickListener(
            itemClickListener
        )
    }

}

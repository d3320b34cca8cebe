/*
 * A list view that sets itself up for an itinerary: it installs its own vertical layout manager
 * and RouteLegAdapter, so a layout only has to declare it and callers only call setItems.
 */
package via.rider.activities.multileg

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.directions.TripPrice
import via.rider.frontend.entity.ride.RideStatus

/**
 * The list of a multi-leg itinerary: a header row, one row per leg and a footer row, drawn by a
 * [RouteLegAdapter].
 */
class MultilegRouteRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val routeLegAdapter = RouteLegAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = routeLegAdapter
    }

    /**
     * All four values may be null and are passed on unchanged; the adapter decides how missing
     * legs, status, price or disclaimer are drawn.
     */
    fun setItems(
        legs: List<MultiLegViewWrapper>?,
        rideStatus: RideStatus?,
        price: List<TripPrice>?,
        disclaimer: String?
    ) {
        routeLegAdapter.updateRoute(legs, rideStatus, price, disclaimer)
    }
}

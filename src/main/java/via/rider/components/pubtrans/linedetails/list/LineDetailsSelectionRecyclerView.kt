/*
 * Vertical stop list that builds its own LinearLayoutManager and LineDetailsAdapter on
 * construction and passes data and click-listener calls straight to that adapter.
 */
package via.rider.components.pubtrans.linedetails.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse

/**
 * RecyclerView displaying vertical stops timeline for a transit line.
 */
class LineDetailsSelectionRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = LineDetailsAdapter()
    }

    /**
     * The cast throws if the adapter was replaced with another type after init.
     */
    fun updateItems(response: GetLineInfoResponse?, timeFormat: String?, publicTransportTimetableItem: PublicTransportTimetableItem) {
        (adapter as LineDetailsAdapter).updateItems(response, timeFormat, publicTransportTimetableItem)
    }

    /**
     * Set this before rows are first created, because the adapter gives the listener to holders
     * only as it creates them.
     */
    fun setItemClickListener(itemClickListener: LineDetailsAdapter.OnItemClickListener) {
        (adapter as LineDetailsAdapter).setItemClickListener(itemClickListener)
    }
}

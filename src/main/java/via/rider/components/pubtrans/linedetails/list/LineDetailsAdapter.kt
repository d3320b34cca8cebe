/*
 * Feeds a list of ride stops into line-detail rows. updateItems stores the stops from a line-info
 * response, together with a time format, call-to-action text and line color taken from a timetable
 * item, then redraws the whole list. Each bound row gets one stop, the shared display values and
 * its position. The click listener is handed to a view holder only when that holder is created, so
 * holders made earlier keep the listener they had, which may be null.
 */
package via.rider.components.pubtrans.linedetails.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.entity.ride.RideStop
import via.rider.frontend.response.GetLineInfoResponse

class LineDetailsAdapter : RecyclerView.Adapter<LineDetailsViewHolder>() {

    private var stops: List<RideStop> = emptyList()

    private var timeFormat: String? = null
    private var callToActionText: String? = null
    private var lineColor: String? = null

    private var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun updateItems(
        response: GetLineInfoResponse?,
        timeFormat: String?,
        publicTransportTimetableItem: PublicTransportTimetableItem
    ) {
        this.timeFormat = timeFormat
        this.callToActionText = publicTransportTimetableItem.getCallToActionButtonText()
        this.lineColor = publicTransportTimetableItem.getLineColor()

        // A null response clears the list to zero rows; it does not keep the previous stops.
        stops = response?.stops ?: emptyList()

        // A full refresh is used because the time format and line color can change every row, not
        // just the stops that changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = stops.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineDetailsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_public_transport_line_details_list_item, parent, false)
        return LineDetailsViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: LineDetailsViewHolder, position: Int) {
        holder.bind(stops[position], timeFormat, callToActionText, lineColor, position)
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }
}

/*
 * Builds the address bubble for a proposal pin. The constructor arguments fill the texts and pick
 * the background colour once, in the init block, and the base's getBitmap draws it. A changed
 * bubble needs a new view.
 */
package via.rider.components.map

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import maacom.saptco.R
import via.rider.frontend.entity.ride.RideSupplier

/**
 * The address bubble drawn over a proposal's pins: the address, and under it the "near by" hint
 * when there is one, on a background coloured by the kind of point.
 */
class ProposalMarkerView(
    context: Context,
    private val address: String?,
    private val nearBy: String?,
    private val proposalMarkerType: ProposalMarkerType?,
    private val supplier: RideSupplier
) : BaseMarkerView(context) {

    enum class ProposalMarkerType {
        ORIGIN,
        DESTINATION,
        PICKUP,
        PICKUP_ST,
        PICKUP_PUBLIC_TRANSPORT,
        DROPOFF
    }

    private lateinit var bubbleLayout: LinearLayout
    private lateinit var tvAddress: TextView
    private lateinit var tvNearBy: TextView

    override val layoutId: Int
        get() = R.layout.proposal_marker_view

    override fun findViews() {
        bubbleLayout = findViewById(R.id.llProposalMarkerBubble)
        tvAddress = findViewById(R.id.tvProposalMarkerAddress)
        tvNearBy = findViewById(R.id.tvProposalMarkerNearBy)
    }

    /**
     * Runs after the base constructor has inflated the layout and called findViews, so the
     * lateinit views are set and the constructor properties are assigned.
     */
    init {
        // A null address shows as empty text.
        tvAddress.text = address ?: ""
        // A null or empty nearBy hides its line, so the bubble shrinks to the address.
        if (nearBy.isNullOrEmpty()) {
            tvNearBy.visibility = View.GONE
        } else {
            tvNearBy.text = nearBy
            tvNearBy.visibility = View.VISIBLE
        }
        bubbleLayout.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes()))
    }

    /**
     * PICKUP and DROPOFF use the public transport colour only when the supplier is
     * PUBLIC_TRANSPORT, and the stop colour otherwise. ORIGIN, DESTINATION and a null type fall to
     * the address colour. Example: DROPOFF with any other supplier gives proposal_marker_stop.
     */
    private fun backgroundColorRes(): Int = when (proposalMarkerType) {
        ProposalMarkerType.PICKUP_ST -> R.color.proposal_marker_shared_taxi
        ProposalMarkerType.PICKUP_PUBLIC_TRANSPORT -> R.color.proposal_marker_public_transport
        ProposalMarkerType.PICKUP, ProposalMarkerType.DROPOFF ->
            if (supplier == RideSupplier.PUBLIC_TRANSPORT) R.color.proposal_marker_public_transport
            else R.color.proposal_marker_stop
        else -> R.color.proposal_marker_address
    }
}

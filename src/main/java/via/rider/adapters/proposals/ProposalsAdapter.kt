/*
 * Turns a fixed copy of ProposalListItem values into three view types: proposal rows,
 * request-again rows on the same layout, and a disclaimer footer after the last item when
 * showFooter is set. Every row tap goes through onRowTap, which sets a shared clickable flag to
 * false before calling the listener. One tap therefore locks all rows until the owner calls
 * setItemsClickable(true). minItemsToShow and isPreschedule are only stored here for the owner to
 * read.
 */
package via.rider.adapters.proposals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.components.CustomTextView
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.model.ProposalListItem

/**
 * The proposals list: one row per proposal (tap to select, price to see its breakdown, button to
 * confirm), a row that asks for proposals again for an item without proposal, and an optional
 * disclaimer footer. [minItemsToShow] rows are shown before the list needs scrolling;
 * [isPreschedule] tells the list belongs to the prescheduling flow.
 */
class ProposalsAdapter(
    context: Context,
    items: List<ProposalListItem>,
    private val listener: Listener,
    private val showFooter: Boolean,
    val minItemsToShow: Int,
    val isPreschedule: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onProposalClicked(proposal: ProposalContainer, position: Int)

        fun onPricingBreakdownClicked(proposal: ProposalContainer, position: Int)

        fun onConfirmClicked(proposal: ProposalContainer)

        fun onRequestProposalsAgainClicked()
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * Copied at construction, and the adapter has no method to change it, so different items need
     * a new adapter.
     */
    private val items: List<ProposalListItem> = ArrayList(items)
    private var itemsClickable = true

    /** While false, taps on rows are ignored (set back once the previous tap was handled). */
    fun setItemsClickable(clickable: Boolean) {
        itemsClickable = clickable
    }

    fun isItemsClickable(): Boolean = itemsClickable

    /**
     * Null for a position outside the items, the footer's position included.
     */
    fun getItem(position: Int): ProposalListItem? = items.getOrNull(position)

    /**
     * The footer adds one position past the items; e.g. 3 items with a footer give 4 rows,
     * position 3 being the footer.
     */
    override fun getItemCount(): Int = items.size + if (showFooter) 1 else 0

    override fun getItemViewType(position: Int): Int = when {
        position >= items.size -> TYPE_FOOTER
        // The item's flag picks the view type, but onCreateViewHolder builds the same row holder
        // for request-again and proposal types.
        items[position].isRequestAgainItem -> TYPE_REQUEST_AGAIN
        else -> TYPE_PROPOSAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_FOOTER) {
            DisclaimerViewHolder(inflater.inflate(R.layout.proposal_disclaimer_item, parent, false))
        } else {
            RowViewHolder(inflater.inflate(R.layout.proposal_list_item, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DisclaimerViewHolder -> holder.disclaimerText.setText(R.string.proposals_disclaimer)
            is RowViewHolder -> {
                val proposal = items[position].proposal
                // The binding is picked by a null proposal, not by the request-again flag.
                if (proposal == null) holder.bindRequestAgain() else holder.bind(proposal)
            }
        }
    }

    private inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: CustomTextView = itemView.findViewById(R.id.tvProposalTitle)
        private val time: CustomTextView = itemView.findViewById(R.id.tvProposalTime)
        private val price: CustomTextView = itemView.findViewById(R.id.tvProposalPrice)
        private val confirm: CustomTextView = itemView.findViewById(R.id.tvProposalConfirm)

        fun bind(proposal: ProposalContainer) {
            // The title falls back from the container's category label to the proposal's label,
            // then to the supplier name.
            title.text = proposal.rideCategoryLabel ?: proposal.proposal.rideCategoryLabel ?: proposal.rideSupplier.name
            // the pickup ETA and the ride's duration, as the proposal carries them
            val rideInfo = proposal.proposal.rideInfo
            val pickupEta = rideInfo.pickup?.etaDescription
            // Both present: the format string joins them; one missing: the other alone; both
            // missing: empty. E.g. an ETA of "5 min" and a duration of "20 min" fill
            // proposals_time_format.
            time.text = if (pickupEta == null || rideInfo.duration == null) pickupEta ?: rideInfo.duration ?: "" else
                itemView.context.getString(R.string.proposals_time_format, pickupEta, rideInfo.duration)
            val cost = proposal.proposal.rideInfo.rideCost
            // No cost leaves the price blank; the currency falls back from the container to the
            // proposal, then to empty.
            price.text = if (cost == null) "" else
                itemView.context.getString(R.string.proposals_price_format, proposal.currency ?: proposal.proposal.currency ?: "", cost)
            // Made visible again because a recycled request-again row may have hidden it.
            confirm.visibility = View.VISIBLE
            confirm.text = proposal.callToActionButtonText ?: itemView.context.getString(R.string.proposals_confirm)
            // bindingAdapterPosition is read when tapped, so it is the row's current position.
            itemView.setOnClickListener { onRowTap { listener.onProposalClicked(proposal, bindingAdapterPosition) } }
            price.setOnClickListener { onRowTap { listener.onPricingBreakdownClicked(proposal, bindingAdapterPosition) } }
            confirm.setOnClickListener { onRowTap { listener.onConfirmClicked(proposal) } }
        }

        fun bindRequestAgain() {
            title.setText(R.string.proposals_request_again)
            time.text = ""
            price.text = ""
            // Cleared so a price tap handler left on a recycled proposal row does not fire here.
            price.setOnClickListener(null)
            confirm.visibility = View.GONE
            itemView.setOnClickListener { onRowTap { listener.onRequestProposalsAgainClicked() } }
        }

        /** A tap is handled once; rows stay unclickable until the handler makes them clickable again. */
        private fun onRowTap(action: () -> Unit) {
            // Taps while locked are dropped, not queued.
            if (!itemsClickable) return
            // Set before the action, so a second tap while the listener runs is also dropped.
            itemsClickable = false
            action()
        }
    }

    private companion object {
        const val TYPE_PROPOSAL = 0
        const val TYPE_REQUEST_AGAIN = 1
        const val TYPE_FOOTER = 2
    }
}

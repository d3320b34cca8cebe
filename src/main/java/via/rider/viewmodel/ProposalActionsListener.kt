package via.rider.viewmodel

import android.content.Context
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.response.ProposalResponse
import via.rider.model.ProposalListItem

/**
 * What a view model showing a proposals list does with them: process an answer, react to a processed proposal,
 * build the list's adapter, and add its own rows to the list.
 */
interface ProposalActionsListener {
    fun onProposalProcessed(proposalContainer: ProposalContainer?)

    /** A proposals answer was received: its best (first) proposal is the processed one. */
    fun handleProposalResponse(response: ProposalResponse?) {
        onProposalProcessed(response?.proposals?.firstOrNull())
    }

    fun createProposalsAdapter(context: Context, items: List<ProposalListItem>, showFooter: Boolean)

    /** Adds rows after the proposals; none by default. */
    fun appendExtraItems(currentItems: MutableList<ProposalListItem>) {}
}

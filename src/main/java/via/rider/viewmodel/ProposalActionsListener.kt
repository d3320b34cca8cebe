package via.rider.viewmodel

import android.content.Context
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.model.ProposalListItem

/**
 * What a view model showing a proposals list does with them: react to a processed proposal,
 * build the list's adapter, and add its own rows to the list.
 */
interface ProposalActionsListener {
    fun onProposalProcessed(proposalContainer: ProposalContainer?)

    fun createProposalsAdapter(context: Context, items: List<ProposalListItem>, showFooter: Boolean)

    /** Adds rows after the proposals; none by default. */
    fun appendExtraItems(currentItems: MutableList<ProposalListItem>) {}
}

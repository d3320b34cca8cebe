/*
 * Gives view models one shared way to take a proposals answer. The default handleProposalResponse
 * stores the answer on the current state's payload when that payload is a ProposalStatePayload.
 * When this is not a BaseViewModel, there is no current state, or the payload is of another kind,
 * the safe-cast chain yields null and nothing is stored. The first proposal still goes to
 * onProposalProcessed. Implementers supply onProposalProcessed and createProposalsAdapter, and may
 * override appendExtraItems.
 */
package via.rider.viewmodel

import via.rider.statemachine.payload.ProposalStatePayload
import via.smvvm.BaseViewModel

import android.content.Context
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.response.ProposalResponse
import via.rider.model.ProposalListItem

/**
 * What a view model showing a proposals list does with them: process an answer, react to a processed proposal,
 * build the list's adapter, and add its own rows to the list.
 */
interface ProposalActionsListener {
    /**
     * Receives null when the answer is null or lists no proposals, so implementers must accept
     * null.
     */
    fun onProposalProcessed(proposalContainer: ProposalContainer?)

    /** A proposals answer was received: its best (first) proposal is the processed one. */
    fun handleProposalResponse(response: ProposalResponse?) {
        // the state being processed lists this answer (a validated schedule's proposals are built here)
        ((this as? BaseViewModel<*>)?.currentState?.payload as? ProposalStatePayload)?.setProposalResponse(response)
        // firstOrNull keeps an empty list from throwing; the answer was stored just before, so
        // onProposalProcessed already sees it on the payload.
        onProposalProcessed(response?.proposals?.firstOrNull())
    }

    fun createProposalsAdapter(context: Context, items: List<ProposalListItem>, showFooter: Boolean)

    /** Adds rows after the proposals; none by default. */
    fun appendExtraItems(currentItems: MutableList<ProposalListItem>) {}
}

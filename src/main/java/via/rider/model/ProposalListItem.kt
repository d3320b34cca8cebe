/*
 * A null proposal is the only marker of the request-again row. isRequestAgainItem is computed from
 * it on each read, so the two never disagree.
 */
package via.rider.model

import via.rider.frontend.entity.ride.ProposalContainer

/**
 * One row of the proposals list: a proposal, or (with none) the row that offers to ask for
 * proposals again.
 */
class ProposalListItem @JvmOverloads constructor(val proposal: ProposalContainer? = null) {
    val isRequestAgainItem: Boolean
        get() = proposal == null
}

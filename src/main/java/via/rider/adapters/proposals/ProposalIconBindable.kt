/*
 * Lets a row take the icon a proposal should show, whatever kind of row it is.
 */
package via.rider.adapters.proposals

import via.rider.components.styles.ProposalIcon

/**
 * A proposal row that shows a proposal icon.
 */
interface ProposalIconBindable {
    fun bindIcon(proposalIcon: ProposalIcon)
}

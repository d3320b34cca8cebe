package via.rider.model

/** The prescheduling flow's name for a row of the proposals list. */
typealias RideOfferingItem = ProposalListItem

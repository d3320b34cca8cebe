package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

/** Payload of the proposal states. */
open class ProposalStatePayload(corePayload: CorePayload) : CorePayloadHolder(corePayload) {
    var isProposalExpired: Boolean = false
    var bookingFlowStepsLoaderMode: BookingFlowStepsLoaderMode? = null
    var expenseCodeEntryPayload: ExpenseCodeEntryPayload? = null

    /** A copy that shares the core payload, for the payloads of the next proposal step. */
    constructor(other: ProposalStatePayload) : this(other.corePayload) {
        isProposalExpired = other.isProposalExpired
        bookingFlowStepsLoaderMode = other.bookingFlowStepsLoaderMode
        expenseCodeEntryPayload = other.expenseCodeEntryPayload
    }
}

package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

/**
 * Payload of the proposal states. The flags the handlers change as they build the next state
 * (expired, rebook, the last error) are set through chained setters that return the payload.
 */
open class ProposalStatePayload(corePayload: CorePayload) : CorePayloadHolder(corePayload) {
    private var proposalExpired: Boolean = false
    private var rebook: Boolean = false
    private var lastApiError: Exception? = null
    private var startProposalTimer: Boolean? = null
    var bookingFlowStepsLoaderMode: BookingFlowStepsLoaderMode? = null
    var expenseCodeEntryPayload: ExpenseCodeEntryPayload? = null

    /** A copy that shares the core payload, for the payloads of the next proposal step. */
    constructor(other: ProposalStatePayload) : this(other.corePayload) {
        proposalExpired = other.proposalExpired
        rebook = other.rebook
        lastApiError = other.lastApiError
        startProposalTimer = other.startProposalTimer
        bookingFlowStepsLoaderMode = other.bookingFlowStepsLoaderMode
        expenseCodeEntryPayload = other.expenseCodeEntryPayload
    }

    val isProposalExpired: Boolean
        get() = proposalExpired

    fun setProposalExpired(proposalExpired: Boolean): ProposalStatePayload {
        this.proposalExpired = proposalExpired
        return this
    }

    /** Whether the proposals are asked for again (a return trip or a repeated booking). */
    val isRebook: Boolean
        get() = rebook

    fun setIsRebook(rebook: Boolean): ProposalStatePayload {
        this.rebook = rebook
        return this
    }

    /** The error the current error state shows; null once it was dealt with. */
    val apiError: Exception?
        get() = lastApiError

    fun setApiError(apiError: Exception?): ProposalStatePayload {
        lastApiError = apiError
        return this
    }

    /** Whether the proposals' expiry timer starts when they are shown; null when not decided. */
    val isStartProposalTimer: Boolean?
        get() = startProposalTimer

    fun setIsStartProposalTimer(startProposalTimer: Boolean?): ProposalStatePayload {
        this.startProposalTimer = startProposalTimer
        return this
    }
}

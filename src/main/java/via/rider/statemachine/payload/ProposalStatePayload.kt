/*
 * Carries a proposal step's data on top of a shared core payload: flags, the proposals answer, the
 * selected container, map framing and padding, price breakdown, deeplink and payment nonce. Each
 * step's payload is built with the copy constructor from the previous one, so the core payload is
 * shared and every other field is carried forward; handlers then change what they need with
 * setters that return this, e.g. payload.setProposalExpired(true).setApiError(null). Built
 * straight from a core payload, every field starts cleared, so nothing from the idle payload, such
 * as its deeplink, comes along.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.MarkerType
import via.rider.model.MultiLegZoomType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.model.ProposalZoomType
import via.rider.statemachine.eventhandlers.PaddingSides

/**
 * Payload of the proposal states. The flags the handlers change as they build the next state
 * (expired, rebook, the last error) are set through chained setters that return the payload.
 */
open class ProposalStatePayload(corePayload: CorePayload) : ProposalSelectionHolder(corePayload) {
    /**
     * Private, with chained setters below; the read-only properties expose them, so Kotlin callers
     * cannot assign them directly.
     */
    private var proposalExpired: Boolean = false
    private var rebook: Boolean = false
    private var lastApiError: Exception? = null
    private var startProposalTimer: Boolean? = null
    /**
     * Publicly mutable, unlike the flags above; the preschedule step payloads overwrite it in
     * their init blocks.
     */
    var bookingFlowStepsLoaderMode: BookingFlowStepsLoaderMode? = null
    var expenseCodeEntryPayload: ExpenseCodeEntryPayload? = null
    private var response: ProposalResponse? = null
    private var zoomType: ProposalZoomType? = null
    private var legZoomType: MultiLegZoomType? = null
    private var startZoomChangeTimer: Boolean = false
    private var breakdownResponse: PriceBreakdownResponse? = null
    private var pendingMapMove: Boolean = false
    private var paddings: Map<PaddingSides, Int>? = null
    private var deeplink: ProposalDeeplinkWrapper? = null

    /** The payment nonce of the proposal being accepted, once the payment sheet gave it. */
    var nonceDetails: PaymentNonceDetails? = null

    /** A copy that shares the core payload, for the payloads of the next proposal step. */
    constructor(other: ProposalStatePayload) : this(other.corePayload) {
        // Every field is copied here; a field added to this class and left out of this list resets
        // to its default at each proposal step.
        proposalExpired = other.proposalExpired
        rebook = other.rebook
        lastApiError = other.lastApiError
        startProposalTimer = other.startProposalTimer
        bookingFlowStepsLoaderMode = other.bookingFlowStepsLoaderMode
        expenseCodeEntryPayload = other.expenseCodeEntryPayload
        response = other.response
        selectedContainer = other.selectedContainer
        zoomType = other.zoomType
        legZoomType = other.legZoomType
        startZoomChangeTimer = other.startZoomChangeTimer
        breakdownResponse = other.breakdownResponse
        pendingMapMove = other.pendingMapMove
        // References are copied, not the objects: both payloads point at the same paddings map,
        // response and error.
        paddings = other.paddings
        deeplink = other.deeplink
        nonceDetails = other.nonceDetails
    }

    val isProposalExpired: Boolean
        get() = proposalExpired

    /**
     * Chained setters like this one change the payload in place and return it; none of them makes
     * a new payload.
     */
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

    /**
     * Stores the exception as given; the copy constructor carries it into each following step's
     * payload until it is set to null here.
     */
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

    /** The proposals answer being shown; an empty one before it came. */
    val proposalResponse: ProposalResponse
        get() = response ?: ProposalResponse()

    /**
     * Null is accepted and stored; the proposalResponse getter then builds a new empty
     * ProposalResponse on every read, so changes made to that empty object are not kept.
     */
    fun setProposalResponse(proposalResponse: ProposalResponse?): ProposalStatePayload {
        response = proposalResponse
        return this
    }

    /**
     * Writes the field declared in ProposalSelectionHolder, which getSelectedProposalContainer
     * reads; null clears the pick.
     */
    fun setSelectedProposalContainer(proposalContainer: ProposalContainer?): ProposalStatePayload {
        selectedContainer = proposalContainer
        return this
    }

    /** What the map frames around the proposal (origin and destination, or origin and pickup). */
    val proposalZoomType: ProposalZoomType?
        get() = zoomType

    fun setProposalZoomType(proposalZoomType: ProposalZoomType?): ProposalStatePayload {
        zoomType = proposalZoomType
        return this
    }

    /** What the map frames for a multi-leg proposal. */
    val multiLegZoomType: MultiLegZoomType?
        get() = legZoomType

    fun setMultiLegZoomType(multiLegZoomType: MultiLegZoomType?): ProposalStatePayload {
        legZoomType = multiLegZoomType
        return this
    }

    /** Whether entering the state starts the timer that changes the map's zoom. */
    val isStartZoomChangeTimer: Boolean
        get() = startZoomChangeTimer

    fun setStartZoomChangeTimer(startZoomChangeTimer: Boolean): ProposalStatePayload {
        this.startZoomChangeTimer = startZoomChangeTimer
        return this
    }

    /** The price breakdown of the selected proposal, once asked for. */
    val priceBreakdownResponse: PriceBreakdownResponse?
        get() = breakdownResponse

    fun setPriceBreakdownResponse(priceBreakdownResponse: PriceBreakdownResponse?): ProposalStatePayload {
        breakdownResponse = priceBreakdownResponse
        return this
    }

    /** Places (or with null removes) a map marker; returns this payload for chaining. */
    override fun setMarker(markerType: MarkerType, latLng: com.google.android.gms.maps.model.LatLng?): ProposalStatePayload {
        // Only narrows the return type to ProposalStatePayload, so chains such as
        // setMarker(...).setPendingMapMove(true) compile; the marker itself is stored on the core
        // payload.
        super.setMarker(markerType, latLng)
        return this
    }

    /** Whether the map still has to move to frame the proposal when the state is shown. */
    val isPendingMapMove: Boolean
        get() = pendingMapMove

    fun setPendingMapMove(pendingMapMove: Boolean): ProposalStatePayload {
        this.pendingMapMove = pendingMapMove
        return this
    }

    /** The map's padding on each side when a zoom was asked for; null keeps the current padding. */
    val mapPaddings: Map<PaddingSides, Int>?
        get() = paddings

    fun setMapPaddings(mapPaddings: Map<PaddingSides, Int>?): ProposalStatePayload {
        paddings = mapPaddings
        return this
    }

    /** The proposal deeplink that started this proposal flow, if any. */
    val proposalDeeplink: ProposalDeeplinkWrapper?
        get() = deeplink

    /**
     * Separate from IdleStatePayload.proposalDeeplink; it is set only here or by the copy
     * constructor.
     */
    fun setProposalDeeplink(proposalDeeplink: ProposalDeeplinkWrapper?): ProposalStatePayload {
        deeplink = proposalDeeplink
        return this
    }
}

/*
 * Copies a proposal payload into the timeslot request step and keeps the request phase, the
 * methods and the booking types to request.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum

/**
 * Asking the server for the timeslots of each supported timeslot method. When on-demand booking
 * is blocked the city is fetched first ([RequestPhase.SEND_GET_CITY]), otherwise the timeslot
 * requests go out at once.
 */
class RequestingTimeslotsStatePayload(
    proposalPayload: ProposalStatePayload,
    shouldBlockOnDemandBooking: Boolean,
) : PrescheduleStatePayload(proposalPayload) {

    var requestPhase: RequestPhase =
        if (shouldBlockOnDemandBooking) RequestPhase.SEND_GET_CITY else RequestPhase.SEND_TIMESLOTS

    /**
     * Only the secondary constructor fills this and bookingTypes; built through the primary
     * constructor they stay null.
     */
    var supportedTimeslotsMethods: List<String?>? = null
        private set

    var bookingTypes: List<BookingTypeEnum>? = null
        private set

    /** [payload] again, with the methods and booking types to ask timeslots for. */
    constructor(
        payload: RequestingTimeslotsStatePayload,
        supportedTimeslotsMethods: List<String?>?,
        bookingTypes: List<BookingTypeEnum>?,
        isRebook: Boolean,
    ) : this(payload, payload.requestPhase == RequestPhase.SEND_GET_CITY) {
        // The phase is reassigned although the boolean passed above already rebuilds it:
        // SEND_GET_CITY maps to true and back to SEND_GET_CITY, SEND_TIMESLOTS to false and back.
        // The rebook flag copied from payload is then replaced by isRebook.
        requestPhase = payload.requestPhase
        this.supportedTimeslotsMethods = supportedTimeslotsMethods
        this.bookingTypes = bookingTypes
        setIsRebook(isRebook)
    }

    enum class RequestPhase { SEND_GET_CITY, SEND_TIMESLOTS }
}

/*
 * A stateless enum: one spinner mode and four skeleton modes, with no fields.
 */
package via.rider.model

/** Which loader the booking flow shows while a step is requested. */
enum class BookingFlowStepsLoaderMode {
    PROPOSAL_SPINNER,
    SCHEDULE_SKELETON,
    DETAILS_SKELETON,
    EXTRA_PASSENGERS_SKELETON,
    LOADER_SKELETON,
}

/*
 * Declared in step order, so ordinal and compareTo follow the booking steps.
 */
package via.rider.eventbus.event

/**
 * The booking step shown: nothing yet, pickup and drop-off being set, or proposals.
 */
enum class BookingPhase {
    NONE,
    PU_DO,
    PROPOSAL
}

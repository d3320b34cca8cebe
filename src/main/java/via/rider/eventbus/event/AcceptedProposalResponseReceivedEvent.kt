package via.rider.eventbus.event

/**
 * The server accepted the rider's proposal: heartbeats may start, and the booked ride is [rideId] when the answer
 * named one.
 */
class AcceptedProposalResponseReceivedEvent(val rideId: Long?)

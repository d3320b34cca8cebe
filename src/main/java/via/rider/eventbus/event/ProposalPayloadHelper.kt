package via.rider.eventbus.event

/**
 * Posted when the proposal drawer's payment spinner has finished animating.
 */
class ProposalPayloadHelper

package via.rider.eventbus.event

/**
 * Posted when a voucher could not be applied to the proposal.
 */
class VoucherErrorEvent

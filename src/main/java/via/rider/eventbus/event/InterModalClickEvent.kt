package via.rider.eventbus.event

import via.rider.frontend.entity.intermodal.InterModalData

/**
 * Posted when the rider taps the inter-modal banner; carries the banner's data.
 */
class InterModalClickEvent(val interModalData: InterModalData)

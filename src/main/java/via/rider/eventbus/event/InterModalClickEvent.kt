package via.rider.eventbus.event

import via.rider.frontend.entity.intermodal.InterModalData

/**
 * The rider tapped the inter-modal banner showing [interModalData].
 */
class InterModalClickEvent(val interModalData: InterModalData)

package via.rider.eventbus.event

/**
 * Which favorite marker the rider is choosing for: the pickup, the drop-off, or neither.
 */
class FavoriteSelectionState(val isPickupActive: Boolean, val isDropoffActive: Boolean)

package via.rider.eventbus.event

/**
 * Turns the drop-off button's clicks on or off.
 */
class DropoffButtonEvent(val isClickable: Boolean)

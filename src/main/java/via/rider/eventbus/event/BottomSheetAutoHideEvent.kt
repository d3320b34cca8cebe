package via.rider.eventbus.event

/**
 * Tells the bottom sheet whether it may hide itself.
 */
class BottomSheetAutoHideEvent(val isAutoHide: Boolean)

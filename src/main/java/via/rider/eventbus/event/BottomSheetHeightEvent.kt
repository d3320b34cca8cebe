package via.rider.eventbus.event

/**
 * The heights the map keeps clear below and above, and whether they follow the sheet's own views.
 */
class BottomSheetHeightEvent(val bottomHeight: Int, val topHeight: Int, val isDeltaManipulation: Boolean)

package via.rider.statemachine.events.map

/** The map camera move was cancelled. */
class MapMoveCanceledEvent : BaseMapMoveEvent()

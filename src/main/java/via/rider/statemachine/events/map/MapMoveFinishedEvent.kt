package via.rider.statemachine.events.map

/** The map camera stopped moving. */
class MapMoveFinishedEvent : BaseMapMoveEvent()

package via.rider.statemachine.events.map

/** The map camera started moving. */
class MapMoveStartedEvent : BaseMapMoveEvent()

package via.rider.statemachine.payload

/** The camera is inside the service zone. */
object InZone : InZoneStatus()

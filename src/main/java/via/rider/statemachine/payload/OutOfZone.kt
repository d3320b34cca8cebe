package via.rider.statemachine.payload

/** The camera is outside every service zone. */
object OutOfZone : InZoneStatus()

package via.rider.statemachine.payload

import java.io.Serializable

/** Where the map camera stands against the service zones. */
abstract class InZoneStatus : Serializable

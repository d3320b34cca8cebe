/*
 * One leg of an intermodal trip, pairing a pickup task with a dropoff task; either may be null.
 * InterModalData reads the last leg's dropoff location.
 */
package via.rider.frontend.entity.intermodal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.RideTask

data class InterModalDataLeg @JsonCreator constructor(
    @param:JsonProperty("pickup")
    val pickup: RideTask?,
    @param:JsonProperty("dropoff")
    val dropoff: RideTask?) : Serializable

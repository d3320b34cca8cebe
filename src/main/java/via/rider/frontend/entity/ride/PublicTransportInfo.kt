package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The public transport station a ride starts from, shown in the bus-station dialog: its name and line. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PublicTransportInfo @JsonCreator constructor(
    @JsonProperty("station_name") val stationName: String?,
    @JsonProperty("line_name") val lineName: String?
) : Serializable

package via.rider.repository.entities

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import via.rider.frontend.entity.location.poi.PoiType

/** A point of interest on the map (a station, a stop) that the rider can pick as origin or destination. */
class PoiEntity @JvmOverloads constructor(
    var latLng: LatLng? = null,
    var description: String? = null,
    var shortDescription: String? = null,
) : Serializable {
    /** The server's id of the POI; timetables are asked by it. */
    var poiId: String? = null

    var poiType: PoiType = PoiType.GENERAL

    /** The page describing the station's accessibility, when it has one. */
    var accessibilityURL: String? = null

    /** Minutes of walk from the rider to the station's waiting point, when known. */
    var walkingTimeToWlp: Long? = null

    override fun toString(): String = "PoiEntity(latLng=$latLng, description=$description)"
}

package via.rider.repository.entities

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.poi.PoiType
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus
import java.io.Serializable

/**
 * A point of interest on the map (a station, a stop) that the rider can pick as origin or
 * destination: where it is, its texts, its kind and colours (hex strings), whether it is drawn on
 * the map (with its name) or chosen by hand, and its step-free access and walking time in seconds.
 */
class PoiEntity @JvmOverloads constructor(
    var latLng: LatLng = LatLng(0.0, 0.0),
    var description: String? = null,
    var shortDescription: String? = null,
    var poiType: PoiType = PoiType.GENERAL,
    var mainColor: String? = null,
    var secondaryColor: String? = null,
    var isOnMap: Boolean = true,
    var isTextOnMap: Boolean = false,
    var isManuallySelected: Boolean = false,
    var accessibilityStatus: StationAccessibilityStatus? = null,
    var accessibilityURL: String? = null,
    var walkingTimeToWlp: Long? = null,
) : Serializable {
    /** The server's id of the POI; timetables are asked by it. */
    var poiId: String? = null

    /** Where it is, in the degrees the analytics logs carry. */
    val latitude: Double
        get() = latLng.latitude
    val longitude: Double
        get() = latLng.longitude

    override fun toString(): String = "PoiEntity(latLng=$latLng, description=$description, type=$poiType)"
}

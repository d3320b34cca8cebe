/*
 * A mutable Serializable holder for one point of interest, in which every property is a var so
 * callers can fill it in after building it. @JvmOverloads gives Java callers constructors that
 * take a leading part of the arguments and use the defaults for the rest.
 */
package via.rider.repository.entities

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.poi.PoiType
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus
import java.io.Serializable

/**
 * A point of interest on the map (a station, a stop) that the rider can pick as origin or
 * destination: where it is, its texts, its kind and colours (hex strings), whether it is drawn on
 * the map (with its name) or chosen by hand, its step-free access and walking time in seconds, and
 * what its card shows (title, finer identifier, a link).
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

    /** The name shown as the POI card's title. */
    var title: String? = null

    /** A finer identifier shown under the title (a platform, a stop code); empty when none. */
    var detailedIdentifier: String = ""

    /** A page about the place and the text of the link to it. */
    var linkUrl: String? = null
    var linkTitle: String? = null

    /**
     * Both coordinates are read through latLng each time, so they follow any later change to
     * latLng.
     */
    val latitude: Double
        get() = latLng.latitude

    val longitude: Double
        get() = latLng.longitude

    /**
     * Prints only the place, description and type, leaving the other fields out.
     */
    override fun toString(): String = "PoiEntity(latLng=$latLng, description=$description, type=$poiType)"
}

package via.rider.util

import via.rider.repository.entities.PoiEntity

/** What a point of interest is good for: a valid pick, a public-transport station, a trip's start. */
object PoiUtils {

    /** A POI can be picked when it has an id and a position. */
    @JvmStatic
    fun isValid(poi: PoiEntity?): Boolean = poi != null && !poi.poiId.isNullOrEmpty() && poi.latLng != null

    /** A station with a timetable of its own. */
    @JvmStatic
    fun isTransportPoi(poi: PoiEntity?): Boolean = poi?.poiType?.isTransport == true

    /** Another transit place whose departures can be asked too. */
    @JvmStatic
    fun isOtherTransportPoi(poi: PoiEntity?): Boolean = poi?.poiType?.isOtherTransport == true

    /** A public-transport place that a trip may start from. */
    @JvmStatic
    fun isOriginTransportPoi(poi: PoiEntity?): Boolean =
        (isTransportPoi(poi) || isOtherTransportPoi(poi)) && poi?.poiType?.servesOrigin == true

    /** Whether a POI picked as destination is shown as a trip's start (its departures) instead. */
    @JvmStatic
    fun isOriginPoi(poi: PoiEntity?): Boolean = isOriginTransportPoi(poi)

    /**
     * Whether the POI's timetable can be shown: a valid public-transport place, that may start a
     * trip when [isOrigin].
     */
    @JvmStatic
    fun isPublicTransportWithTimetable(poi: PoiEntity?, isOrigin: Boolean): Boolean =
        isValid(poi) && if (isOrigin) isOriginTransportPoi(poi) else isTransportPoi(poi) || isOtherTransportPoi(poi)
}

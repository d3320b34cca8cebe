package via.rider.analytics.logs.trip.publictransport

import via.rider.analytics.BaseAnalyticsLog
import via.rider.repository.entities.PoiEntity

/**
 * The details of a station were shown, as a plain card ([PoiViewType.Static]) or with its
 * timetable ([PoiViewType.Routing]).
 */
class PoiDetailsImpressionAnalyticsLog(poiEntity: PoiEntity?, viewType: PoiViewType) : BaseAnalyticsLog() {

    override val name = "poi_details_impression"

    init {
        addParameter("poi_name", poiEntity?.description.toParamValue())
        addParameter("poi_lat", poiEntity?.latLng?.latitude?.toString().toParamValue())
        addParameter("poi_lng", poiEntity?.latLng?.longitude?.toString().toParamValue())
        addParameter("view_type", viewType.name.lowercase())
    }
}

/*
 * Builds one analytics log from the tapped station's details. Every parameter is added in the
 * constructor, so the event is complete as soon as it is built.
 */
package via.rider.features.accessible_poi.analytics

import via.rider.analytics.BaseAnalyticsLog
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus

/**
 * The rider tapped the accessibility info of a station, or its link to the operator's site.
 */
class StationAccessibilityInfoClick(
    stationName: String?,
    latitude: Double?,
    longitude: Double?,
    accessibilityUrl: String?,
    isGoToSite: Boolean,
    accessibilityStatus: StationAccessibilityStatus?
) : BaseAnalyticsLog() {

    override val name = "station_accessibility_info_click"

    init {
        addParameter("station_name", stationName.toParamValue())
        // A missing coordinate stays null through the safe toString call and reaches toParamValue
        // like the other nullable values.
        addParameter("lat", latitude?.toString().toParamValue())
        addParameter("lng", longitude?.toString().toParamValue())
        addParameter("accessibility_url", accessibilityUrl.toParamValue())
        // The action is never missing: go_to_site for the site link, info for everything else.
        addParameter("action", if (isGoToSite) "go_to_site" else "info")
        // The status enum's name goes out in lowercase; a null status stays null into
        // toParamValue.
        addParameter("accessibility_status", accessibilityStatus?.name?.lowercase().toParamValue())
    }
}

/*
 * Builds the menu_metadata_update event with one menu_state parameter, added without toParamValue
 * because it cannot be null.
 */
package via.rider.analytics.logs.menu

import via.rider.analytics.BaseAnalyticsLog

/**
 * The side menu configuration arrived: "success", "no_menu_metadata" or "no_menu_items".
 */
class MenuAnalyticsLog(menuState: String) : BaseAnalyticsLog() {

    override val name = "menu_metadata_update"

    init {
        addParameter("menu_state", menuState)
    }
}

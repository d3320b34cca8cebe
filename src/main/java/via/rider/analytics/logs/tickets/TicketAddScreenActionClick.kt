/*
 * Builds the ticket_add_screen_action_click event. The button argument is sent under the key
 * action, and both values may be null.
 */
package via.rider.analytics.logs.tickets

import via.rider.analytics.BaseAnalyticsLog

/**
 * A button of the add-ticket screen was tapped.
 */
class TicketAddScreenActionClick(source: String?, button: String?) : BaseAnalyticsLog() {

    override val name = "ticket_add_screen_action_click"

    init {
        addParameter("source", source.toParamValue())
        addParameter("action", button.toParamValue())
    }
}

/*
 * Builds the ticket_add_result event. The add method is required and is sent as given. Source,
 * validation status, activation flag and ticket id may each be null and pass through toParamValue,
 * so the event is still built when any of them is missing.
 */
package via.rider.analytics.logs.tickets

import via.rider.analytics.BaseAnalyticsLog

/**
 * The result of adding a ticket: how it was added, the server's validation status, whether it is
 * activated ("Yes"/"No") and its id.
 */
class TicketAddResultEvent(
    source: String?,
    addMethod: String,
    validationStatus: String?,
    activated: String?,
    ticketId: String?
) : BaseAnalyticsLog() {

    override val name = "ticket_add_result"

    init {
        addParameter("source", source.toParamValue())
        addParameter("add_method", addMethod)
        addParameter("validation_status", validationStatus.toParamValue())
        addParameter("activated", activated.toParamValue())
        addParameter("ticket_id", ticketId.toParamValue())
    }
}

/*
 * Names the three entry points of the web tickets flow, each carrying the string sent for it.
 */
package via.rider.activities.tickets

/**
 * The step of the web tickets flow to open; stage is the value the web verification request sends.
 */
enum class WebTicketsStage(val stage: String) {
    RIDER_TICKETS("rider_tickets"),
    PURCHASE_TICKETS("purchase_tickets"),
    ADD_TICKET("add_ticket")
}

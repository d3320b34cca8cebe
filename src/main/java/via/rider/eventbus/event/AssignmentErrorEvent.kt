/*
 * Carries a possibly null API error and whether assignment is still pending.
 */
package via.rider.eventbus.event

import via.rider.infra.frontend.error.APIError

class AssignmentErrorEvent(
    val pendingForAssignment: Boolean,
    val error: APIError?
)

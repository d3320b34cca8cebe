/*
 * Shared base for book-ride dialog events. Its init block attaches the proposal id, dialog type,
 * source and access screen, so subclasses add only their own name and extra parameters.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.enums.AccessFromScreenEnum

abstract class BookRideDialogBaseAnalyticsLog (
    proposalId: String?,
    bookRideDialogType: BookRideDialogType,
    bookRideDialogSource: BookRideDialogSource,
    accessFrom: AccessFromScreenEnum
) : BaseAnalyticsLog() {
    init {
        addParameter("proposal_id", proposalId)
        addParameter("type", bookRideDialogType.analyticsName)
        addParameter("source", bookRideDialogSource.analyticsName)
        addParameter("access_from_screen", accessFrom.value)
    }
}

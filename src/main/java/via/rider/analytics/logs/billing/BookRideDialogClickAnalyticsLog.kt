/*
 * Click event for the book-ride dialog that extends the shared dialog parameters with the chosen
 * action and its result. The superclass init runs before this one, so the four shared parameters
 * are always added first.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.enums.AccessFromScreenEnum

class BookRideDialogClickAnalyticsLog(
    proposalId: String?,
    bookRideDialogType: BookRideDialogType,
    bookRideDialogSource: BookRideDialogSource,
    bookRideDialogAction: BookRideDialogAction,
    bookRideDialogResult: BookRideDialogResult,
    accessFrom: AccessFromScreenEnum
) : BookRideDialogBaseAnalyticsLog(proposalId, bookRideDialogType, bookRideDialogSource, accessFrom) {

    override val name = "book_ride_dialog_click"

    init {
        addParameter("action", bookRideDialogAction.analyticsName)
        addParameter("result", bookRideDialogResult.analyticsName)
    }
}

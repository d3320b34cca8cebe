/*
 * Impression event for the book-ride dialog carrying only the shared base parameters; unlike the
 * click event, it requires a non-null proposal id.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.enums.AccessFromScreenEnum

class BookRideDialogImpressionAnalyticsLog(
    proposalId: String,
    bookRideDialogType: BookRideDialogType,
    bookRideDialogSource: BookRideDialogSource,
    accessFrom: AccessFromScreenEnum
)  : BookRideDialogBaseAnalyticsLog(proposalId, bookRideDialogType, bookRideDialogSource, accessFrom) {

    override val name = "book_ride_dialog_impression"
}

/*
 * Outcomes of a book-ride dialog, sent as the click event's result.
 */
package via.rider.analytics.logs.billing

sealed class BookRideDialogResult(val analyticsName: String) {

    object Back : BookRideDialogResult("back")
    object Confirm : BookRideDialogResult("confirm")
}

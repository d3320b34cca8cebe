/*
 * Dialog kinds whose string values fill the type parameter of book-ride dialog events.
 */
package via.rider.analytics.logs.billing

sealed class BookRideDialogType(val analyticsName: String) {

    object BookingBlocker : BookRideDialogType("booking_blocker")
    object BookingExtraStep : BookRideDialogType("booking_extra_step")
}

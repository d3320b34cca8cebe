/*
 * Closed set of book-ride dialog actions, each a singleton carrying the string sent as the action
 * parameter of the dialog click event.
 */
package via.rider.analytics.logs.billing

sealed class BookRideDialogAction(val analyticsName: String) {
    object RideCredits : BookRideDialogAction("ride_credits")


    object Viapass : BookRideDialogAction("viapass")


    /**
     * Change payment method
     */
    object ChangePaymentMethod : BookRideDialogAction("change_pm")

    object Ok : BookRideDialogAction("ok")


    object Agree : BookRideDialogAction("agree")

    object Dismiss : BookRideDialogAction("dismiss")
}

package via.rider.analytics.logs.billing

/**
 * Each source maps to the fixed string sent as the source parameter.
 */
sealed class BookRideDialogSource(val analyticsName: String) {

    object BookWithDebit : BookRideDialogSource("book_with_debit")
    // booking without a payment method
    object BookWithoutPaymentMethod : BookRideDialogSource("book_without_pm")
    // AV booking needs approval
    object AvApprovalNeeded : BookRideDialogSource("av_approval_needed")
}

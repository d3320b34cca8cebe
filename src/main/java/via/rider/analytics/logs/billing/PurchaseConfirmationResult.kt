/*
 * Confirmation outcomes whose strings fill the result parameter of the credit-purchase
 * confirmation event.
 */
package via.rider.analytics.logs.billing

sealed class PurchaseConfirmationResult(val analyticsName: String) {
    object Confirm : PurchaseConfirmationResult("confirm")
    @Suppress("SpellCheckingInspection")
    object Cancel : PurchaseConfirmationResult("cancel")
}

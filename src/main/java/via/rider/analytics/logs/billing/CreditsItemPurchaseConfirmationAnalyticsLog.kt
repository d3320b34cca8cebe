/*
 * Click event for confirming or cancelling a credit purchase option, recording the source, the
 * item's row index and option id converted to strings, and the confirmation result's value.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

class CreditsItemPurchaseConfirmationAnalyticsLog(
    source: String,
    itemRowIndex: Int,
    creditPurchaseOptionId: Int,
    purchaseConfirmationResult: PurchaseConfirmationResult
) : BaseAnalyticsLog() {

    override val name = "credits_item_purchase_confirmation_click"

    init {
        addParameter("source", source)
        addParameter("item_row_index", itemRowIndex.toString())
        addParameter("credit_purchase_option_id", creditPurchaseOptionId.toString())
        addParameter("result", purchaseConfirmationResult.analyticsName)
    }
}

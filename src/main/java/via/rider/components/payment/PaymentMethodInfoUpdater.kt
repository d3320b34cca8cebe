/*
 * Builds a fresh PaymentMethodInfo from the one given to the handler, copying its fields and
 * leaving the last two constructor arguments null. It then attaches the handler's
 * dynamicInputFields and the source's server payment provider type. When no payment method info
 * was given, it logs and returns null.
 */
package via.rider.components.payment

import android.content.Context
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.infra.logging.ViaLogger

class PaymentMethodInfoUpdater(context: Context?, paymentMethodInfo: PaymentMethodInfo?) :
    BasePaymentMethodHandler(context, paymentMethodInfo) {
    /**
     * Returns the copy, or null when paymentMethodInfo is null, because the elvis branch hands
     * back that same null value after logging.
     */
    override fun getUpdatedPaymentMethodInfo(): PaymentMethodInfo? =
        paymentMethodInfo?.let {
            PaymentMethodInfo(
                it.paymentMethodType,
                it.name,
                it.purchaseLink,
                it.purchaseLinkText,
                it.isSupportRedeem,
                it.promoCodeFieldPlaceholder,
                it.isGenericPaymentMethod,
                it.isGenericNativePaymentMethod,
                it.paymentProviderString,
                it.isZipRequired,
                it.paymentProviderString,
                it.serverPaymentMethodType,
                it.dynamicFields,
                null,
                null
            ).apply {
                // The qualified this reads the handler's own dynamicInputFields, not the copy's,
                // from inside apply.
                dynamicInputFields = this@PaymentMethodInfoUpdater.dynamicInputFields
                setPaymentProviderType(it.serverPaymentProviderType)
                logger.error("getUpdatedPaymentMethodInfo()::updatedPaymentMethodInfo$this")
            }
        }
            ?: paymentMethodInfo.also { logger.error("getUpdatedPaymentMethodInfo()::paymentMethodInfo is null") }

    companion object {
        private val logger = ViaLogger.getLogger(PaymentMethodInfoUpdater::class.java)
    }
}

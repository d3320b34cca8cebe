/*
 * Serializable pairing of a payment method's info with its client-data result, which may be null.
 */
package via.rider.model.payments

import java.io.Serializable

import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodInfo

data class PaymentMethodAndTokenContainer(
    val paymentMethodInfo: PaymentMethodInfo,
    val paymentClientDataResult: PaymentClientDataResult?
): Serializable

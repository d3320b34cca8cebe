package via.rider.model.payments

import io.reactivex.Single

import java.util.Optional

import via.rider.activities.PaymentMethodActivity
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodType

/**
 * Base for providers that accept a nullable result and pass it on wrapped in a Single.
 */
abstract class BasePaymentProvider : PaymentProvider {
    override fun canAddPaymentMethod(
        paymentMethodActivity: PaymentMethodActivity?,
        type: PaymentMethodType?,
        result: PaymentClientDataResult?
    ): Single<Boolean> {
        // A null result becomes an empty Optional, because a Single cannot emit null.
        return checkCanAddPaymentMethod(paymentMethodActivity, type, Single.just(Optional.ofNullable(result)))
    }
}

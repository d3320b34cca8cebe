package via.rider.frontend

import via.rider.frontend.entity.payment.PaymentMethodType

/** Constants shared by the rider server calls. */
object RiderFrontendConsts {
    /** Timeout of a city look-up and other calls that pass one explicitly. */
    const val DEFAULT_TIMEOUT_IN_MILLIS: Long = via.rider.infra.InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS

    /** The payment method kinds this client can handle, sent with the feature-toggles request. */
    @JvmField
    val SUPPORTED_PAYMENT_METHODS: List<String> = PaymentMethodType.values().map { it.value }
}

package via.rider.features.payment_methods.model

import via.rider.model.payments.PaymentMethodAndTokenContainer
import java.io.Serializable

/** The loaded payment methods with their tokens, handed from one payment screen to the next in an intent. */
class PaymentMethodsContainer(val paymentMethodsList: List<PaymentMethodAndTokenContainer?>) : Serializable

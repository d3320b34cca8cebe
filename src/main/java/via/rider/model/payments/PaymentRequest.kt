package via.rider.model.payments

import java.io.Serializable

/**
 * An amount to be paid through a payment provider: the price in cents and its currency, whether
 * it pays for a pre-booked ride, and whether the price is final or only an estimate.
 */
data class PaymentRequest(
    val priceInCents: Int,
    val currency: String?,
    val isPrebooking: Boolean,
    val isPriceFinal: Boolean
) : Serializable

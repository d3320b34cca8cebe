package via.rider.model

import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.person.PersonaInfo
import java.io.Serializable

/** One of the rider's profiles as listed on the account screens, with the payment method it pays with. */
data class ProfileItem(
    val personaInfo: PersonaInfo,
    val paymentMethodDetails: PaymentMethodDetails?
) : Serializable

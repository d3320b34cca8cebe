package via.rider.frontend.entity.history

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** One entry of the rider's payment history. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PaymentEvent : Serializable

/*
 * An immutable value: equality and hashing come from its three fields, and only the action is
 * required, while the screen and persona status may be null.
 */
package via.rider.statemachine.payload

import via.rider.analytics.enums.AccessFromScreenEnum
import java.io.Serializable

/** Which payment screen to open from where, and how a persona change is going. */
data class PaymentViewPayload(
    val accessFromScreenEnum: AccessFromScreenEnum?,
    val paymentViewAction: PaymentViewAction,
    val personaChangeStatus: PersonaChangeStatus?,
) : Serializable {
    enum class PaymentViewAction { OPEN_PAYMENT, CHANGE_PROFILES }
    enum class PersonaChangeStatus { PENDING, SENT, SUCCESS }
}

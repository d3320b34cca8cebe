/*
 * The two ways a verification code can be delivered: SMS or call.
 */
package via.rider.frontend.entity.verification

/** How a verification code reaches the rider. */
enum class VerificationType {
    SMS,
    CALL
}

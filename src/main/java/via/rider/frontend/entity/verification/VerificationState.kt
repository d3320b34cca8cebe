/*
 * The three states of email verification: verified, not verified, or pending.
 */
package via.rider.frontend.entity.verification

/** Whether the rider's email is verified. */
enum class VerificationState {
    VERIFIED,
    NOT_VERIFIED,
    PENDING
}

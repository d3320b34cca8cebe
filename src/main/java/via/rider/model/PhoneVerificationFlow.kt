/*
 * A plain two-value enum with no fields or methods of its own.
 */
package via.rider.model

/**
 * The screen flow a phone verification belongs to.
 */
enum class PhoneVerificationFlow {
    CREATE_PROFILE,
    EDIT_PROFILE
}

package via.rider.model

/** Where a phone verification was started: creating the profile or editing it. */
enum class PhoneVerificationFlow {
    CREATE_PROFILE,
    EDIT_PROFILE
}

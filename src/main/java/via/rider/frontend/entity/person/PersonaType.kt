package via.rider.frontend.entity.person

/** A rider's profile kind: the personal one, or a business profile the rider made or was given. */
enum class PersonaType {
    PERSONAL,
    SELF_BUSINESS,
    BUSINESS
}

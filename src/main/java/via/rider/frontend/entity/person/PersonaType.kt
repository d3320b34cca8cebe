/*
 * Lists the profile kinds and gives each one its display text and icon resources. Both getters
 * test only for PERSONAL, so SELF_BUSINESS shares BUSINESS's text and icon.
 */
package via.rider.frontend.entity.person

import maacom.saptco.R

/** A rider's profile kind: the personal one, or a business profile the rider made or was given. */
enum class PersonaType {
    PERSONAL,
    SELF_BUSINESS,
    BUSINESS;

    /** The kind's name as shown to the rider. */
    val textId: Int
        get() = if (this == PERSONAL) R.string.persona_personal else R.string.persona_business

    /** The kind's icon on the profile screens. */
    val primaryStatesIconId: Int
        get() = if (this == PERSONAL) R.drawable.ic_persona_personal else R.drawable.ic_persona_business
}

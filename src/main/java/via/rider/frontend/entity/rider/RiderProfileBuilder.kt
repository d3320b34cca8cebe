/*
 * Wraps the RiderProfile constructor; @JvmStatic lets Java call RiderProfileBuilder.build
 * directly, without going through INSTANCE.
 */
package via.rider.frontend.entity.rider

import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName

/** Builds the profile that sign-up and the edit screens send from a name and contact details. */
object RiderProfileBuilder {
    @JvmStatic
    fun build(name: PersonName?, contact: ContactDetails?): RiderProfile = RiderProfile(name, contact)
}

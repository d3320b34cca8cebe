package via.rider.util.address.finder

import via.rider.frontend.entity.google.Geometry
import via.rider.model.AddressEntity

/**
 * What an address lookup found: the address text, and, when it came from a geocoder, the place's
 * geometry (with Google's location type) and the address entity. A result built from text alone
 * (a default label) has neither.
 */
class FinderResult @JvmOverloads constructor(
    val address: String?,
    val geometry: Geometry? = null,
    val entity: AddressEntity? = null
)

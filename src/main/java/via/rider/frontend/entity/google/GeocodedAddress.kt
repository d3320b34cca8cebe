package via.rider.frontend.entity.google

/** A geocoding result, as the address finders name it. */
typealias GeocodedAddress = GeocodedAddressItem

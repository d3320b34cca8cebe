package via.rider.util.address.finder

/**
 * How an [AddressFinder] picks among the addresses found at a point: with [useBestAddress] the
 * most precise nearby one (street address, then place, route, locality), else the first answer.
 */
class AddressFinderConfig(val useBestAddress: Boolean)

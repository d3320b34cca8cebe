/*
 * Carries the fields of a ride-proposal deep link as a Serializable, Cloneable value that is
 * usually built from a ProposalDeeplink. These are pickup and dropoff addresses and coordinates,
 * passengers, vendor, price, ETA, geocoding flags and the prebooking time and type. Equality and
 * hashing are written out over all thirteen fields, and isValid decides whether both ends of the
 * trip are known.
 */
package via.rider.model

import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import java.io.Serializable
import via.rider.frontend.entity.location.LatLng

data class ProposalDeeplinkWrapper(
    var pickupAddress: String? = null,
    var pickupLoc: LatLng? = null,
    var dropoffAddress: String? = null,
    var dropoffLoc: LatLng? = null,
    val passengers: Int? = null,
    @get:JvmName("getCurrentLocation")
    val isCurrentLocation: Boolean? = null,
    val vendor: String? = null,
    val priceCents: Int? = null,
    val etaMinutes: Double? = null,
    @get:JvmName("getPickupGeocoded")
    val isPickupGeocoded: Boolean? = null,
    @get:JvmName("getDropoffGeocoded")
    val isDropoffGeocoded: Boolean? = null,
    val prebookingRequestedTime: Long? = null,
    val prebookingRequestedType: String? = null
) : Serializable, Cloneable {

    /**
     * Copies the thirteen ProposalDeeplink fields by position, so this argument order must match
     * the primary constructor's parameter order.
     */
    constructor(proposalDeeplink: ProposalDeeplink) : this(
        proposalDeeplink.pickupAddress, proposalDeeplink.pickupLoc, proposalDeeplink.dropoffAddress, proposalDeeplink.dropoffLoc,
        proposalDeeplink.passengers, proposalDeeplink.isCurrentLocation, proposalDeeplink.vendor, proposalDeeplink.priceCents,
        proposalDeeplink.etaMinutes, proposalDeeplink.isPickupGeocoded, proposalDeeplink.isDropoffGeocoded, proposalDeeplink.prebookingRequestedTime
        , proposalDeeplink.prebookingRequestedType
    )

    @Suppress("unused")
    constructor() : this(proposalDeeplink = ProposalDeeplink())

    /**
     * Object.clone makes a shallow copy, so a clone shares its LatLng instances with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes instead of using is, so a subclass instance never equals
        // a ProposalDeeplinkWrapper.
        if (other?.javaClass != ProposalDeeplinkWrapper::class.java) return false

        other as ProposalDeeplinkWrapper

        if (pickupAddress != other.pickupAddress) return false
        if (pickupLoc != other.pickupLoc) return false
        if (dropoffAddress != other.dropoffAddress) return false
        if (dropoffLoc != other.dropoffLoc) return false
        if (passengers != other.passengers) return false
        if (isCurrentLocation != other.isCurrentLocation) return false
        if (vendor != other.vendor) return false
        if (priceCents != other.priceCents) return false
        if (etaMinutes != other.etaMinutes) return false
        if (isPickupGeocoded != other.isPickupGeocoded) return false
        if (isDropoffGeocoded != other.isDropoffGeocoded) return false
        if (prebookingRequestedTime != other.prebookingRequestedTime) return false
        if (prebookingRequestedType != other.prebookingRequestedType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pickupAddress?.hashCode() ?: 0
        result = 31 * result + (pickupLoc?.hashCode() ?: 0)
        result = 31 * result + (dropoffAddress?.hashCode() ?: 0)
        result = 31 * result + (dropoffLoc?.hashCode() ?: 0)
        // Int fields feed their value straight into the hash, and null counts as 0.
        result = 31 * result + (passengers ?: 0)
        result = 31 * result + (isCurrentLocation?.hashCode() ?: 0)
        result = 31 * result + (vendor?.hashCode() ?: 0)
        result = 31 * result + (priceCents ?: 0)
        result = 31 * result + (etaMinutes?.hashCode() ?: 0)
        result = 31 * result + (isPickupGeocoded?.hashCode() ?: 0)
        result = 31 * result + (isDropoffGeocoded?.hashCode() ?: 0)
        result = 31 * result + (prebookingRequestedTime?.hashCode() ?: 0)
        result = 31 * result + (prebookingRequestedType?.hashCode() ?: 0)
        return result
    }

    @JsonIgnore
    fun isValid(): Boolean {
        // Pickup counts as known from a non-empty address, a location, or the current-location
        // flag being true. For example, a null address and location with isCurrentLocation true
        // still passes.
        val isPickupAddressPresent = !TextUtils.isEmpty(pickupAddress) || pickupLoc != null || isCurrentLocation == true
        // Dropoff has no current-location fallback, so it needs a non-empty address or a location.
        val isDropoffAddressPresent = !TextUtils.isEmpty(dropoffAddress) || dropoffLoc != null

        return isPickupAddressPresent && isDropoffAddressPresent
    }
}

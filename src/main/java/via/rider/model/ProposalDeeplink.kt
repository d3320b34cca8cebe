/*
 * Carries a deeplink booking request between screens as a Parcelable. Strings go through
 * writeString and the two LatLng values through writeSerializable. The nullable boxed numbers and
 * flags go through writeValue, which records a type tag so null survives the trip. CREATOR reads
 * the same thirteen values back in the same order and casts each one, so the write and read
 * sequences must stay in step.
 */
package via.rider.model

import android.os.Parcel
import android.os.Parcelable
import via.rider.frontend.entity.location.LatLng

/**
 * A booking asked for by a deeplink: pickup and drop-off (address, place or the current location),
 * passengers, the vendor's offer and a pre-booking time. Travels in intents as a Parcelable.
 */
class ProposalDeeplink @JvmOverloads constructor(
    val pickupAddress: String? = null,
    val pickupLoc: LatLng? = null,
    val dropoffAddress: String? = null,
    val dropoffLoc: LatLng? = null,
    val passengers: Int? = null,
    val isCurrentLocation: Boolean? = null,
    val vendor: String? = null,
    val priceCents: Int? = null,
    val etaMinutes: Double? = null,
    val isPickupGeocoded: Boolean? = null,
    val isDropoffGeocoded: Boolean? = null,
    val prebookingRequestedTime: Long? = null,
    val prebookingRequestedType: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pickupAddress)
        // Written with Java serialization and cast back to the module's own LatLng on reading;
        // null is written and read back as null.
        dest.writeSerializable(pickupLoc)
        dest.writeString(dropoffAddress)
        dest.writeSerializable(dropoffLoc)
        // writeValue keeps null apart from zero or false, so an unset passenger count stays unset
        // instead of becoming 0.
        dest.writeValue(passengers)
        dest.writeValue(isCurrentLocation)
        dest.writeString(vendor)
        dest.writeValue(priceCents)
        dest.writeValue(etaMinutes)
        dest.writeValue(isPickupGeocoded)
        dest.writeValue(isDropoffGeocoded)
        dest.writeValue(prebookingRequestedTime)
        dest.writeString(prebookingRequestedType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProposalDeeplink> = object : Parcelable.Creator<ProposalDeeplink> {
            override fun createFromParcel(source: Parcel): ProposalDeeplink {
                val loader = ProposalDeeplink::class.java.classLoader
                // Each cast must match what was written at the same position. A change in order
                // would throw ClassCastException or hand back another field's value.
                return ProposalDeeplink(
                    source.readString(),
                    source.readSerializable() as LatLng?,
                    source.readString(),
                    source.readSerializable() as LatLng?,
                    source.readValue(loader) as Int?,
                    source.readValue(loader) as Boolean?,
                    source.readString(),
                    source.readValue(loader) as Int?,
                    source.readValue(loader) as Double?,
                    source.readValue(loader) as Boolean?,
                    source.readValue(loader) as Boolean?,
                    source.readValue(loader) as Long?,
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<ProposalDeeplink?> = arrayOfNulls(size)
        }
    }
}

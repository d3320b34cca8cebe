/*
 * Carries deeplink sign-up details between screens. writeToParcel writes the seven nullable
 * strings in constructor order, and CREATOR passes them back to the constructor in that same
 * order, so adding or moving a field means changing both. With @JvmOverloads, Java callers can
 * leave out trailing arguments, which then stay null.
 */
package via.rider.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Sign-up details handed in by a deeplink (name, phone, email, password) and a promo code to apply.
 * Travels in intents as a Parcelable.
 */
class ProfileDeeplink @JvmOverloads constructor(
    val firstName: String? = null,
    val lastName: String? = null,
    val phoneNumber: String? = null,
    val countryCode: String? = null,
    val email: String? = null,
    val password: String? = null,
    val promoCode: String? = null
) : Parcelable {

    /** Usable to fill the sign-up form once it names the rider and a phone number. */
    fun isValid(): Boolean =
        !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(phoneNumber)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(phoneNumber)
        // countryCode travels with the phone number, but isValid does not require it, so a
        // deeplink with no country code still passes.
        dest.writeString(countryCode)
        dest.writeString(email)
        dest.writeString(password)
        dest.writeString(promoCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileDeeplink> = object : Parcelable.Creator<ProfileDeeplink> {
            override fun createFromParcel(source: Parcel): ProfileDeeplink = ProfileDeeplink(
                source.readString(), source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString()
            )

            override fun newArray(size: Int): Array<ProfileDeeplink?> = arrayOfNulls(size)
        }
    }
}

/*
 * Carries sign-up values between screens as a Parcelable. writeToParcel writes nine nullable
 * strings in declaration order, and the private Parcel constructor reads them back in the same
 * order, so both sequences must change together. The billing type travels as its enum constant
 * name and is looked up again with valueOf; null stays null.
 */
package via.rider.model

import android.os.Parcel
import android.os.Parcelable
import via.rider.frontend.entity.payment.BillingType

/**
 * The sign-up form's values carried to the payment-method screens: the rider's name, email, phone
 * and password, the texts shown around the card form, the card processor's key and how the new
 * account is billed.
 */
class AccountInfoParcel(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val cellPhone: String?,
    val password: String?,
    val aboveCreditCardText: String?,
    val belowCreditCardText: String?,
    val braintreePublicKey: String?,
    val billingType: BillingType?
) : Parcelable {

    /**
     * valueOf throws IllegalArgumentException for a name that matches no BillingType constant. A
     * null string skips the lookup and gives a null billing type.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString()?.let { BillingType.valueOf(it) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(email)
        dest.writeString(cellPhone)
        dest.writeString(password)
        dest.writeString(aboveCreditCardText)
        dest.writeString(belowCreditCardText)
        dest.writeString(braintreePublicKey)
        // The constant's name, turned back into the constant by valueOf on the reading side.
        dest.writeString(billingType?.name)
    }

    override fun describeContents(): Int = 0

    /**
     * A companion object named CREATOR is what Android's Parcelable lookup finds as the class's
     * static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<AccountInfoParcel> {
        override fun createFromParcel(parcel: Parcel): AccountInfoParcel = AccountInfoParcel(parcel)

        override fun newArray(size: Int): Array<AccountInfoParcel?> = arrayOfNulls(size)
    }
}

/*
 * Holds three forms of one address; the one-argument constructor copies a single string into all
 * three.
 */
package via.rider.model

import java.io.Serializable

/** An address as shown in the app: its full, short and proposal-screen forms. */
data class AddressEntity(
    val defaultAddress: String?,
    val shortAddress: String?,
    val proposalAddress: String?,
) : Serializable {
    constructor(address: String?) : this(address, address, address)

    /**
     * True only when all three forms are null or empty; a single non-empty form makes the entity
     * non-empty.
     */
    val isEmpty: Boolean
        get() = defaultAddress.isNullOrEmpty() && shortAddress.isNullOrEmpty() && proposalAddress.isNullOrEmpty()
}

package via.rider.statemachine.states.interfaces

import android.view.View

/** An idle state (setting origin or destination). */
interface IdleStateInterface {

    /** The origin address field of the address bar. */
    val originAddressVisibility: Int?
        get() = View.VISIBLE

    /** The origin shown read-only; only while the destination is being set. */
    val readOnlyOriginAddressVisibility: Int?
        get() = View.GONE

    /** The destination address field of the address bar. */
    val destinationAddressVisibility: Int?
        get() = View.VISIBLE
}

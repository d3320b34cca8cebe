/*
 * Sets the screen defaults for every idle state: both "set" buttons are hidden, the address bar
 * animates in and both address description lines are gone. Subclasses override single getters to
 * change these. Clickability comes from the state's type, not a stored flag. A state that also
 * implements MapMovingStateInterface gets false, so SetOriginMapMovingState blocks the pickup
 * button while SetOriginState allows it. Every getter is computed on each read.
 */
package via.rider.statemachine.states.idle

import android.view.View
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.interfaces.IdleStateInterface

/** An idle state: the rider sets the origin or the destination. */
open class IdleState<P : CorePayloadHolder> : BaseRiderTripState<P>(), IdleStateInterface {

    /** The "set pickup" button; shown only while the origin is being set. */
    open val originButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.GONE

    /** The "set drop-off" button; shown only while the destination is being set. */
    open val destinationButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.GONE

    /** Whether the "set pickup" button takes clicks; not while the map still moves. */
    open val setOriginButtonClickable: Boolean
        get() = this !is MapMovingStateInterface

    /**
     * This uses the same rule as the pickup button. Adding MapMovingStateInterface to a subclass
     * disables both buttons together.
     */
    open val setDestinationButtonClickable: Boolean
        get() = this !is MapMovingStateInterface

    /** The address bar (origin and destination fields). */
    open val addressesViewVisibility: AnimatedVisibility?
        get() = AnimatedVisibility.ANIMATE_VISIBLE

    /** The line describing the origin address. */
    open val describeOriginAddressVisibility: Int?
        get() = View.GONE

    /** The line describing the destination address. */
    open val describeDestinationAddressVisibility: Int?
        get() = View.GONE
}

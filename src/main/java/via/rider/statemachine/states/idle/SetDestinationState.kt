/*
 * Adapts the idle defaults for picking the drop-off: the drop-off button animates in and the
 * read-only origin line becomes visible.
 */
package via.rider.statemachine.states.idle

import android.view.View
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.CorePayloadHolder

/** The rider sets the destination. */
open class SetDestinationState<P : CorePayloadHolder> : IdleState<P>() {
    override val destinationButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_VISIBLE

    override val readOnlyOriginAddressVisibility: Int?
        get() = View.VISIBLE
}

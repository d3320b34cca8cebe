/*
 * Keeps the idle defaults but animates in the pickup button only. Moving-map subclasses still make
 * it unclickable.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.CorePayloadHolder

/** The rider sets the origin. */
open class SetOriginState<P : CorePayloadHolder> : IdleState<P>() {
    override val originButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_VISIBLE
}

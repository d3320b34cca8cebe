/*
 * Idle state for typing the origin, mirroring the destination editor: the origin field asks for
 * focus and its input is shown. Unlike that editor, it is typed on IdleStatePayload rather than
 * EditIdleAddressStatePayload.
 */
package via.rider.statemachine.states.idle.suggestions

import android.view.View
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

/**
 * The rider types the origin address. Its payload is an [EditIdleAddressStatePayload]; the state takes any
 * idle payload, so the idle handlers keep that payload (and its flags) when they read it as one.
 */
open class EditOriginAddressState : IdleState<IdleStatePayload>(), EditIdleAddressStateInterface {

    /** The origin field takes the focus (and the keyboard) in this state. */
    open val needFocusOnOriginInputTextFocus: Boolean?
        get() = true

    /**
     * EditOriginAddressBackPressedState inherits this VISIBLE value without overriding it.
     */
    override fun getOriginInputAddressVisibility(): Int = View.VISIBLE
}

/*
 * Idle state for typing the destination. The destination field asks for focus and its input is
 * shown, while the buttons, address bar and description lines keep the IdleState defaults.
 */
package via.rider.statemachine.states.idle.suggestions

import android.view.View
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

/** The rider types the destination address. */
open class EditDestinationAddressState : IdleState<EditIdleAddressStatePayload>(), EditIdleAddressStateInterface {

    /** The destination field takes the focus (and the keyboard) in this state. */
    open val needFocusOnDestinationInputTextFocus: Boolean?
        get() = true

    /**
     * EditDestinationAddressBackPressedState inherits this unchanged.
     */
    override fun getDestinationInputAddressVisibility(): Int = View.VISIBLE
}

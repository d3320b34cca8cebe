package via.rider.statemachine.states.idle.suggestions

import android.view.View
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

/** The rider types the origin address. */
open class EditOriginAddressState : IdleState<EditIdleAddressStatePayload>(), EditIdleAddressStateInterface {

    /** The origin field takes the focus (and the keyboard) in this state. */
    open val needFocusOnOriginInputTextFocus: Boolean?
        get() = true

    override fun getOriginInputAddressVisibility(): Int = View.VISIBLE
}

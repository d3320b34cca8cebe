package via.rider.statemachine.states.idle.suggestions

import android.view.View
import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Requesting destination address auto complete. */
open class RequestingDestinationAddressAutoCompleteState : EditDestinationAddressState() {

    /** The suggestions are being fetched. */
    override fun getAddressesSuggestionsProgressVisibility(): Int = View.VISIBLE
}

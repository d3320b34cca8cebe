package via.rider.statemachine.states.idle.suggestions

import android.view.View
import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Requesting origin address auto complete. */
open class RequestingOriginAddressAutoCompleteState : EditOriginAddressState() {

    /** The suggestions are being fetched. */
    override fun getAddressesSuggestionsProgressVisibility(): Int = View.VISIBLE
}

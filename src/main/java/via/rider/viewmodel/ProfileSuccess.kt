/*
 * A response listener for the account fetch: it stores the fetched account through the toolbar
 * view model's response manager, then dispatches an event that carries that account as its
 * payload.
 */
package via.rider.viewmodel

import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent

/**
 * The account fetched again after the WAV preference was saved: it is kept, so the toolbar reads
 * the server's WAV value, and the state machine is told the change went through.
 */
class ProfileSuccess(
    private val model: ToolbarViewModel,
    private val updateProfileResponse: UpdateProfileResponse
) : ResponseListener<GetAccountResponse> {

    override fun onResponse(response: GetAccountResponse) {
        model.repositoriesContainer.responseManager.saveAccountResponse(response)
        // The event is sent after the account is saved, so any code that handles it finds the new
        // account already stored.
        model.sendEventWithPayload(WavToggleUpdateResponseEvent::class.java, response)
    }
}

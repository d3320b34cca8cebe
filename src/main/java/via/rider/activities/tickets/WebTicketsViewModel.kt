/*
 * Runs a ticket purchase for a screen and turns the repository's Resource stream into calls on up
 * to three plain observers. purchaseTickets observes the repository's LiveData under the given
 * LifecycleOwner, and handleResourceState routes each emitted Resource, by its status, to the
 * loading, response or error observer.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger

class WebTicketsViewModel : ViewModel() {
    init {
        @Suppress("UNUSED_VARIABLE")
        val LOG = ViaLogger.getLogger(WebTicketsViewModel::class.java)
    }

    private val repository: WebTicketsRepository = WebTicketsRepository()

    /**
     * Only the response observer is required; a null loading or error observer is skipped.
     */
    private fun handleResourceState(
        loadingObserver: Observer<Boolean>?, responseObserver: Observer<PurchaseTicketsResponse?>,
        errorObserver: Observer<Exception?>?, resource: Resource<PurchaseTicketsResponse>
    ) {
        when (resource.status) {
            Status.LOADING -> {
                loadingObserver?.onChanged(true)
            }
            Status.SUCCESS -> {
                // Loading is switched off before the result is delivered, so the screen sees
                // loading end first; resource.data may still be null here.
                loadingObserver?.onChanged(false)
                responseObserver.onChanged(resource.data)
            }
            Status.ERROR -> {
                loadingObserver?.onChanged(false)
                errorObserver?.onChanged(resource.error)
            }
        }
    }

    fun purchaseTickets(
        whoAmI: WhoAmI?, id: Long?,
        clientInfo: ClientInfo?, paymentNonceDetails: PaymentNonceDetails?,
        tickets: Map<String, Int>, owner: LifecycleOwner,
        loadingObserver: Observer<Boolean>?, responseObserver: Observer<PurchaseTicketsResponse?>,
        errorObserver: Observer<Exception?>?
    ) {
        // No listeners are passed, so results reach the caller only through this observation,
        // which LiveData removes when owner is destroyed; each call adds a new observation on a
        // new LiveData.
        repository.purchaseTickets(whoAmI, id, clientInfo, paymentNonceDetails, tickets)
            .observe(owner) { resource -> handleResourceState(loadingObserver, responseObserver, errorObserver, resource as Resource<PurchaseTicketsResponse>) }
    }

}

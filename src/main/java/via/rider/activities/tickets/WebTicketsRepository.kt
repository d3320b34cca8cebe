/*
 * Starts a ticket purchase and exposes its progress as LiveData. The call's arguments are passed
 * on unchanged through three layers. purchaseTickets builds a PurchaseTicketsResource. That
 * resource hands a PurchaseTicketsBinder to its NetworkBoundResource base through
 * getNetworkBinder, and the binder's createCall builds the actual PurchaseTicketsRequest. The
 * optional listeners travel with the arguments down to the request, for callers that want
 * callbacks as well as the LiveData.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.request.tickets.PurchaseTicketsRequest
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

class WebTicketsRepository {
    /**
     * Each call builds a new resource, so every purchase gets its own LiveData and no state is
     * shared between purchases; the listeners default to null, so a caller that only observes the
     * LiveData can omit them.
     */
    fun purchaseTickets(
            whoAmI: WhoAmI?,
            id: Long?,
            clientInfo: ClientInfo?,
            paymentNonceDetails: PaymentNonceDetails?,
            tickets: Map<String, Int>,
            responseListener: ResponseListener<PurchaseTicketsResponse>? = null,
            errorListener: ErrorListener? = null): LiveData<Resource<PurchaseTicketsResponse>> {
        return PurchaseTicketsResource(
                whoAmI, id, clientInfo, paymentNonceDetails, tickets, responseListener,
                errorListener
        ).asLiveData()
    }

    class PurchaseTicketsResource(
            private val whoAmI: WhoAmI?,
            private val id: Long?,
            private val clientInfo: ClientInfo?,
            private val paymentNonceDetails: PaymentNonceDetails?,
            private val tickets: Map<String, Int>,
            private val responseListener: ResponseListener<PurchaseTicketsResponse>?,
            private val errorListener: ErrorListener?
    ) : NetworkBoundResource<PurchaseTicketsResponse>() {
        /**
         * Returns a fresh binder built from the same captured arguments each time it is asked, so
         * the binder holds nothing but those values.
         */
        override fun getNetworkBinder(): NetworkResourceBinder<PurchaseTicketsResponse> =
            PurchaseTicketsBinder(whoAmI, id, clientInfo, paymentNonceDetails, tickets, responseListener, errorListener)
        override val cancelWhenInactive: Boolean
            get() = false

        class PurchaseTicketsBinder(
                private val whoAmI: WhoAmI?,
                private val id: Long?,
                private val clientInfo: ClientInfo?,
                private val paymentNonceDetails: PaymentNonceDetails?,
                private val tickets: Map<String, Int>,
                private val responseListener: ResponseListener<PurchaseTicketsResponse>?,
                private val errorListener: ErrorListener?
        ) : NetworkResourceBinder<PurchaseTicketsResponse> {
            /**
             * The cast is unchecked because of generic erasure: at runtime only the BaseRequest
             * class is checked, not its type arguments, so a mismatch would surface only where a
             * response or error is later read.
             */
            @Suppress("UNCHECKED_CAST")
            override fun createCall(): BaseRequest<PurchaseTicketsResponse, APIError> {
                return PurchaseTicketsRequest(whoAmI, id, clientInfo, paymentNonceDetails, tickets, responseListener, errorListener) as BaseRequest<PurchaseTicketsResponse, APIError>
            }
        }
    }
}

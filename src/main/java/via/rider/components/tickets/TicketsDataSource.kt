/*
 * Unlike the repositories built on network-bound resources, sends each request directly. A live
 * value starts at loading, the request is sent at once, and its success or error callback posts
 * the final state. postValue is used because it may be called from any thread, unlike setValue, so
 * callbacks off the main thread still reach observers.
 */
package via.rider.components.tickets

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.request.tickets.AddExistingTicketRequest
import via.rider.frontend.request.tickets.GetTicketsRequest
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.repository.CityRepository

/**
 * Sends the tickets requests for the current city and gives each call's outcome as live data:
 * LOADING at once, then SUCCESS with the response or ERROR with the API error.
 */
class TicketsDataSource {

    /**
     * Read again on every access, so each request uses the city stored at the time it is sent;
     * null when no city is stored.
     */
    private val cityId: Long?
        get() = CityRepository(ViaRiderApplication.getInstance()).city?.cityId

    fun getTickets(
        whoAmI: WhoAmI?,
        riderId: Long?,
        clientInfo: ClientInfo?,
        ticketId: Long?
    ): LiveData<Resource<GetTicketsResponse>> {
        // Starting at loading lets an observer show progress before any callback arrives.
        val result = MutableLiveData<Resource<GetTicketsResponse>>(Resource.loading(null))
        GetTicketsRequest(
            whoAmI, cityId, clientInfo, riderId,
            { response -> result.postValue(Resource.success(response)) },
            { error -> result.postValue(Resource.error(error, null)) }
        ).send()
        // Returned before the request answers; the success or error value arrives later through
        // postValue.
        return result
    }

    fun addExistingTicket(
        whoAmI: WhoAmI?,
        riderId: Long?,
        clientInfo: ClientInfo?,
        ticketsDetails: List<ScanTicketDetails>
    ): LiveData<Resource<AddExistingTicketResponse>> {
        // Starts at loading like getTickets; the request carries the scanned ticket details
        // together with the credentials, city and client info.
        val result = MutableLiveData<Resource<AddExistingTicketResponse>>(Resource.loading(null))
        AddExistingTicketRequest(
            whoAmI, cityId, clientInfo, ticketsDetails,
            { response -> result.postValue(Resource.success(response)) },
            { error -> result.postValue(Resource.error(error, null)) }
        ).send()
        // Returned at once; the callback posts the final state later.
        return result
    }
}

/*
 * Exposes two request flows, fetching tickets and adding existing scanned tickets, as
 * MediatorLiveData streams of Resource values for UI observers. Each load call attaches the
 * LiveData returned by TicketsDataSource as a source of the matching mediator. A private handler
 * then re-emits that source's loading, success or error state. On success the payload is first
 * cached in a lateinit field and then emitted, so that field can be read once an observer has seen
 * a success. Sources are only observed while the mediator itself has an active observer.
 */
package via.rider.model.viewModel.tickets

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import via.rider.components.tickets.TicketsDataSource
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

class TicketsViewModel(application: Application) : AndroidViewModel(application) {
    val ticketsLiveData = MediatorLiveData<Resource<GetTicketsResponse>>()
    /**
     * Reading this before the first successful fetch or a setTicketsResponse call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ticketsResponseData: GetTicketsResponse
    private val ticketsDataSource: TicketsDataSource = TicketsDataSource()
    val addExistingTicketLiveData = MediatorLiveData<Resource<AddExistingTicketResponse>>()
    lateinit var addExistingTicketResponseData: AddExistingTicketResponse

    /**
     * A SUCCESS with null data or an ERROR with null error emits nothing, so observers keep the
     * previous value; LOADING always emits with null data.
     */
    private fun handleAddExistingTicketResource(resource: Resource<AddExistingTicketResponse>) {
        when (resource.status) {
            Status.LOADING -> {
                addExistingTicketLiveData.value = Resource.loading(null)
            }
            Status.SUCCESS -> {
                resource.data?.let {
                    setAddExistingTicketResponse(it)
                    addExistingTicketLiveData.value = Resource.success(addExistingTicketResponseData)
                }
            }
            Status.ERROR -> {
                resource.error?.let {
                    addExistingTicketLiveData.value = Resource.error(it, null)
                }
            }
        }
    }

    private fun handleGetTicketsResource(resource: Resource<GetTicketsResponse>) {
        when (resource.status) {
            Status.LOADING -> {
                ticketsLiveData.value = Resource.loading(null)
            }
            Status.SUCCESS -> {
                // A success without data leaves both ticketsResponseData and the stream unchanged.
                if (resource.data != null) {
                    setTicketsResponse(resource.data!!)
                    ticketsLiveData.value = Resource.success(ticketsResponseData)
                }
            }
            Status.ERROR -> {
                resource.error?.let {
                    ticketsLiveData.value = Resource.error(it, null)
                }
            }
        }
    }

    fun setTicketsResponse(ticketsResponse: GetTicketsResponse) {
        this.ticketsResponseData = ticketsResponse
    }

    fun loadAddExistingTicket(
        whoAmI: WhoAmI?,
        riderId: Long?,
        clientInfo: ClientInfo?,
        ticketsDetails: List<ScanTicketDetails>
    ) {
        // Sources added by earlier calls are not removed here.
        addExistingTicketLiveData.addSource(
            ticketsDataSource.addExistingTicket(
                whoAmI,
                riderId,
                clientInfo,
                ticketsDetails
            )
        ) { handleAddExistingTicketResource(it) }
    }

    fun loadTickets(whoAmI: WhoAmI?, riderId: Long?, clientInfo: ClientInfo?, ticketId: Long?) {
        ticketsLiveData.addSource(ticketsDataSource.getTickets(whoAmI, riderId, clientInfo, ticketId)) {
            handleGetTicketsResource(it)
        }
    }

    fun setAddExistingTicketResponse(addExistingTicketResponse: AddExistingTicketResponse) {
        this.addExistingTicketResponseData = addExistingTicketResponse
    }
}

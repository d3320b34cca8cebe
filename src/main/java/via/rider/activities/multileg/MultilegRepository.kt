package via.rider.activities.multileg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest
import via.rider.frontend.request.MultilegProposalRequest
import via.rider.frontend.request.WebVerificationDetailsRequest
import via.rider.frontend.request.body.CancelPrescheduledRecurringSeriesRideRequestBody
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * The server calls of the multileg itinerary screen, each published as a live resource (loading,
 * then data or error): the itinerary of a proposal, cancelling a prescheduled series, and the web
 * page where tickets for the trip are bought.
 */
class MultilegRepository {

    /**
     * Starts fetching the itinerary of the proposal [proposalUuid] (the route the server stored
     * for it); [isBrandEnabled] asks for the round trip as one itinerary.
     */
    fun fetchProposal(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        proposalUuid: String?,
        sourceScreen: String?,
        isBrandEnabled: Boolean
    ): NetworkBoundResource<MultilegProposalResponse> =
        object : NetworkBoundResource<MultilegProposalResponse>() {
            override fun getNetworkBinder() = object : NetworkResourceBinder<MultilegProposalResponse> {
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<MultilegProposalResponse, APIError> =
                    MultilegProposalRequest(
                        whoAmI, cityId, clientInfo, proposalUuid,
                        locale = clientInfo?.locale,
                        isRoundTripEnabled = isBrandEnabled
                    ) as BaseRequest<MultilegProposalResponse, APIError>
            }
        }

    fun toLiveData(resource: NetworkBoundResource<MultilegProposalResponse>): LiveData<Resource<MultilegProposalResponse>> =
        resource.asLiveData()

    fun cancelSeries(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        rideId: Long
    ): LiveData<Resource<CancelPrescheduledRecurringSeriesRideResponse>> =
        object : NetworkBoundResource<CancelPrescheduledRecurringSeriesRideResponse>() {
            override fun getNetworkBinder() = object : NetworkResourceBinder<CancelPrescheduledRecurringSeriesRideResponse> {
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<CancelPrescheduledRecurringSeriesRideResponse, APIError> =
                    CancelPrescheduledRecurringSeriesRideRequest(
                        CancelPrescheduledRecurringSeriesRideRequestBody(whoAmI, cityId, clientInfo, rideId)
                    ) as BaseRequest<CancelPrescheduledRecurringSeriesRideResponse, APIError>
            }
        }.asLiveData()

    /** Asks for the page where the trip's tickets ([ticketsUuid]) are bought at [stage]. */
    fun verifyWebTicket(
        clientInfo: ClientInfo?,
        cityId: Long?,
        stage: String?,
        ticketsUuid: String?,
        redirectUrls: String?
    ): LiveData<Resource<WebVerificationResponse>> {
        val result = MutableLiveData<Resource<WebVerificationResponse>>(Resource.loading(null))
        WebVerificationDetailsRequest(
            clientInfo, cityId, stage,
            clientInfo?.locale?.let { java.util.Locale.forLanguageTag(it) } ?: java.util.Locale.getDefault(),
            listOfNotNull(ticketsUuid?.let { "tickets_uuid" to it }, redirectUrls?.let { "redirect_urls" to it }).toMap(),
            { error: APIError -> result.value = Resource.error(error, null) },
            { response: WebVerificationResponse? -> result.value = Resource.success(response) }
        ).send()
        return result
    }
}

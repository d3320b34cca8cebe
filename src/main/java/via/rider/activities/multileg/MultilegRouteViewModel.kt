/*
 * Backs the multi-leg route screen with network calls and view state. Each request method reads
 * identity, city and client info fresh and asks MultilegRepository for a LiveData of Resource
 * values. It observes that LiveData with the caller's lifecycle owner and routes LOADING, SUCCESS
 * and ERROR to the caller's progress, result and error observers. Proposal results are also kept
 * in a LiveData for later readers, and the latest proposal resource is held so it can be
 * cancelled. The polling timer and the impression and polling flags are per-screen state that
 * resetState clears.
 */
package via.rider.activities.multileg

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.Locale
import via.rider.ViaRiderApplication
import via.rider.activities.tickets.WebTicketsStage
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.trip.TripItineraryScreenImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportRouteImpressionAnalyticsLog
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.managers.HeartBeatManager
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoProvider

class MultilegRouteViewModel(application: android.app.Application) :
    androidx.lifecycle.AndroidViewModel(application) {

    private val repository = MultilegRepository()
    /**
     * Only the most recent fetch is held. A new requestProposal replaces it, so cancelRequest
     * cannot reach earlier calls.
     */
    private var proposalResource: NetworkBoundResource<MultilegProposalResponse>? = null
    private var pollingTimer: MultiLegPollingTimer = MultiLegPollingTimer()
    /**
     * Created on first access. It holds the last successful proposal, or null after a failed one.
     */
    private val lastMultiLegProposalResponseLiveData: MutableLiveData<MultilegProposalResponse> by lazy {
        MutableLiveData<MultilegProposalResponse>()
    }
    /**
     * Guards trackItineraryImpression so the impression logs are sent once until resetState clears
     * this flag.
     */
    private var impressionLogged = false

    private var pollingActive = false


    private var proposalUuid: String? = null

    fun setProposalUuid(uuid: String?) {
        this.proposalUuid = uuid
    }

    /**
     * Cancels the timer and clears both flags, so the next screen session starts with no pending
     * poll and can log its impression again.
     */
    fun resetState() {
        pollingTimer.cancel()
        impressionLogged = false
        pollingActive = false
    }

    fun isPollingActive(): Boolean = pollingActive

    fun getPollingTimer(): MultiLegPollingTimer = pollingTimer

    fun pausePolling() {
        pollingActive = true
    }

    /**
     * Success responses are passed to the observer, while failures are only logged, so the
     * observer never hears about them. The city id is read from CityRepository on each call.
     */
    fun sendHeartBeat(delay: Long?, context: Context, responseObserver: androidx.lifecycle.Observer<HeartBeatResponse>){
        HeartBeatManager.getInstance().requestHeartBeat(
            context,
            getWhoAmI(),
            true,
            CityRepository(ViaRiderApplication.getInstance()).city.cityId,
            null,
            delay,
            false,
            RequestFailureInvestigation(MultilegRouteViewModel::class.java, "sendHeartBeat"),
            { response ->
                responseObserver.onChanged(response)
            },
            { error ->
                logger.error( "Failed to get HB response", error)
            }
        )
    }

    fun getLastProposalResponseLiveData(): androidx.lifecycle.MutableLiveData<MultilegProposalResponse> {
        return lastMultiLegProposalResponseLiveData
    }

    fun cancelRequest() {
        proposalResource?.cancelCall()
    }

    fun requestProposal(
        owner: LifecycleOwner,
        progressBarChangeDelegate: Observer<Boolean>?,
        observer: Observer<MultilegProposalResponse>,
        errorDelegate: Observer<Exception>?,
        sourceScreen: String?,
        isBrandEnabled: Boolean,
    ) {
        // Sends whatever uuid setProposalUuid last stored, which is null if it was never called.
        proposalResource = repository.fetchProposal(
            getWhoAmI(),
            CityRepository(ViaRiderApplication.getInstance()).city.cityId,
            getClientInfo(),
            this.proposalUuid,
            sourceScreen,
            isBrandEnabled
        )
        proposalResource?.let { resource ->
            repository.toLiveData(resource).observe(owner) {
                handleProposalResource(progressBarChangeDelegate, this, observer, errorDelegate, it)
            }
        }
    }

    fun cancelSeries(
        rideUuid: Long,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>,
        observer: Observer<CancelPrescheduledRecurringSeriesRideResponse>,
        errorDelegate: Observer<Exception>?
    ) {
        repository.cancelSeries(
            getWhoAmI(),
            CityRepository(ViaRiderApplication.getInstance()).city.cityId,
            getClientInfo(),
            rideUuid
        ).observe(owner) {
            handleProgressResource(progressObserver, observer, errorDelegate, it)
        }
    }

    /**
     * Maps one Resource state onto the three observers. LOADING shows progress; SUCCESS and ERROR
     * first hide it and then pass on the data or the error. A SUCCESS without data, or an ERROR
     * without an error, throws at the !! instead of reaching the observers.
     */
    private fun <T> handleProgressResource(
        progressBarChangeDelegate: Observer<Boolean>,
        uiUpdateDelegate: Observer<T>,
        errorDelegate: Observer<Exception>?,
        resource: Resource<T>
    ) {
        when (resource.status) {
            Status.LOADING -> progressBarChangeDelegate.onChanged(true)
            Status.SUCCESS -> {
                progressBarChangeDelegate.onChanged(false)
                uiUpdateDelegate.onChanged(resource.data!!)
            }
            Status.ERROR -> {
                progressBarChangeDelegate.onChanged(false)
                errorDelegate?.onChanged(resource.error!!)
            }
        }
    }

    fun getClientInfo(): ClientInfo {
        return ClientInfoProvider(ViaRiderApplication.getInstance()).clientInfo
    }

    /**
     * Returns the stored credentials when present and null otherwise, so the requests pass a null
     * identity when no credentials are stored.
     */
    fun getWhoAmI(): WhoAmI? {
        val credentials = CredentialsRepository(ViaRiderApplication.getInstance()).credentials
        return if (credentials.isPresent) {
            credentials.get()
        } else {
            null
        }
    }

    companion object {
        val logger: ViaLogger =
            ViaLogger.getLogger(MultilegRouteViewModel::class.java)


        /**
         * This lives in the companion, so it takes the view model explicitly to reach its
         * LiveData. On SUCCESS the response is stored before the observers run, so code that reads
         * the stored value inside the callback sees the new response. On ERROR the stored value is
         * cleared to null, so no stale proposal remains. The progress observer is optional here,
         * unlike in handleProgressResource.
         */
        private fun handleProposalResource(
            progressBarChangeDelegate: Observer<Boolean>?,
            vm: MultilegRouteViewModel,
            uiUpdateDelegate: Observer<MultilegProposalResponse>,
            errorDelegate: Observer<Exception>?,
            resource: Resource<MultilegProposalResponse>
        ) {
            when (resource.status) {
                Status.LOADING -> progressBarChangeDelegate?.onChanged(true)
                Status.SUCCESS -> {
                    // Setting value must happen on the main thread, which holds here because
                    // LiveData delivers observer callbacks on it.
                    vm.lastMultiLegProposalResponseLiveData.value = resource.data
                    progressBarChangeDelegate?.onChanged(false)
                    uiUpdateDelegate.onChanged(resource.data!!)
                }

                Status.ERROR -> {
                    vm.lastMultiLegProposalResponseLiveData.value = null
                    progressBarChangeDelegate?.onChanged(false)
                    errorDelegate?.onChanged(resource.error!!)
                }
            }
        }
    }

    private fun <T> handleWebVerificationResource(
        progressBarChangeDelegate: androidx.lifecycle.Observer<Boolean>,
        uiUpdateDelegate: androidx.lifecycle.Observer<T>,
        errorDelegate: androidx.lifecycle.Observer<Exception>?,
        resource: Resource<T>
    ) {
        when (resource.status) {
            Status.LOADING -> progressBarChangeDelegate.onChanged(true)
            Status.SUCCESS -> {
                progressBarChangeDelegate.onChanged(false)
                uiUpdateDelegate.onChanged(resource.data!!)
            }

            Status.ERROR -> {
                progressBarChangeDelegate.onChanged(false)
                errorDelegate?.onChanged(resource.error!!)
            }
        }
    }

    fun requestWebVerification(
        ticketsUuid: String?,
        redirectUrls: String?,
        owner: androidx.lifecycle.LifecycleOwner,
        progressObserver: androidx.lifecycle.Observer<Boolean>,
        observer: androidx.lifecycle.Observer<WebVerificationResponse>,
        errorDelegate: androidx.lifecycle.Observer<Exception>?
    ) {
        val cityId = CityRepository(ViaRiderApplication.getInstance()).city.cityId
        // This request always sends the purchase-tickets stage.
        repository.verifyWebTicket(
            getClientInfo(),
            cityId,
            WebTicketsStage.PURCHASE_TICKETS.stage,
            ticketsUuid,
            redirectUrls
        ).observe(owner) {
            handleWebVerificationResource(
                progressObserver,
                observer,
                errorDelegate,
                it
            )
        }
    }

    fun trackItineraryImpression(
        numberOfLegs: Int,
        legTypes: java.util.ArrayList<String>,
        primaryOptionId: Long?,
        primaryOptionName: String?,
        origin: String?,
        mode: String?,
        heartBeatDelay: Int?,
        requestId: String?,
        interModalData: InterModalData?,
        providerName: String?,
        searchId: String?
    ) {
        // Both analytics logs are sent together, and only on the first call after creation or
        // resetState.
        if (!impressionLogged) {
            EventTracker.getInstance(getApplication())
                .trackAnalyticsLog(
                    PublicTransportRouteImpressionAnalyticsLog(
                        numberOfLegs,
                        legTypes,
                        primaryOptionId,
                        primaryOptionName
                    )
                )
            // The source is the ride status name lowercased with US locale rules, so it doesn't
            // vary with the device language. With no status and mode "proposal", the source
            // becomes "proposal"; otherwise it stays null.
            var source = interModalData?.rideStatus?.name?.lowercase(Locale.US)
            if (source == null && "proposal" == mode) {
                source = mode
            }

            EventTracker.getInstance(getApplication())
                .trackAnalyticsLog(TripItineraryScreenImpressionAnalyticsLog(
                    source,
                    origin,
                    numberOfLegs,
                    legTypes,
                    primaryOptionId,
                    primaryOptionName,
                    providerName,
                    searchId,
                    mode,
                    heartBeatDelay,
                    requestId
                ))
            impressionLogged = true
        }
    }

}

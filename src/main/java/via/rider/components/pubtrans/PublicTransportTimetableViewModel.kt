/*
 * Fetches public transport timetables and passes each loading, success or error update to the
 * caller's observers. fetchTimetable needs the current user, client info and city ID. With all
 * three, it observes the repository's LiveData for the owner's lifecycle and routes each Resource
 * through dispatchResource; otherwise it reports an error at once.
 */
package via.rider.components.pubtrans

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import via.rider.ViaRiderApplication
import via.rider.components.pubtrans.linedetails.PublicTransportBaseViewModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.repository.CityRepository
import via.rider.uimodel.PublicTransportTimetableData

class PublicTransportTimetableViewModel : PublicTransportBaseViewModel() {

    private val repository = PublicTransportTimetableRepository()

    /**
     * Created on first access; getProgressLiveData exposes this same instance as the progress
     * stream.
     */
    private val sendPeriodicTimetableRequest: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    override fun getProgressLiveData(): MutableLiveData<Boolean> = sendPeriodicTimetableRequest

    @Suppress("UsePropertyAccessSyntax")
    fun fetchTimetable(
        owner: LifecycleOwner,
        publicTransportTimetableData: PublicTransportTimetableData,
        progressObserver: Observer<Boolean?>,
        observer: Observer<PublicTransportTimetableResponse?>,
        errorObserver: Observer<Exception?>
    ) {
        val who: WhoAmI? = getWhoAmI()
        val cityId =
            CityRepository(ViaRiderApplication.getInstance()).city.cityId
        val country: ClientInfo? = getClientInfo()
        // getTimetable needs all three values; if any of them is null, no request is made.
        if (who != null && cityId != null && country != null) {
            repository.getTimetable(who, cityId, country, publicTransportTimetableData)
                .observe(owner) { resource ->
                    dispatchResource(
                        progressObserver,
                        observer,
                        errorObserver,
                        resource
                    )
                }
        } else {
            logger.error("Missing info for calling the PublicTransportTimetable API")
            // Stops any progress indicator, then signals failure with a null exception, since
            // there is no cause to report.
            progressObserver.onChanged(false)
            errorObserver.onChanged(null)
        }
    }

    /**
     * Maps the resource status to observers: loading turns progress on, and success turns it off
     * before delivering the data. An error is forwarded without touching progress, and any other
     * status is ignored.
     */
    private fun dispatchResource(
        progressObserver: Observer<Boolean?>,
        observer: Observer<PublicTransportTimetableResponse?>,
        errorObserver: Observer<Exception?>,
        resource: Resource<PublicTransportTimetableResponse>
    ) = when (resource.status) {
        Status.LOADING -> progressObserver.onChanged(true)
        Status.SUCCESS -> {
            progressObserver.onChanged(false)
            observer.onChanged(resource.data)
        }
        Status.ERROR -> errorObserver.onChanged(resource.error)
        else -> {}
    }

    public override fun onCleared() {
        // Nothing to release.
    }

    companion object {
        private val logger = ViaLogger.getLogger(PublicTransportTimetableViewModel::class.java)
    }
}

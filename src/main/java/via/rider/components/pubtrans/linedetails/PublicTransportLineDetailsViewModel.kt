/*
 * Fetches line info through PublicTransportLineDetailsRepository and relays each result to
 * observers supplied by the caller. fetchLineDetails first gathers whoAmI, the city id and client
 * info. If any of them is null, it reports progress false and a null error without sending a
 * request. Otherwise it keeps the new NetworkBoundResource in currentResource so that
 * cancelRequest and onCleared can cancel the call. It then observes the resource under the given
 * lifecycle owner, and observeResource maps each status onto the progress, data and error
 * observers.
 */
package via.rider.components.pubtrans.linedetails

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import via.rider.ViaRiderApplication
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.repository.CityRepository
import via.rider.uimodel.PublicTransportLineDetailsData

class PublicTransportLineDetailsViewModel : PublicTransportBaseViewModel() {

    private val repository = PublicTransportLineDetailsRepository()
    private var currentResource: NetworkBoundResource<GetLineInfoResponse>? = null
    /**
     * Created on first access through progressLiveData2, which getLoadingState returns.
     */
    private val progressLiveData: Lazy<MutableLiveData<Boolean>> = lazy { MutableLiveData() }
    private val progressLiveData2: MutableLiveData<Boolean>
        get() = progressLiveData.value

    override fun getLoadingState(): MutableLiveData<Boolean> = progressLiveData2

    //        Stops API calls
    override fun onCleared() {
        cancelRequest()
    }

    fun cancelRequest() {
        // Holds only the most recently created resource. Before any fetch it is null, and the call
        // does nothing.
        currentResource?.cancelCall()
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(PublicTransportLineDetailsViewModel::class.java)
    }

    //        Gets line info from API
    fun fetchLineDetails(
        lifecycleOwner: LifecycleOwner,
        lineDetailsData: PublicTransportLineDetailsData,
        progressLiveData: Observer<Boolean?>,
        dataLiveData: Observer<GetLineInfoResponse?>,
        errorLiveData: Observer<Exception?>,
    ) {

        val whoAmI = getWhoAmI()
        val cityId = CityRepository(ViaRiderApplication.getInstance()).city.cityId
        val clientInfo = getClientInfo()

//              Send request
        if (whoAmI == null || cityId == null || clientInfo == null) {
            //                  Return null data and report missing info error
            LOGGER.error(
                "Missing info for calling the Get Line Info API"
            )

            // Here progressLiveData is the parameter observer, which shadows the lazily created
            // field.
            progressLiveData.onChanged(false)
            errorLiveData.onChanged(null)
        } else {
            // Each successful call replaces the stored resource and attaches another observer to a
            // new LiveData.
            currentResource =
                repository.createLineInfoResource(whoAmI, cityId, clientInfo, lineDetailsData)

            currentResource?.let { resource ->
                repository.toLiveData(resource).observe(lifecycleOwner) {

                    observeResource(
                        progressLiveData,
                        dataLiveData,
                        errorLiveData, it
                    )
                }
            }

        }

    }

    //      Show progress if loading and return the data or the error.
    private fun observeResource(
        progressLiveData: Observer<Boolean?>,
        dataLiveData: Observer<GetLineInfoResponse?>,
        errorLiveData: Observer<Exception?>,
        resource: Resource<GetLineInfoResponse>
    ) {
        // On ERROR only the error observer is called, so the progress observer keeps its last
        // value. Other statuses are ignored.
        when (resource.status) {
            Status.LOADING -> progressLiveData.onChanged(true)
            Status.SUCCESS -> {
                progressLiveData.onChanged(false)
                dataLiveData.onChanged(resource.data)
            }
            Status.ERROR -> {
                errorLiveData.onChanged(resource.error)
            }
            else -> {
            }
        }
    }

}

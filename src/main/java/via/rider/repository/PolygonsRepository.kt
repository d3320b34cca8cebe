/*
 * Keeps one cached service-area response, answers point-in-polygon lookups against it, and sends
 * the manual-selection whitelist request. fetchPolygons either returns the cached response or
 * sends a ServiceAreaRequest. On success, updateServiceAreasResponse converts the response off the
 * main thread, and the result is delivered on the main thread to the caller's callback, the
 * optional responseActionCallback and the LiveData that observeServiceAreaLiveData exposes.
 * Location lookups read polygonList and use each polygon's googleTypLatLngList, which only that
 * conversion fills in, while supplier checks read permittedAreas, which is assigned from outside.
 * Auth errors from either request are dispatched to the state machine as AuthErrorEvent and go no
 * further.
 */
package via.rider.repository

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

import io.reactivex.Single

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.ManualSelectionWhitelistsRequest
import via.rider.frontend.request.ServiceAreaRequest
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent
import via.rider.util.LatLngConverter
import via.statemachine.Event
import via.statemachine.utils.ActionCallback

class PolygonsRepository {

    /**
     * Set to true right after a ServiceAreaRequest is sent, and back to false when it fails or
     * when its success chain ends. fetchPolygons does not consult it, so a second call while one
     * is in flight sends another request.
     */
    var isRequestOngoing: Boolean = false
    /**
     * Extra receiver, besides the callback passed to fetchPolygons, for each freshly fetched
     * response. It is not called when fetchPolygons answers from the cache.
     */
    var responseActionCallback: ActionCallback<ServiceAreaResponse>? = null
    /**
     * Cached, already converted response. It is null until the first successful fetch and is
     * replaced by each refresh.
     */
    var serviceAreaResponse: ServiceAreaResponse? = null
    /**
     * Set on both the cached and the network path of fetchPolygons, so observers also hear about
     * data that was fetched before they subscribed.
     */
    private val serviceAreaResponseLiveData: MutableLiveData<ServiceAreaResponse> = MutableLiveData()

    /**
     * Fills googleTypLatLngList on every polygon of the three lists by converting each point with
     * LatLngConverter.toGoogleLatLng, changing the polygons in place. The !! makes a point that
     * converts to null throw. Inside fetchPolygons that throw happens in doOnSuccess, so it
     * reaches the subscribe error branch.
     */
    private fun cloneServiceAreasRequest(serviceAreaResponse: ServiceAreaResponse): ServiceAreaResponse {
        for (polygon in serviceAreaResponse.servicePolygons) {
            val cloneLatLng: MutableList<LatLng> = ArrayList()
            for (latLng in polygon.latLngList) {
                cloneLatLng.add(LatLngConverter.toGoogleLatLng(latLng)!!)
            }
            polygon.setGoogleTypLatLng(cloneLatLng)
        }
        for (polygon in serviceAreaResponse.mergedPolygons) {
            val cloneLatLng: MutableList<LatLng> = ArrayList()
            for (latLng in polygon.latLngList) {
                cloneLatLng.add(LatLngConverter.toGoogleLatLng(latLng)!!)
            }
            polygon.setGoogleTypLatLng(cloneLatLng)
        }
        for (polygon in serviceAreaResponse.polygonList) {
            val cloneLatLng: MutableList<LatLng> = ArrayList()
            for (latLng in polygon.latLngList) {
                cloneLatLng.add(LatLngConverter.toGoogleLatLng(latLng)!!)
            }
            polygon.setGoogleTypLatLng(cloneLatLng)
        }
        // The new object holds the same list instances, so the converted points set above are
        // visible through it.
        return ServiceAreaResponse(
            serviceAreaResponse.uuid,
            serviceAreaResponse.servicePolygons,
            serviceAreaResponse.mergedPolygons,
            serviceAreaResponse.polygonList,
            serviceAreaResponse.polygonGlobalSettings,
            serviceAreaResponse.styleInfo
        )
    }

    /**
     * Sends a whitelist request for a pickup or dropoff type. Success goes straight to
     * actionCallback, but every failure is dispatched to the state machine and never reaches the
     * caller.
     */
    fun fetchManualSelectionOptions(
        whoAmI: WhoAmI,
        sessionId: Long,
        clientDetails: ClientInfo,
        pageSize: Int,
        manualSelectionWhitelistType: ManualSelectionWhitelistType,
        actionCallback: ActionCallback<ManualSelectionWhitelistsResponse>
    ) {
        ManualSelectionWhitelistsRequest(
            whoAmI,
            pageSize,
            sessionId,
            clientDetails,
            manualSelectionWhitelistType,
            {
                actionCallback.call(it)
            },
            { error ->
                if (error is AuthError) {
                    StateMachineHolder.getInstance().dispatch(
                        Event.Builder(AuthErrorEvent::class.java)
                            .setPayload(error)
                    )
                    return@ManualSelectionWhitelistsRequest
                }
                // The error event depends on which end was requested: PICKUP maps to the origin
                // error event and DROPOFF to the destination one.
                val event: Class<out Event<Exception?>> = when (manualSelectionWhitelistType) {
                    ManualSelectionWhitelistType.PICKUP -> ManualSelectionOriginErrorEvent::class.java
                    ManualSelectionWhitelistType.DROPOFF -> ManualSelectionDestinationErrorEvent::class.java
                }
                StateMachineHolder.getInstance().dispatch(Event.Builder(event).setPayload(error))
            }
        ).send()
    }

    /**
     * With a cached response and forceRefresh false, this answers synchronously from the cache and
     * sends nothing. For example, a second call after a successful one hands actionCallback the
     * same instance. Otherwise a request is sent, and failures other than auth errors go to
     * listener if one is given.
     */
    fun fetchPolygons(
        whoAmI: WhoAmI,
        sessionId: Long,
        clientDetails: ClientInfo,
        forceRefresh: Boolean = false,
        policy: RetryPolicy?,
        actionCallback: ActionCallback<ServiceAreaResponse>,
        listener: ErrorListener? = null
    ) {

        // Polygons are already fetched, return the instance
        if (serviceAreaResponse != null && !forceRefresh) {
            actionCallback.call(serviceAreaResponse)
            // observers need to be informed in case of polygons already exist
            serviceAreaResponseLiveData.value = serviceAreaResponse
        } else {
            ServiceAreaRequest(
                whoAmI,
                sessionId,
                clientDetails,
                {
                    // Wrapping the result in a Single runs the point conversion on the computation
                    // scheduler and the delivery on the main thread, which setting the LiveData
                    // value requires.
                    Single.just(it)
                        .doOnSuccess { response: ServiceAreaResponse ->
                            updateServiceAreasResponse(
                                response
                            )
                        }
                        .doFinally { isRequestOngoing = false }
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            // Passes the field, which updateServiceAreasResponse has just replaced
                            // with the converted copy, rather than the raw response.
                            actionCallback.call(serviceAreaResponse)
                            responseActionCallback?.call(serviceAreaResponse)
                            serviceAreaResponseLiveData.value = serviceAreaResponse
                        }, { throwable ->
                            if (listener != null) listener.onErrorResponse(
                                APIError(throwable)
                            )
                        })
                },
                {
                    // Cleared here because the success chain's doFinally never runs on this path.
                    isRequestOngoing = false
                    if (it is AuthError) {
                        StateMachineHolder.getInstance().dispatch(
                            Event.Builder(AuthErrorEvent::class.java)
                                .setPayload(it)
                        )
                        return@ServiceAreaRequest
                    }
                    if (listener != null) listener.onErrorResponse(it)
                }
            )
                .also {
                    // Without a policy, the request keeps its default retry behaviour.
                    if (policy != null) it.setRetryPolicy(policy)
                }
                .send()

            isRequestOngoing = true
        }
    }

    /**
     * Null until a response is cached.
     */
    fun getAllServiceAreas(): List<ManualSelectionPolygon>? {
        return serviceAreaResponse?.polygonList
    }

    /**
     * Returns the covering polygon only if it is flagged for manual whitelist selection. Otherwise
     * it returns null, even when the point lies inside a plain service area.
     */
    fun getManualSelectionPolygonByLocation(location: LatLng?): ManualSelectionPolygon? {

        return getPolygonByLocation(location, true)?.run {
            if (isManualWhitelistSelection)
                this
            else null
        }
    }

    /**
     * A null location gives null without scanning any polygons.
     */
    fun getPolygonByLocation(location: LatLng?, getManualSelectionPolygon: Boolean): ManualSelectionPolygon? {
        return location?.let {
            getPolygonByLocation(
                location,
                getManualSelectionPolygon,
                serviceAreaResponse?.polygonList
            )
        }
    }

    /**
     * False when nothing is cached or the settings are absent, because of the == true comparison.
     */
    val useMultipleOriginPolygons: Boolean
        get() = serviceAreaResponse?.polygonGlobalSettings?.isUseMultipleOriginPolygons == true

    /**
     * True only when the converter finds the location in a SHARED_TAXI area of permittedAreas and
     * in no area of the other listed suppliers.
     */
    fun isLocationInStZoneOnly(location: LatLng?) = isLocationInSupplierPolygon(
        location,
        RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA,
        RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE, RideSupplier.AUTONOMOUS_VEHICLE,
    )

    /**
     * An empty permittedAreas short-circuits to false. Otherwise the result is true when the
     * location is matched for insideSupplier and not matched for any of outsideSupplier.
     */
    fun isLocationInSupplierPolygon(
        location: LatLng?,
        insideSupplier: RideSupplier?,
        vararg outsideSupplier: RideSupplier
    ): Boolean {
        return permittedAreas.isNotEmpty() && LatLngConverter.isAnyPolygonContainsLatLng(
            location,
            permittedAreas,
            insideSupplier
        ) &&
                !LatLngConverter.isAnyPolygonContainsLatLng(location, permittedAreas, *outsideSupplier)
    }

    /**
     * LiveData ties the observer to the owner's lifecycle and delivers any value that is already
     * set once the owner is active.
     */
    fun observeServiceAreaLiveData(owner: LifecycleOwner, observer: Observer<ServiceAreaResponse>) {
        serviceAreaResponseLiveData.observe(owner, observer)
    }

    /**
     * Also used by the success chain of fetchPolygons. It runs the point conversion on whatever
     * thread calls it.
     */
    fun updateServiceAreasResponse(serviceAreaResponse: ServiceAreaResponse) {
        this.serviceAreaResponse = cloneServiceAreasRequest(serviceAreaResponse)
    }

    /**
     * Collects, in list order, every polygon whose converted points contain the location, using
     * straight edges because geodesic is false. When getManualSelectionPolygon is true, it prefers
     * the first manual-whitelist polygon and falls back to the first covering one. For example, if
     * plain A and manual B both contain the point, true returns B and false returns A. A null
     * collection gives null.
     */
    fun getPolygonByLocation(
        location: LatLng,
        getManualSelectionPolygon: Boolean,
        allServiceAreas: Collection<ManualSelectionPolygon>?
    ): ManualSelectionPolygon? {
        return allServiceAreas?.let {
            val allCoveredServiceArea = it.fold(arrayListOf<ManualSelectionPolygon>()) { list, servicePolygonResponse ->
                val polygon = servicePolygonResponse.googleTypLatLngList
                // Polygons whose converted points are null or empty are skipped, such as polygons
                // that never went through updateServiceAreasResponse.
                if (polygon != null && polygon.isNotEmpty() && PolyUtil.containsLocation(location, polygon, false)) {
                    list.add(servicePolygonResponse)
                }
                list
            }
            if (getManualSelectionPolygon) {
                allCoveredServiceArea.firstOrNull {
                    it.isManualWhitelistSelection
                } ?: allCoveredServiceArea.firstOrNull()
            } else {
                allCoveredServiceArea.firstOrNull()
            }
        }
    }

    /**
     * Read by isLocationInSupplierPolygon. It starts empty, which makes every supplier check false
     * until it is assigned.
     */
    var permittedAreas: List<ManualSelectionPolygon> = listOf()

    var excludedAreas: List<ManualSelectionPolygon> = listOf()
}

/*
 * Wraps one timetable request in a network-bound resource and hands back that resource's live
 * data. The resource's binder builds the request only when createCall is invoked. The body carries
 * the rider's credentials, the city, the client info and the station data, with origin and
 * destination converted from Google's LatLng type by LatLngConverter.
 */
package via.rider.components.pubtrans

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.PublicTransportTimetableRequest
import via.rider.frontend.request.body.PublicTransportTimetableRequestBody
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource
import via.rider.uimodel.PublicTransportTimetableData
import via.rider.util.LatLngConverter
import java.util.concurrent.TimeUnit

/** Loads a station's timetable from the server, as a live resource (loading, then data or error). */
class PublicTransportTimetableRepository {

    /**
     * Each call builds a new resource and a new request and keeps no state, so a caller fetches
     * again by calling again. A selected time of 1_700_000_000_500 ms is sent as 1_700_000_000 s,
     * because toSeconds truncates. A null time is sent as null.
     */
    fun getTimetable(
        whoAmI: WhoAmI,
        cityId: Long,
        clientInfo: ClientInfo,
        data: PublicTransportTimetableData
    ): LiveData<Resource<PublicTransportTimetableResponse>> =
        object : NetworkBoundResource<PublicTransportTimetableResponse>() {
            // Only the binder is overridden, and its createCall is the one place the request body
            // is built, so any change to what is sent belongs there.
            override fun getNetworkBinder() = object : NetworkResourceBinder<PublicTransportTimetableResponse> {
                // The request is cast to the binder's declared type; its type arguments cannot be
                // checked at run time, hence the suppressed warning.
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<PublicTransportTimetableResponse, APIError> =
                    PublicTransportTimetableRequest(
                        PublicTransportTimetableRequestBody(
                            whoAmI, cityId, clientInfo,
                            data.poiId,
                            LatLngConverter.fromGoogleLatLng(data.origin),
                            LatLngConverter.fromGoogleLatLng(data.destination),
                            // The screens keep milliseconds; the server counts seconds.
                            data.selectedTimestamp?.let { TimeUnit.MILLISECONDS.toSeconds(it) },
                            data.walkingTimeToWlp,
                            data.isReadOnly
                        )
                    ) as BaseRequest<PublicTransportTimetableResponse, APIError>
            }
        }.asLiveData()
}

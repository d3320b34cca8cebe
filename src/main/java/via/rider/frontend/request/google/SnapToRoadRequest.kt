/*
 * Wraps one Google snap-to-road call for a single point. The point is the base request's body and
 * is also formatted into the query string that getCall sends. A request built without listeners,
 * through the @JvmOverloads defaults, can act as a template for createRequest.
 */
package via.rider.frontend.request.google

import com.google.android.gms.maps.model.LatLng
import retrofit2.Call
import via.rider.frontend.GoogleApi
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.response.SnapToRoadResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Snaps one point to the nearest road with Google's roads service. [createRequest] gives the request with its listeners. */
class SnapToRoadRequest @JvmOverloads constructor(
    private val latLng: LatLng,
    private val interpolate: Boolean,
    private val apiKey: String?,
    responseListener: ResponseListener<SnapToRoadResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<SnapToRoadResponse, LatLng>(latLng, responseListener, errorListener) {

    /**
     * Copies the point, the interpolate flag and the key into a fresh request, so only the
     * listeners differ from this one.
     */
    fun createRequest(
        responseListener: ResponseListener<SnapToRoadResponse>?,
        errorListener: ErrorListener?
    ): SnapToRoadRequest = SnapToRoadRequest(latLng, interpolate, apiKey, responseListener, errorListener)

    /**
     * Writes the point as latitude, comma, longitude using Kotlin's Double text, so 32.08 and
     * 34.78 give "32.08,34.78".
     */
    override fun getCall(): Call<SnapToRoadResponse> =
        networkModule.getGoogleApi<GoogleApi>().snapToRoads("${latLng.latitude},${latLng.longitude}", interpolate, apiKey)
}

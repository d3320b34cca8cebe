/*
 * Wraps one Google place-by-id geocode as a rider request. The constructor hands the place id to
 * the base request as its body, with the listeners, and getCall uses the stored id, key and
 * language to build the Retrofit call.
 */
package via.rider.frontend.request.google

import retrofit2.Call
import via.rider.frontend.GoogleApi
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.response.GoogleGeocodeWebResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks Google for the place with [placeId] (its address and point), answered in [language]. */
class GooglePlaceGeocodeRequest(
    private val placeId: String,
    private val apiKey: String?,
    private val language: String?,
    responseListener: ResponseListener<GoogleGeocodeWebResponse>?,
    errorListener: ErrorListener?
) : RiderBaseRequest<GoogleGeocodeWebResponse, String?>(placeId, responseListener, errorListener) {

    /**
     * Asks the Google API interface from networkModule for a geocodePlace call. A null key or
     * language is passed on unchanged.
     */
    override fun getCall(): Call<GoogleGeocodeWebResponse> =
        networkModule.getGoogleApi<GoogleApi>().geocodePlace(placeId, apiKey, language)
}

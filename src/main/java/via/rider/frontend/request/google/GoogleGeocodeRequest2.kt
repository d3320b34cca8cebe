/*
 * Builds a Retrofit call to Google's geocoding endpoint that carries only the address and the key.
 * Unlike the text-search request, it sends no radius, centre or language. The address also goes to
 * the base request with the listeners.
 */
package via.rider.frontend.request.google

import retrofit2.Call
import via.rider.frontend.GoogleApi
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.response.GoogleGeocodeWebResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Geocodes an address with Google's geocoding service. [createRequest] gives the request with its listeners. */
class GoogleGeocodeRequest2 @JvmOverloads constructor(
    private val address: String?,
    private val apiKey: String?,
    responseListener: ResponseListener<GoogleGeocodeWebResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GoogleGeocodeWebResponse, String?>(address, responseListener, errorListener) {

    /**
     * Keeps the address and key and swaps in the given nullable listeners, so the same lookup can
     * be sent again.
     */
    fun createRequest(
        responseListener: ResponseListener<GoogleGeocodeWebResponse>?,
        errorListener: ErrorListener?
    ): GoogleGeocodeRequest2 = GoogleGeocodeRequest2(address, apiKey, responseListener, errorListener)

    /**
     * Each call makes a new Call from networkModule's Google API, passing only the address and the
     * key.
     */
    override fun getCall(): Call<GoogleGeocodeWebResponse> =
        networkModule.getGoogleApi<GoogleApi>().geocode(address, apiKey)
}

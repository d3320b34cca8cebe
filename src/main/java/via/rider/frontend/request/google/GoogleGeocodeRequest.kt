/*
 * Builds a Retrofit call to Google's text search from query values the instance keeps, and hands
 * the address to the base request together with the listeners. The query fields are private and
 * read-only. To run the same search again with other listeners, use createRequest instead of
 * building the values by hand.
 */
package via.rider.frontend.request.google

import retrofit2.Call
import via.rider.frontend.GoogleApi
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.response.GoogleGeocodeWebResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Looks up a typed address with Google's text search, biased to [radius] metres around [center]
 * ("lat,lng"), answered in [language]. [createRequest] gives the request with its listeners.
 */
class GoogleGeocodeRequest @JvmOverloads constructor(
    private val address: String?,
    private val apiKey: String?,
    private val radius: String?,
    private val center: String?,
    private val language: String?,
    responseListener: ResponseListener<GoogleGeocodeWebResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GoogleGeocodeWebResponse, String?>(address, responseListener, errorListener) {

    /**
     * Copies all five query values unchanged into a new instance. Only the two nullable listeners
     * differ from this one.
     */
    fun createRequest(
        responseListener: ResponseListener<GoogleGeocodeWebResponse>?,
        errorListener: ErrorListener?
    ): GoogleGeocodeRequest =
        GoogleGeocodeRequest(address, apiKey, radius, center, language, responseListener, errorListener)

    /**
     * Each call makes a new Call from the Google API that networkModule provides. The five values
     * go through as held, null ones included.
     */
    override fun getCall(): Call<GoogleGeocodeWebResponse> =
        networkModule.getGoogleApi<GoogleApi>().searchText(address, apiKey, radius, center, language)
}

/*
 * Wraps the whitelist fetch: pageSize and whitelistType go with identity, city and client details
 * into a ManualSelectionWhitelistsRequestBody, and getCall sends it through
 * viaApi.getManualSelectionWhitelists. pageSize is a plain Int and whitelistType is non-null, so
 * both must be given. The constructor takes pageSize second, while the body takes it fourth. No
 * range is checked here, so a zero or negative size is sent as given.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.request.body.ManualSelectionWhitelistsRequestBody
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the locations a pickup or drop-off must be chosen from. */
class ManualSelectionWhitelistsRequest(
    whoAmI: WhoAmI?,
    pageSize: Int,
    cityId: Long?,
    clientInfo: ClientInfo?,
    whitelistType: ManualSelectionWhitelistType,
    responseListener: ResponseListener<ManualSelectionWhitelistsResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<ManualSelectionWhitelistsResponse, ManualSelectionWhitelistsRequestBody>(
    ManualSelectionWhitelistsRequestBody(whoAmI, cityId, clientInfo, pageSize, whitelistType), responseListener, errorListener
) {
    override fun getCall(): Call<ManualSelectionWhitelistsResponse> = viaApi.getManualSelectionWhitelists(requestBody)
}

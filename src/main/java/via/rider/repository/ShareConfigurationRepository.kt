package via.rider.repository

import android.content.Context
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.repository.BaseRepository

/** The city's share texts and options as last fetched, kept across restarts. */
class ShareConfigurationRepository(context: Context) : BaseRepository(context, PREFS) {

    companion object {
        private const val PREFS = "via.rider.repository.ShareConfigurationRepository"
        private const val SHARING_RESPONSE = "sharing_response"
    }

    fun save(response: GetShareConfigurationsResponse?) {
        saveObject(SHARING_RESPONSE, response)
    }

    /** Null until a response was saved. */
    fun getSharingResponse(): GetShareConfigurationsResponse? =
        getObject(SHARING_RESPONSE, GetShareConfigurationsResponse::class.java)
}

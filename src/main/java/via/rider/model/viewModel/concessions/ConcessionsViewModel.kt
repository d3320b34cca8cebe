/*
 * Keeps the rider's concession list for display and changes its toggles through the server.
 * fetchConcessions and loadConcessions each attach a repository LiveData to resultLiveData. Each
 * emission goes to a handler; on success it passes the server list to updateConcessionsResponse,
 * which puts a local WAV entry first, stores the result in response and logs an impression.
 * LOADING and ERROR emissions reuse the stored response, so observers keep the last good list
 * while a request runs or after it fails. The WAV toggle takes its own path: updateWavRequired
 * edits the cached account profile, sends it, and on success reloads the account, which refreshes
 * wavInfo.
 */
package via.rider.model.viewModel.concessions

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData

import java.util.ArrayList

import maacom.saptco.R

import via.rider.ViaRiderApplication
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.concessions.ConcessionListImpressionAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsLog
import via.rider.components.ticket.ConcessionsFetcher
import via.rider.components.ticket.SetConcessionRepository
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionSetting
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.request.UpdateProfileRequest
import via.rider.frontend.response.BaseConcessionsResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.util.concessions.ConcessionUtils

class ConcessionsViewModel(application: Application) : AndroidViewModel(application) {

    private val concessionsFetcher = ConcessionsFetcher()
    /**
     * Used by loadConcessions for any setting id, not only the WAV one, which goes through
     * updateWavRequired instead.
     */
    private val wavToggleSetter = SetConcessionRepository()

    /**
     * Read by updateConcessionsResponse to build the WAV entry; while it is null, lists are stored
     * without that entry. It is replaced after each successful account reload that follows a WAV
     * change.
     */
    var wavInfo: WavInfo? = null
    /**
     * One stream for both fetch and toggle results. Every emission carries the stored response as
     * its data, except the fetch LOADING state, which carries null.
     */
    val resultLiveData = MediatorLiveData<Resource<BaseConcessionsResponse>>()
    /**
     * Holds the last list after WAV handling; only updateConcessionsResponse assigns it, and the
     * error paths send it back to observers.
     */
    var response: BaseConcessionsResponse? = null
        private set

    /**
     * Passed as-is into the list impression logs, both the success and the fail ones.
     */
    var source: String? = null

    /**
     * Mutates newResponse in place by replacing its concessionsSettings. For example, server
     * settings [A, B] with isWav true become [WAV(-1, enabled), A, B]. A later call on a list that
     * already starts with -1 only sets that entry's isEnabled. With a null newResponse the WAV
     * step is skipped and response becomes null.
     */
    private fun updateConcessionsResponse(newResponse: BaseConcessionsResponse?) {
        val settings = newResponse?.concessionsSettings
        val currentWavInfo = wavInfo
        if (currentWavInfo != null && settings != null) {
            var wavSetting: ConcessionSetting
            // An empty list from the server gets the WAV entry alone. An id of "-1" in front means the WAV entry
            // was already prepended by an earlier call, so it is refreshed in place instead of
            // being added twice.
            if (settings.firstOrNull()?.id != "-1") {
                val settingsWithWav = ArrayList<ConcessionSetting>()
                wavSetting = ConcessionSetting(
                    "-1", // -1 marks the locally added WAV entry
                    currentWavInfo.wavTitle,
                    "",
                    currentWavInfo.isWav,
                    true,
                    "",
                    "",
                    null,
                    listOf()
                ).apply {
                    setEnabledIcon( R.drawable.ic_wav_toggle_enabled_account)
                    setDisabledIcon( R.drawable.ic_wav_toggle_disabled_account)
                }
                settingsWithWav.add(wavSetting)
                settingsWithWav.addAll(settings)
                // newResponse is known to be non-null here because settings was read from it.
                newResponse.concessionsSettings = settingsWithWav
            } else {
                // The existing entry object is updated, so any other holder of this list sees the
                // new state too.
                wavSetting = settings[0]
                wavSetting.isEnabled = currentWavInfo.isWav
                newResponse.concessionsSettings = settings
            }
        }
        // Logged on every successful update, including after a toggle change, so one change yields
        // both a toggle result log and a list impression log.
        val eventTracker = EventTracker.getInstance(getApplication())
        eventTracker.trackAnalyticsLog(
            ConcessionListImpressionAnalyticsLog(
                source, "success",
                ConcessionUtils.getConcessionNames(newResponse?.concessionsSettings),
                ConcessionUtils.getConcessionToggleStates(newResponse?.concessionsSettings)
            )
        )

        response = newResponse
    }

    /**
     * Going by the code, this changes one concession rather than loading the list. It sends
     * settingId with isEnabled and keys, and routes each emission to handleSetConcessionResult;
     * fields are used only for analytics.
     */
    fun loadConcessions(
        whoAmI: WhoAmI?,
        nonce: Long?,
        clientInfo: ClientInfo?,
        appVersionCode: Long?,
        settingId: Int,
        isEnabled: Boolean,
        keys: ArrayList<Map<String, String>>?,
        fields: List<ConcessionDynamicField>
    ) {
        resultLiveData.addSource(
            wavToggleSetter.setConcession(
                whoAmI,
                nonce,
                clientInfo,
                appVersionCode,
                settingId,
                isEnabled,
                keys
            )
        ) { r ->
            handleSetConcessionResult(this, settingId, isEnabled, fields, r)
        }
    }

    /**
     * owner is this at the only call site.
     */
    private fun handleSetConcessionResult(
        owner: ConcessionsViewModel,
        settingId: Int,
        isEnabled: Boolean,
        fields: List<ConcessionDynamicField>,
        r: Resource<SetConcessionResponse>
    ) {
        when (r.status) {
            Status.SUCCESS -> {
                val setConcessionResponse = r.data ?: return
                // Computed before updateConcessionsResponse prepends the WAV entry, so the index
                // refers to the server's list. The id is parsed as an Int, and a non-numeric id
                // throws NumberFormatException. index is null only when the list is null, and then
                // the get chain below stops at null.
                val index = setConcessionResponse.concessionsSettings?.indexOfFirst { concession ->
                    concession.id.toInt() == settingId
                }
                EventTracker.getInstance(getApplication()).trackAnalyticsLog(
                    ConcessionToggleChangeResultAnalyticsLog(
                        r.data?.concessionsSettings?.get(index ?: -1)?.name,
                        ConcessionUtils.toToggleState(r.data?.concessionsSettings?.get(
                            ConcessionUtils.indexOfConcession(r.data?.concessionsSettings, settingId))?.isEnabled),
                        "success",
                        ConcessionUtils.getDynamicFieldNames(fields),
                        ConcessionUtils.getDynamicFieldValues(fields)
                    )
                )
                // Replaces the stored list with the server's list after the change, so the shown
                // states come from the server rather than from the requested isEnabled.
                owner.updateConcessionsResponse(r.data)
                owner.resultLiveData.setValue(Resource.success(owner.response))
            }
            Status.LOADING -> {
                // Keeps the current list while the change runs, unlike the fetch path, which sends
                // null.
                owner.resultLiveData.setValue(Resource.loading(owner.response))
            }
            Status.ERROR -> {
                // An ERROR without an error object is dropped and emits nothing.
                val error = r.error ?: return
                // The name comes from the stored list, which includes the WAV entry. The state is
                // the requested one, since the server returned no list.
                EventTracker.getInstance(getApplication()).trackAnalyticsLog(
                    ConcessionToggleChangeResultAnalyticsLog(
                        owner.response?.concessionsSettings
                            ?.get(ConcessionUtils.indexOfConcession(owner.response?.concessionsSettings, settingId))
                            ?.name,
                        ConcessionUtils.toToggleState(isEnabled),
                        "fail",
                        ConcessionUtils.getDynamicFieldNames(fields),
                        ConcessionUtils.getDynamicFieldValues(fields)
                    )
                )
                // Observers get the unchanged list, in which the setting still has its state from
                // before the request.
                owner.resultLiveData.setValue(Resource.error(error, owner.response))
            }
        }
    }

    /**
     * WAV changes go through the rider profile rather than the concessions endpoint. The success
     * path chains a GetAccountRequest, and only that request's response updates wavInfo.
     */
    fun updateWavRequired(
        whoAmI: WhoAmI?,
        nonce: Long?,
        clientInfo: ClientInfo?,
        isWav: Boolean?,
        updateProfileResponseListener: ResponseListener<UpdateProfileResponse>,
        getAccountResponseListener: ResponseListener<GetAccountResponse>,
        getAccountErrorListener: ErrorListener
    ) {
        // The attempt is logged before the request, with the requested state, whatever the
        // outcome.
        EventTracker.getInstance(getApplication()).trackAnalyticsLog(
            ConcessionToggleChangeAnalyticsLog(
                wavInfo?.wavTitle,
                ConcessionUtils.toToggleState(isWav),
                "concessions_list",
                null,
                null
            )
        )
        // This mutates the cached account profile before the request is sent, so the cache shows
        // the new value while it runs. The previous value is put back if the update fails.
        val previousWavRequired =
            ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse()!!.riderAccount!!.riderProfile!!.wavRequired
        // The !! chain throws NullPointerException if no account, rider account or profile is
        // cached; the restore in the error callback uses safe calls instead.
        ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse()!!.riderAccount!!.riderProfile!!.wavRequired =
            isWav
        UpdateProfileRequest(
            whoAmI,
            nonce,
            ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse()!!.riderAccount!!.riderProfile!!,
            clientInfo,
            { response ->
                onUpdateProfileSuccess(
                    updateProfileResponseListener,
                    whoAmI,
                    nonce,
                    clientInfo,
                    this,
                    getAccountResponseListener,
                    getAccountErrorListener,
                    response
                )
            }
        ) { e ->
            ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse()?.riderAccount?.riderProfile?.wavRequired =
                previousWavRequired
            onUpdateProfileError(this, e)
            // As for a refused concession: the list shows again with the saved WAV value, and the error.
            resultLiveData.setValue(Resource.error(e, response))
        }.send()
    }

    /**
     * The caller's listener runs before the account reload is sent. The reload's response goes
     * through wrapAccountListener, and its errors go straight to getAccountErrorListener.
     */
    private fun onUpdateProfileSuccess(
        updateProfileResponseListener: ResponseListener<UpdateProfileResponse>,
        whoAmI: WhoAmI?,
        nonce: Long?,
        clientInfo: ClientInfo?,
        viewModel: ConcessionsViewModel,
        getAccountResponseListener: ResponseListener<GetAccountResponse>,
        getAccountErrorListener: ErrorListener,
        response: UpdateProfileResponse
    ) {
        updateProfileResponseListener.onResponse(response)
        GetAccountRequest(whoAmI,
            nonce,
            clientInfo,
            false,
            viewModel.wrapAccountListener(getAccountResponseListener),
            getAccountErrorListener
        ).send()
    }

    /**
     * wavInfo still holds the value from before the toggle, since only a successful account reload
     * replaces it; a null wavInfo is logged as off.
     */
    private fun onUpdateProfileError(viewModel: ConcessionsViewModel, e: APIError) {
        EventTracker.getInstance(viewModel.getApplication()).trackAnalyticsLog(
            ConcessionToggleChangeResultAnalyticsLog(
                viewModel.wavInfo?.wavTitle,
                ConcessionUtils.toToggleState(viewModel.wavInfo?.isWav ?: false),
                "fail",
                null,
                null
            )
        )
    }

    /**
     * Each emission goes to handleConcessionsResult, which fills the same resultLiveData that
     * toggle results use.
     */
    fun fetchConcessions(
        whoAmI: WhoAmI?,
        nonce: Long?,
        clientInfo: ClientInfo?,
        appVersionCode: Long?
    ) {
        resultLiveData.addSource(
            concessionsFetcher.fetchConcessions(
                whoAmI,
                nonce,
                clientInfo,
                appVersionCode
            )
        ) { r ->
            handleConcessionsResult(
                this,
                r
            )
        }
    }

    private fun handleConcessionsResult(
        owner: ConcessionsViewModel,
        r: Resource<GetConcessionsResponse>
    ) {
        when (r.status) {
            Status.SUCCESS -> {
                // A SUCCESS with no data is ignored and emits nothing.
                val getConcessionsResponse = r.data ?: return
                owner.updateConcessionsResponse(getConcessionsResponse)
                owner.resultLiveData.setValue(Resource.success(owner.response))
            }
            Status.LOADING -> {
                // Unlike the toggle path, loading carries null instead of the stored list.
                owner.resultLiveData.setValue(Resource.loading(null))
            }
            Status.ERROR -> {
                val error = r.error ?: return
                // The error is emitted before the fail impression is logged. The impression uses
                // the last stored list, which is null if no earlier update has stored one.
                owner.resultLiveData.setValue(Resource.error(error, owner.response))
                EventTracker.getInstance(getApplication()).trackAnalyticsLog(
                    ConcessionListImpressionAnalyticsLog(
                        owner.source, "fail",
                        ConcessionUtils.getConcessionNames(owner.response?.concessionsSettings),
                        ConcessionUtils.getConcessionToggleStates(owner.response?.concessionsSettings)
                    )
                )
            }
        }
    }

    /**
     * Only sets the field; response keeps its current WAV entry until the next call to
     * updateConcessionsResponse.
     */
    fun updateWavInfo(wavInfo: WavInfo?) {
        this.wavInfo = wavInfo
    }

    /**
     * Returns a listener that calls the caller's listener first, then refreshes wavInfo and logs
     * success.
     */
    private fun wrapAccountListener(listener: ResponseListener<GetAccountResponse>):
            ResponseListener<GetAccountResponse> {
        return ResponseListener { r ->
            onAccountResponse(
                listener,
                this,
                r
            )
        }
    }

    private fun onAccountResponse(
        listener: ResponseListener<GetAccountResponse>,
        viewModel: ConcessionsViewModel,
        response: GetAccountResponse
    ) {
        listener.onResponse(response)
        // Runs after the caller's listener and before the log, so the log reports the WAV state
        // from the reloaded account.
        viewModel.updateWavInfo(response.wavInfo)
        EventTracker.getInstance(viewModel.getApplication())
            .trackAnalyticsLog(
                ConcessionToggleChangeResultAnalyticsLog(
                    viewModel.wavInfo?.wavTitle,
                    ConcessionUtils.toToggleState(viewModel.wavInfo?.isWav ?: false),
                    "success",
                    null,
                    null
                )
            )
    }
}

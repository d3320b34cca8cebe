/*
 * Converts the chosen status names into statuses and applies them locally through
 * ConsentFetchUseCase. When the rider has credentials, it then sends them to the server and copies
 * the consent the server answers into the cached account response. The local step runs first, so
 * it takes effect even when no request is sent.
 */
package via.rider.features.consent_manager.usecase

import android.content.Context

import via.rider.analytics.AnalyticsManager
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.frontend.request.UpdateRiderConsentRequest
import via.rider.repository.repository.RepositoriesContainer
import via.rider.util.ClientInfoProvider
import via.sdk.consentmanager.ConsentManager

/**
 * Applies and keeps the consent the rider just chose (consent key to status name): the analytics consent manager
 * allows from now on only the kinds of events granted (without a manager given, the app's analytics one is used);
 * the server keeps the choice with the account, and the cached account takes the consent the server answers.
 */
class ConsentSaveUseCase(private val consentManager: ConsentManager?) {

    fun save(context: Context, consent: Map<String, String>?) {
        val manager = consentManager ?: AnalyticsManager.getInstance(context).consentManager
        // Names match without regard to case, so granted becomes GRANTED; a name that matches no
        // status becomes UNKNOWN.
        val statuses = consent?.mapValues { (_, value) ->
            RiderConsentStatus.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: RiderConsentStatus.UNKNOWN
        }
        ConsentFetchUseCase(manager).execute(statuses)
        val repositories = RepositoriesContainer.getInstance()
        val whoAmI = repositories.credentialsRepository.credentials.orElse(null)
        if (statuses == null || whoAmI == null) return
        UpdateRiderConsentRequest(whoAmI, repositories.cityRepository.city.cityId, ClientInfoProvider(context).clientDetails, statuses, { response ->
            repositories.responseManager.accountResponse?.let {
                it.riderConsent = response.riderConsent
                repositories.responseManager.saveAccountResponse(it)
            }
        }).send()
    }
}

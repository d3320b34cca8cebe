package via.rider.features.consent_manager.usecase

import android.content.Context

import via.rider.analytics.AnalyticsManager
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.sdk.consentmanager.ConsentManager

/**
 * Applies the consent the rider just chose (consent key to status name): the analytics consent manager allows from
 * now on only the kinds of events granted. Without a manager given, the app's analytics one is used.
 */
class ConsentSaveUseCase(private val consentManager: ConsentManager?) {

    fun save(context: Context, consent: Map<String, String>?) {
        val manager = consentManager ?: AnalyticsManager.getInstance(context).consentManager
        val statuses = consent?.mapValues { (_, value) ->
            RiderConsentStatus.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: RiderConsentStatus.UNKNOWN
        }
        ConsentFetchUseCase(manager).execute(statuses)
    }
}

/*
 * Handles the intro screen's buttons, and each handler records a click event. Allow and deny build
 * a map from every configured consent key to a single status and pass it to resultCallback. Adjust
 * hands control to adjustSettingCallback, and back only records the click. The callbacks and
 * source are lateinit, so each must be set before a handler that uses it runs.
 */
package via.rider.features.consent_manager.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import via.rider.ViaRiderApplication
import via.rider.analytics.EventTracker
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenClickActionType
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenEvent
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenEventType
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenSource
import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.infra.ViaInfra
import via.rider.repository.RiderConfigurationRepository

class ConsentManagerIntroViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var resultCallback : (HashMap<String, String>) -> Unit
    lateinit var adjustSettingCallback : (() -> Unit)
    lateinit var source : ConsentManagerIntroScreenSource
    private val analytics = EventTracker.getInstance(application)

    private val links = ViaRiderApplication.getInstance().responseManager2.riderConfiguration?.links

    fun getDataTrackingPolicyUrl() = links?.dataTrackingPolicyLink

    fun onAdjustClicked() {
        trackClick(ConsentManagerIntroScreenClickActionType.adjust)
        adjustSettingCallback()
    }

    fun onBackClicked() {
        trackClick(ConsentManagerIntroScreenClickActionType.back)
    }

    /**
     * The allow click is tracked inside allowAll, before the result callback runs.
     */
    fun onAllowClicked() {
        resultCallback(allowAll())
    }

    fun onDenyClicked() {
        resultCallback(denyAll())
    }

    fun trackImpression() {
        analytics.trackAnalyticsLog(
            ConsentManagerIntroScreenEvent(
                source,
                ConsentManagerIntroScreenEventType.impression
            )
        )
    }

    private fun allowAll(): HashMap<String, String> {
        trackClick(ConsentManagerIntroScreenClickActionType.allow)
        // The status goes into the map as the enum's name string.
        return buildConsentMap(RiderConsentStatus.GRANTED.name)
    }

    private fun denyAll(): HashMap<String, String> {
        trackClick(ConsentManagerIntroScreenClickActionType.deny)
        return buildConsentMap(RiderConsentStatus.REJECTED.name)
    }

    private fun trackClick(type: ConsentManagerIntroScreenClickActionType) =
        analytics.trackAnalyticsLog(
            ConsentManagerIntroScreenEvent(
                source,
                ConsentManagerIntroScreenEventType.click,
                type
            )
        )

    /**
     * Keys are read from the repository at call time, and types without a key are skipped. Example
     * for deny with configured keys A, B and ESSENTIAL_TRACKING: A and B map to REJECTED, and
     * ESSENTIAL_TRACKING ends as GRANTED because the final put overwrites it. An empty
     * configuration yields a map with only that one entry.
     */
    private fun buildConsentMap(status: String): HashMap<String, String> =
            HashMap<String, String>().apply {
                val consentItems = RiderConfigurationRepository.getInstance(ViaInfra.getContext())
                    .riderConfigurationConsentType?.riderConfigurationConsentType
                consentItems?.forEach { consentObject ->
                    consentObject.key?.let {
                        put(it.stringKey, status)
                    }
                }

                // We need to pass the GRANTED value for the ESSENTIAL_TRACKING type however.
                put(RiderConsentKey.ESSENTIAL_TRACKING.stringKey, RiderConsentStatus.GRANTED.name)
            }
}

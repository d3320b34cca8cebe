/*
 * Feeds the consent edit screen with its items and analytics. The consent types come from the
 * rider configuration repository. Each type becomes a DataTrackingItem whose switch state follows
 * the rider's stored consent, and falls back to a default chosen by key when nothing is stored.
 * Every tracking call reads source, so source must be assigned first or the lateinit access
 * throws.
 */
package via.rider.features.consent_manager.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import via.rider.ViaRiderApplication
import via.rider.analytics.EventTracker
import via.rider.components.data_tracking.DataTrackingView
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenClickAction
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenEvent
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenEventType
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenSource
import via.rider.features.consent_manager.model.RiderConfigurationConsentObject
import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.repository.RiderConfigurationRepository

internal class ConsentManagerEditViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var source : ConsentManagerEditScreenSource

    private val repository: RiderConfigurationRepository = RiderConfigurationRepository.getInstance(application)
    /**
     * The links are read once, when the view model is created, so later configuration changes are
     * not seen here.
     */
    private val links = ViaRiderApplication.getInstance().responseManager2.riderConfiguration?.links
    private val analytics = EventTracker.getInstance(application)

    fun getConsentItems(): List<DataTrackingView.DataTrackingItem> {
        // This returns an empty list when the repository holds no consent configuration.
        val items = repository.riderConfigurationConsentType?.riderConfigurationConsentType ?: return listOf()

        // A missing key, name or description becomes an empty string, and a missing editable flag
        // becomes false.
        return items.map {
            DataTrackingView.DataTrackingItem(
                    it.key?.stringKey ?: "",
                    it.name ?: "",
                    it.description ?: "",
                    it.editable ?: false,
                    isConsentGranted(it)
            )
        }
    }

    fun getDataTrackingPolicyUrl() = links?.dataTrackingPolicyLink

    fun trackBackClick() {
        analytics.trackAnalyticsLog(
            ConsentManagerEditScreenEvent(
                source,
                ConsentManagerEditScreenEventType.click,
                ConsentManagerEditScreenClickAction.back
            )
        )
    }

    /**
     * The turned-off keys and the change count are passed into the event unchanged.
     */
    fun trackSaveClick(turnedOff: List<String>, changesNumber: Int) {
        analytics.trackAnalyticsLog(
            ConsentManagerEditScreenEvent(
                source,
                ConsentManagerEditScreenEventType.click,
                ConsentManagerEditScreenClickAction.save,
                turnedOff,
                changesNumber
            )
        )
    }

    fun trackImpression() {
        analytics.trackAnalyticsLog(
            ConsentManagerEditScreenEvent(
                source,
                ConsentManagerEditScreenEventType.impression
            )
        )
    }

    /**
     * Trace: a stored GRANTED gives true and a stored REJECTED gives false. With nothing stored,
     * the status is UNKNOWN, so ESSENTIAL_TRACKING gives true and every other key gives false. Any
     * stored status other than REJECTED counts as granted.
     */
    private fun isConsentGranted(consentObject: RiderConfigurationConsentObject): Boolean {
        // The user's stored consent decides; when it is unknown, the default status of the key decides
        val status = ViaRiderApplication.getInstance().responseManager2?.accountResponse?.riderConsent?.get(consentObject.key?.stringKey ?: "")
            ?: RiderConsentStatus.UNKNOWN
        return when (status) {
            RiderConsentStatus.UNKNOWN -> consentStatusFor(consentObject) != RiderConsentStatus.REJECTED
            else -> status != RiderConsentStatus.REJECTED
        }
    }

    private fun consentStatusFor(consentObject: RiderConfigurationConsentObject) =
        when (consentObject.key) {
            RiderConsentKey.ESSENTIAL_TRACKING -> RiderConsentStatus.GRANTED
            else -> RiderConsentStatus.REJECTED
        }

    /**
     * This queries the repository through the given context rather than the field. It is false
     * when the configuration or its list is missing or empty.
     */
    fun hasConsentTypes(context: Context): Boolean =
        RiderConfigurationRepository.getInstance(context).riderConfigurationConsentType?.riderConfigurationConsentType?.isNotEmpty() ?: false
}

package via.rider.analytics

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.analytics.usecase.AppsFlyerUseCase
import via.rider.analytics.usecase.ConsentEventVerifier
import via.rider.analytics.usecase.ConsentManagerInitializer
import via.rider.analytics.usecase.MParticleStarter
import via.rider.repository.repository.RepositoriesContainer
import via.rider.features.consent_manager.usecase.ConsentProvider
import via.sdk.consentmanager.ConsentManager
import via.sdk.consentmanager.ConsentType

/**
 * Starts the analytics SDKs and builds the consent manager and the app-wide event tracker.
 */
class AnalyticsManager(
        context: Context,
        initMParticle: MParticleStarter,
        initAppsFlyerUseCase: AppsFlyerUseCase,
        initConsentManager: ConsentManagerInitializer
) {

    val consentManager: ConsentManager
    private var analyticsUseCase: ConsentEventVerifier

    val eventTracker: EventTracker

    /**
     * Order matters: the consent manager must exist before the verifier, and the verifier before
     * the tracker that calls it.
     */
    init {
        initMParticle.start(context)
        initAppsFlyerUseCase.initialize(context)
        // Without the repository, consent checks stay off and every event is sent. Consent is verified per event only
        // when consent types are configured, read at each event so that a configuration fetched after the start counts.
        val verifyConsent = {
            val config = RepositoriesContainer.getInstance().getRiderConfigurationRepository()?.riderConfigurationConsentType
            config != null && config.riderConfigurationConsentType?.isEmpty() == false
        }
        
        consentManager = initConsentManager.createConsentManager(context)
        analyticsUseCase = ConsentEventVerifier(consentManager)
        eventTracker = EventTracker({
            analyticsUseCase.verifyEvent(it)
        }, verifyConsent)
    }

    /**
     * What follows the rider's consent: the consent manager that filters events, and the stored
     * analytics tracking flag that AppsFlyer and Branch observe.
     */
    val providers: List<ConsentProvider>
        get() = listOf(
            ConsentProvider { consentManager.setAllowedConsentTypes(it) },
            ConsentProvider {
                RepositoriesContainer.getInstance().getRiderConsentStatusRepository()
                    .setAnalyticsTrackingEnabled(it.contains(ConsentType.ANALYTICS))
            }
        )

    /**
     * The application holds the single instance; the context must belong to ViaRiderApplication or
     * the cast throws.
     */
    companion object {
        @JvmStatic
        fun getInstance(context: Context): AnalyticsManager =
            (context.applicationContext as ViaRiderApplication).analyticsTracker

    }
}

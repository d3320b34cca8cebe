/*
 * Starts the AppsFlyer SDK and then applies the rider's stored analytics consent to it.
 */
package via.rider.analytics.usecase

import android.content.Context
import com.appsflyer.AppsFlyerLib
import maacom.saptco.R
import via.rider.managers.KioskModeManager
import via.rider.repository.RiderConsentStatusRepository

/**
 * Sets up AppsFlyer at app start. It only tracks once the rider has consented to analytics
 * tracking (and never in kiosk mode); later consent changes reach [AppsFlyerTracker].
 */
class AppsFlyerUseCase(private val consentStatusRepository: RiderConsentStatusRepository) {

	fun initialize(context: Context) {
		// Returns before any SDK setup or tracking state when KioskModeManager reports AppsFlyer
		// disabled.
		if (!KioskModeManager.isAppsFlyerEnabled()) return
		// The dev key comes from string resources and no conversion listener is passed. The
		// application context is used so that no activity is held.
		AppsFlyerLib.getInstance().init(context.getString(R.string.appsflyer_dev_key), null, context.applicationContext)
		AppsFlyerTracker().setTrackingEnabled(context, consentStatusRepository.isAnalyticsTrackingEnabled)
	}
}

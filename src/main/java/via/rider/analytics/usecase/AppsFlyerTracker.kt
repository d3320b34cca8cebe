/*
 * Starts or stops AppsFlyer tracking for the given context.
 */
package via.rider.analytics.usecase

import android.content.Context
import com.appsflyer.AppsFlyerLib
import maacom.saptco.R
import via.rider.managers.KioskModeManager

class AppsFlyerTracker {

	fun setTrackingEnabled(context: Context, shouldEnable: Boolean) {
		val instance = AppsFlyerLib.getInstance()
		// Starts only when kiosk mode allows tracking and shouldEnable is true; any other case
		// stops AppsFlyer.
		if (KioskModeManager.isTrackingAllowed().and(shouldEnable)) {
			instance.start(context, context.resources.getString(R.string.appsflyer_dev_key))
		} else {
			instance.stop(true, context)
		}
	}
}

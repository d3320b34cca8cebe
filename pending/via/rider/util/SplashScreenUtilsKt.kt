package via.rider.util

import android.os.Build
import androidx.core.splashscreen.SplashScreen
import via.rider.activities.BaseViaRiderActivity

/**
 * Has no effect below Android 12, where no splash screen is installed here.
 */
fun applySplashScreen(activity: BaseViaRiderActivity) {
    // The splash screen API is only installed on Android 12 and later
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val splashScreen = SplashScreen.installSplashScreen(activity)
        // The condition returns false, so the splash is dismissed as soon as the first frame is
        // ready.
        splashScreen.setKeepOnScreenCondition { shouldKeepOnScreen() }
    }
}

private fun shouldKeepOnScreen(): Boolean {
    return false
}

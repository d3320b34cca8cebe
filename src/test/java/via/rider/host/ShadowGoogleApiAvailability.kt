/*
 * Shadows GoogleApiAvailability so that every availability check reports ConnectionResult.SUCCESS,
 * whatever context is passed.
 */
package via.rider.host

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host set-up, not app code: the Robolectric device is one that has Play services (robolectric.properties names
 * this shadow for every test and the start command). The maps and places stand-ins stand in for what they serve.
 */
@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    /**
     * The overload with a minimum version also succeeds for any minApkVersion, so no version check
     * can fail.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

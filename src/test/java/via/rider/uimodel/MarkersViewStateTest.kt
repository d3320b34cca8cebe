/*
 * Covers two conversions between the app's LatLng and map positions. MarkersViewState takes a
 * marker position as the app's LatLng and returns it as a map LatLng with latitude and longitude
 * fields, which LatLngConverter.fromGoogleLatLng turns back. Setting null leaves the stored
 * position in place. LatLngConverter.getLastKnownLocation returns the city's LatLng until the
 * fine-location permission is granted and a GPS fix is set on Robolectric's LocationManager
 * shadow; then the fix wins.
 */
package via.rider.uimodel

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.frontend.entity.location.City
import via.rider.frontend.entity.location.LatLng
import via.rider.model.MarkerType
import via.rider.util.LatLngConverter
import via.rider.util.LocationProvider

@RunWith(RobolectricTestRunner::class)
class MarkersViewStateTest {

    @Test
    fun positionIsStoredAsMapLatLngAndNullKeepsThePreviousOne() {
        val state = MarkersViewState()
        // Nothing stored yet for this marker type gives null.
        assertNull(state.getMarkerPosition(MarkerType.ORIGIN_MARKER))

        state.setMarkerPosition(MarkerType.ORIGIN_MARKER, LatLng(32.08, 34.78))
        state.setMarkerPosition(MarkerType.ORIGIN_MARKER, null)

        val position = state.getMarkerPosition(MarkerType.ORIGIN_MARKER)!!
        // The 1e-9 delta allows for floating-point error; the values pass through the conversion
        // otherwise unchanged.
        assertEquals(32.08, position.latitude, 1e-9)
        assertEquals(34.78, position.longitude, 1e-9)
        assertEquals(LatLng(32.08, 34.78), LatLngConverter.fromGoogleLatLng(position))
    }

    @Test
    fun lastKnownLocationComesFromLocationManagerElseCityCentre() {
        val app = RuntimeEnvironment.getApplication()
        // LocationProvider must be initialised with the app before getInstance is used below.
        LocationProvider.init(app)
        val city = City(7L, LatLng(40.7, -74.0))
        // With no permission and no fix yet, the city's own LatLng comes back.
        assertEquals(LatLng(40.7, -74.0), LatLngConverter.getLastKnownLocation(LocationProvider.getInstance(), city))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12; time = 1000L }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)

        // The GPS fix of 51.5, -0.12 now replaces the city's 40.7, -74.0.
        assertEquals(LatLng(51.5, -0.12), LatLngConverter.getLastKnownLocation(LocationProvider.getInstance(), city))
    }
}

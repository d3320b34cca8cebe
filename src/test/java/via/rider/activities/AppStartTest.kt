/*
 * Checks how the app starts from its launcher under Robolectric. When signed out, HomeActivity
 * offers sign-up and log-in, and a tap records the sign-up start. When signed in, it forwards to
 * the map class resolved at runtime and finishes itself. The signed-in test saves credentials for
 * a rider registered on a freshly started backend and sets a GPS fix. It then polls the map until
 * the city, the account and the rider's address have all arrived before asserting on them.
 */
package via.rider.activities

import via.rider.account.tap
import via.rider.account.isDrawn
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.managers.ActivityClassResolver
import via.rider.frontend.startNetwork
import via.rider.repository.CredentialsRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.states.idle.IdleState
import via.rider.menu.awaitStarted
import via.rider.util.LocationProvider
import via.stub.backend.RiderBackendStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherSignedOutShowsSignUpAndLogIn() {
        // started as its users start it: the manifest's launcher, through the app's own Application
        val app = RuntimeEnvironment.getApplication()
        // Confirms that Robolectric built the application class named in the manifest, so the
        // app's own start-up code ran before the launcher opened.
        assertTrue(app is ViaRiderApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()

        assertEquals("Sign up", home.findViewById<TextView>(R.id.btnHomeSignUp).text.toString())
        assertEquals("Log in", home.findViewById<TextView>(R.id.btnHomeLogIn).text.toString())
        home.findViewById<TextView>(R.id.btnHomeSignUp).tap()
        // The tap only records the start, and the recorded component must be the class named by
        // HomeActivity.SIGN_UP_ACTIVITY.
        assertEquals(HomeActivity.SIGN_UP_ACTIVITY, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInStartFetchesCityAndAccountAndShowsTheRidersAddress() {
        val backend = RiderBackendStandIn()
        startNetwork(backend.start(0))
        var controller: ActivityController<MapActivity>? = null
        try {
            val app = RuntimeEnvironment.getApplication()
            val rider = backend.registerRider("secret")
            // Saving credentials before the launcher opens is what makes this a signed-in start.
            CredentialsRepository(app).saveCredentials(rider.id, rider.authToken)
            // the device stands at the stand-in's "Azrieli" place, inside city 1
            LocationProvider.init(app)
            val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 32.0744; longitude = 34.7920; accuracy = 5f; time = System.currentTimeMillis()
            })

            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
            // A signed-in HomeActivity starts the map and finishes on its own, with no tap needed.
            val started = home.awaitStarted()
            assertEquals(ActivityClassResolver.getInstance(app).resolvedClassName, started.component!!.className)
            assertTrue(home.isFinishing)

            controller = Robolectric.buildActivity(MapActivity::class.java, started).setup()
            val map = controller.get()
            val repositories = RepositoriesContainer.getInstance()
            // Polls for at most 30 s. Each round sleeps in real time so network threads can
            // answer, then advances the main looper by 50 ms so their callbacks run. The loop ends
            // once the address shows, no out-of-zone text shows and the account response has
            // arrived. Running out of time is not an error here; the assertions below report what
            // was missing.
            val deadline = System.currentTimeMillis() + 30_000
            val outOfZone = app.getString(R.string.your_current_location_is_ooz)
            while (System.currentTimeMillis() < deadline && !(shows(map.window.decorView, "Azrieli, Tel Aviv") &&
                    !shows(map.window.decorView, outOfZone) && repositories.responseManager.accountResponse != null)) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            assertTrue(map.findViewById<View>(R.id.drawerLayout).isDrawn())
            assertTrue(map.findViewById<View>(R.id.toolbarViewNew).isDrawn())
            assertEquals(1L, repositories.cityRepository.city.cityId.toLong())
            assertNotNull(repositories.responseManager.accountResponse?.riderAccount)
            // With the city and account loaded and no ride under way, the state machine sits in
            // IdleState.
            assertTrue(StateMachineHolder.getStateMachine().state is IdleState<*>)
            assertTrue("the rider's address is shown", shows(map.window.decorView, "Azrieli, Tel Aviv"))
            assertFalse(shows(map.window.decorView, outOfZone))
        } finally {
            // controller stays null if a step fails before the map is built, hence the safe calls;
            // the backend is stopped either way.
            controller?.pause()?.stop()?.destroy()
            backend.stop()
        }
    }

    /**
     * True only for an exact text match in a drawn TextView, searched depth-first; a group that is
     * not drawn hides everything below it, so hidden copies of the text do not count.
     */
    private fun shows(view: View, text: String): Boolean = view.isDrawn() &&
        ((view is TextView && view.text.toString() == text) ||
            (view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) }))
}

package via.rider.ride

import via.rider.account.tap
import via.rider.account.isDrawn
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import maacom.saptco.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.activities.multileg.MultilegRouteActivity
import via.rider.frontend.startNetwork
import via.rider.repository.CredentialsRepository
import via.stub.backend.RiderBackendStandIn
import java.time.Duration

/** A multi-provider route from the stand-in: its book button accepts the proposals. */
@RunWith(RobolectricTestRunner::class)
class MultilegRouteTest {

    @Test
    fun multiProviderRoute_isBookedWithItsCallToAction() {
        val backend = RiderBackendStandIn()
        startNetwork(backend.start(0))
        try {
            val app = RuntimeEnvironment.getApplication()
            val me = backend.registerRider("pw")
            CredentialsRepository(app).saveCredentials(me.id, me.authToken)
            val routeId = backend.addRoute(
                RiderBackendStandIn.Stop("Azrieli", 32.0744, 34.7920), RiderBackendStandIn.Stop("Carmel Market", 32.0684, 34.7691))
            val intent = MultilegRouteActivity.createLaunchIntent(app, routeId, null, "multi_providers", 1L, 0.0, 0L, 0, "req-1", "test")
            val screen = Robolectric.buildActivity(MultilegRouteActivity::class.java, intent).setup().get()
            val book = screen.findViewById<TextView>(R.id.btnAction)
            val deadline = System.currentTimeMillis() + 10_000
            while (!book.isDrawn() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            assertTrue(book.isDrawn())
            assertEquals("Book 1 leg(s)", book.text.toString())
            book.tap()
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("ACCEPT_PROPOSALS", false))
        } finally {
            backend.stop()
        }
    }
}

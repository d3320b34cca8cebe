/*
 * Books a route that RiderBackendStandIn builds from its stops, through two screens. The first
 * test types a destination on the map, finds the route's row among the proposals, opens its legs
 * and books it, then reads the ride that the waiting screen hands back. The second test opens the
 * route screen directly with a signed-in rider and checks that its action button closes the screen
 * with an accept result. Both tests stop the backend in a finally block, so a failed assertion
 * still tears everything down.
 */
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
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import via.rider.account.typeIn
import via.rider.account.waitFor
import via.rider.databinding.BaseRideSheetBinding
import via.rider.menu.closeScreens
import via.rider.menu.idleFor
import via.rider.menu.openMap
import via.rider.menu.shownTexts
import via.rider.menu.shownViews
import via.rider.menu.textsOf
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.activities.SearchingForDriverActivity
import via.rider.frontend.response.HeartBeatResponse
import via.rider.menu.awaitStarted
import via.rider.menu.open
import java.time.Duration

/** A multi-provider route from the stand-in: its book button accepts the proposals. */
@RunWith(RobolectricTestRunner::class)
class MultilegRouteTest {

    @Test
    fun aLineNearPickupAndDropOff_isOfferedAsAMultiLegTrip_andBookedFromTheMap() {
        val backend = RiderBackendStandIn()
        try {
            // addRoute returns the line's name, which the legs view later shows in its "Take ...
            // to ..." text.
            val line = backend.addRoute(RiderBackendStandIn.Stop("Azrieli Mall", 32.0750, 34.7925),
                RiderBackendStandIn.Stop("Dizengoff Center", 32.0753, 34.7748), RiderBackendStandIn.Stop("Carmel Market stop", 32.0690, 34.7695))
            val map = openMap(backend)
            // the rider types the destination in the sheet's box and picks its suggestion: proposals are asked for
            val sheet = DataBindingUtil.getBinding<BaseRideSheetBinding>(map.findViewById(R.id.PD_llAddressBottomId))!!
            sheet.destinationButton.tap()
            waitFor("the destination box") { sheet.destinationEditText.isDrawn() }
            sheet.destinationEditText.typeIn("Carmel")
            // 1.5 s pass on the map before the suggestions list is read; its second row (index 1)
            // is the one tapped.
            idleFor(1500)
            sheet.suggestionsList.getChildAt(1).tap()
            waitFor("the proposals") { StateMachineHolder.getInstance().state is ProposalsListState }
            idleFor(100)
            // the line's trip is offered beside the rides; its row and the confirm button open its legs and prices
            val list = map.findViewById<RecyclerView>(R.id.rvNewProposals)
            // single fails the test if no drawn row, or more than one, shows "Public transport",
            // so exactly one such trip must be listed.
            val row = (0 until list.childCount).map { list.getChildAt(it) }.single { textsOf(it).contains("Public transport") }
            assertTrue(textsOf(row).contains("ILS 5.53"))
            row.tap()
            idleFor(100)
            (list.parent as View).findViewById<View>(R.id.confirm_proposal_button).tap()
            // The three legs are a walk to the first stop, the ride on the line, and a walk to the
            // destination, as the next assertion lists them.
            waitFor("the legs") { map.shownTexts().contains("Book 3 leg(s)") }
            assertTrue(map.shownTexts().containsAll(listOf("Walk to Azrieli Mall", "Take $line to Carmel Market stop", "5.53",
                "Walk to Your destination", "Total")))
            // its button books it: the map waits for the ride, which the stand-in booked at the trip's fare
            map.shownViews("Book 3 leg(s)").tap()
            // Robolectric records what the map started instead of running it, so the waiting
            // screen is built here from the intent that awaitStarted reads.
            val waiting = open(SearchingForDriverActivity::class.java, map.awaitStarted())
            waitFor("the ride") { waiting.isFinishing }
            // The ride comes back in the result intent's "heartBeat" extra. Its cost is compared
            // to 5.53 within 0.001, and rideCancelled being false shows the backend still holds
            // the ride as booked.
            val ride = (shadowOf(waiting).resultIntent.getSerializableExtra("heartBeat") as HeartBeatResponse).currentRideDetails!!
            assertEquals(5.53, ride.rideInfo!!.rideCost, 0.001)
            assertEquals(false, backend.rideCancelled(ride.rideId!!))
        } finally {
            closeScreens()
            backend.stop()
        }
    }

    @Test
    fun multiProviderRoute_isBookedWithItsCallToAction() {
        val backend = RiderBackendStandIn()
        // This test opens no map, so it starts the backend and passes what start(0) returns to
        // startNetwork itself. It then saves a registered rider's credentials so that requests are
        // signed in.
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
            // Polls for up to 10 s of wall time; each pass sleeps 10 ms and advances the main
            // looper by 100 ms, until the button is drawn.
            val deadline = System.currentTimeMillis() + 10_000
            while (!book.isDrawn() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            assertTrue(book.isDrawn())
            assertEquals("Book 1 leg(s)", book.text.toString())
            book.tap()
            // The tap finishes the screen right away: isFinishing, RESULT_OK and the
            // ACCEPT_PROPOSALS extra are checked with no looper time in between. The extra is read
            // with a default of false, so a missing extra fails the test.
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("ACCEPT_PROPOSALS", false))
        } finally {
            backend.stop()
        }
    }
}

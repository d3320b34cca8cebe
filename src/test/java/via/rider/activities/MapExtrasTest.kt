package via.rider.activities

import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import via.rider.account.waitFor
import via.rider.frontend.entity.location.LatLng
import via.rider.menu.awaitStarted
import via.rider.menu.closeScreens
import via.rider.menu.openMap
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalsListState
import via.stub.backend.RiderBackendStandIn

/** Map-screen jobs of a signed-in rider, from the rider's own taps and links, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapExtrasTest {

    private val backend = RiderBackendStandIn()
    private val holder get() = StateMachineHolder.getInstance()

    @After
    fun stop() {
        closeScreens()
        backend.stop()
    }

    @Test
    fun aPageLink_opensItsPageOverTheMap() {
        val map = openMap(backend, Uri.parse("maacom.saptco://open?page=profile"))
        assertEquals(ProfileActivity::class.java.name, map.awaitStarted().component!!.className)
    }

    @Test
    fun aBookingLink_geocodesItsPlaces_andAsksForProposals() {
        openMap(backend, Uri.parse("maacom.saptco://book?pickup_address=Azrieli&dropoff_address=Carmel%20Market&passengers=2"))
        waitFor("proposals for the link") { holder.state is ProposalsListState }
        val payload = holder.state.payload as ProposalStatePayload
        assertEquals(LatLng(32.0744, 34.792), payload.corePayload.originLatLng)
        assertEquals(LatLng(32.0684, 34.7691), payload.corePayload.destinationLatLng)
        assertEquals(2, payload.passengersCount)
    }
}

package via.rider.activities

import android.net.Uri
import android.view.View
import android.widget.ImageView
import maacom.saptco.R
import org.robolectric.RuntimeEnvironment
import via.rider.account.dialogTexts
import via.rider.account.tapDialogButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import via.rider.menu.idleFor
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

    /** Runs the main loop (its clock too) until [done] holds, 10 s at most. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $what within 10 s; state " + holder.state)
            idleFor(50)
        }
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

    @Test
    fun theWheelchairToggle_asksFirst_andSavesTheNeedToTheProfile() {
        backend.setCityToggle(1, "display_wav_toggle_in_map", true)
        val map = openMap(backend) { registerRider("Dana", "+12025550199", "dana@example.com", "pw") }
        val app = RuntimeEnvironment.getApplication()
        val wav = map.findViewById<View>(R.id.toolbarViewNew).findViewById<ImageView>(R.id.btnWav)
        waitFor("the WAV toggle") { wav.isShown }
        assertEquals(app.getString(R.string.talkback_turn_on_wav, "Wheelchair accessible vehicle"), wav.contentDescription)
        wav.performClick()
        waitFor("the confirmation") { dialogTexts().contains(app.getString(R.string.wav_toggle_confirmation_text)) }
        tapDialogButton(app.getString(R.string.ok))
        // the toggle follows the account that the server sends back after saving the profile
        waitFor("the saved need") { wav.contentDescription == app.getString(R.string.talkback_turn_off_wav, "Wheelchair accessible vehicle") }
    }
}

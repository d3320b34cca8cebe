package via.rider.activities

import via.rider.account.tap
import via.rider.account.isDrawn
import via.rider.account.typeIn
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
import via.rider.menu.shownViews
import via.rider.menu.textsOf
import androidx.databinding.DataBindingUtil
import android.view.ViewGroup
import via.rider.databinding.PassengersBubbleBinding
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithLineDetailsSelectedState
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

    /** Runs the main loop (its clock too) until [done] holds, 20 s at most (the machine may be busy). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $what within 20 s; state " + holder.state)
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
    fun aBookingLinkWithAnUnreadableCount_stillAsksForProposals() {
        openMap(backend, Uri.parse("maacom.saptco://book?pickup_address=Azrieli&dropoff_address=Carmel%20Market&passengers=two"))
        waitFor("proposals for the link") { holder.state is ProposalsListState }
        assertEquals(LatLng(32.0684, 34.7691), (holder.state.payload as ProposalStatePayload).corePayload.destinationLatLng)
    }

    @Test
    fun aBookingLinkWithAPickupPointAndAddress_keepsThatPickup() {
        // the rider stands at Azrieli; the link's pickup is the Carmel Market
        openMap(backend, Uri.parse("maacom.saptco://book?pickup_address=Carmel%20Market&pickup_lat=32.0684&pickup_lng=34.7691&dropoff_address=Azrieli"))
        waitFor("proposals for the link") { holder.state is ProposalsListState }
        assertEquals(LatLng(32.0684, 34.7691), (holder.state.payload as ProposalStatePayload).corePayload.originLatLng)
    }

    @Test
    fun theWheelchairToggle_asksFirst_andSavesTheNeedToTheProfile() {
        backend.setCityToggle(1, "display_wav_toggle_in_map", true)
        val map = openMap(backend) { registerRider("Dana", "+12025550199", "dana@example.com", "pw") }
        val app = RuntimeEnvironment.getApplication()
        val wav = map.findViewById<View>(R.id.toolbarViewNew).findViewById<ImageView>(R.id.btnWav)
        waitFor("the WAV toggle") { wav.isDrawn() }
        assertEquals(app.getString(R.string.talkback_turn_on_wav, "Wheelchair accessible vehicle"), wav.contentDescription)
        wav.tap()
        waitFor("the confirmation") { dialogTexts().contains(app.getString(R.string.wav_toggle_confirmation_text)) }
        tapDialogButton(app.getString(R.string.ok))
        // the toggle follows the account that the server sends back after saving the profile
        waitFor("the saved need") { wav.contentDescription == app.getString(R.string.talkback_turn_off_wav, "Wheelchair accessible vehicle") }
    }

    /** The passengers counter of the pickup sheet, once shown. */
    private fun passengersCounter(map: MapActivity): PassengersBubbleBinding {
        val counter = DataBindingUtil.getBinding<PassengersBubbleBinding>(
            (map.findViewById<ViewGroup>(R.id.PD_addRemovePassengersViewId)).getChildAt(0))!!
        waitFor("the passengers counter") { counter.passengersCountView.isDrawn() }
        return counter
    }

    @Test
    fun plusAndMinus_changeTheCount_withinTheCitysMaximum() {
        backend.setCityToggle(1, "max_allowed_passengers", 2)
        val counter = passengersCounter(openMap(backend))
        counter.addPassengerButton.tap()
        waitFor("two passengers") { counter.passengersCountView.text.toString() == "2" }
        // two is the most, so plus is off; minus brings it back to one
        idleFor(100)
        assertEquals(false, counter.addPassengerButton.isClickable)
        counter.removePassengerButton.tap()
        waitFor("one passenger") { counter.passengersCountView.text.toString() == "1" }
        assertEquals(1, (holder.state.payload as IdleStatePayload).passengersCount)
    }

    @Test
    fun addingAPassenger_offersTheServersTypes_andCountsTheChosenOnes() {
        backend.setCityToggle(1, "max_allowed_passengers", 4)
        backend.setCityToggle(1, "plus_one_types", true)
        val map = openMap(backend)
        val counter = passengersCounter(map)
        assertEquals("1", counter.passengersCountView.text.toString())
        counter.addPassengerButton.tap()
        // the picker lists the city's passenger types, one adult to start with
        waitFor("the passenger types") { textsOf(map.window.decorView).containsAll(listOf("Adult", "Child")) }
        val child = map.shownViews("Child").parent.parent as ViewGroup
        assertEquals(listOf("Child", "-", "0", "+"), textsOf(child))
        child.getChildAt(child.childCount - 1).tap()
        assertEquals(listOf("Child", "-", "1", "+"), textsOf(child))
        map.shownViews("Done").tap()
        waitFor("two passengers") { counter.passengersCountView.isDrawn() && counter.passengersCountView.text.toString() == "2" }
        assertEquals(2, (holder.state.payload as IdleStatePayload).passengersCount)

        // minus opens the picker again at the rider's choice; kept, it goes out with the proposals
        counter.removePassengerButton.tap()
        waitFor("the picker again") { textsOf(map.window.decorView).contains("Child") }
        assertEquals(listOf("Child", "-", "1", "+"), textsOf(map.shownViews("Child").parent.parent as ViewGroup))
        map.shownViews("Done").tap()
        waitFor("two passengers") { counter.passengersCountView.isDrawn() && counter.passengersCountView.text.toString() == "2" }
        val sheet = DataBindingUtil.getBinding<via.rider.databinding.BaseRideSheetBinding>(map.findViewById(R.id.PD_llAddressBottomId))!!
        sheet.destinationButton.tap()
        waitFor("the destination field") { sheet.destinationEditText.isDrawn() }
        sheet.destinationEditText.typeIn("Carmel")
        idleFor(1500)
        sheet.suggestionsList.getChildAt(1).tap()
        waitFor("proposals") { holder.state is ProposalsListState }
        assertEquals(2, (holder.state.payload as ProposalStatePayload).passengersCount)
    }

    @Test
    fun theToolbarChip_switchesTheProfile_andOpensThePaymentMethods() {
        val map = openMap(backend) {
            registerRider("pw").also { addBusinessProfile(it.id, "dana@work.example.com"); addCard(it.id) }
        }
        val app = RuntimeEnvironment.getApplication()
        val chip = map.findViewById<View>(R.id.toolbarViewNew).findViewById<View>(R.id.toolbarProfilePayment)
        waitFor("the profile chip") { chip.isDrawn() }
        assertEquals(listOf(app.getString(R.string.persona_personal), "Credit card"), textsOf(chip))
        // the switcher asks the server for the other profile, and the chip shows the one it chose
        chip.findViewById<View>(R.id.ivProfileSelector).tap()
        waitFor("the business profile") { textsOf(chip) == listOf(app.getString(R.string.persona_business), "Credit card") }
        chip.findViewById<View>(R.id.llPaymentContainer).tap()
        assertEquals(via.rider.features.payment_methods.PaymentMethodsLoaderActivity::class.java.name, map.awaitStarted().component!!.className)
    }

    @Test
    fun tappingAStop_showsItsTimetable_andTheStopBecomesTheDestination() {
        val app = RuntimeEnvironment.getApplication()
        // the route's stops are the city's bus stops, drawn on the map
        val map = tapAStop()
        waitFor("the stop's sheet") { holder.state is DestinationPoiPublicTransportWithTimetableSelectedState }
        waitFor("the stop shown") { textsOf(map.window.decorView).containsAll(listOf("Destination", "Azrieli Mall")) }
        // the sheet lists the stop's next departures, as the server's timetable has them
        waitFor("the departures") { departureRows(map).flatMap { textsOf(it) }.count { it == "To Carmel Market stop" } == 3 }
        // the stop taken as the destination (its departures are shown only, no time picked): proposals are asked for it
        map.shownViews(app.getString(R.string.btn_select_time_manual)).tap()
        waitFor("proposals to the stop") { holder.state is ProposalsListState }
        assertEquals(LatLng(32.0750, 34.7925), (holder.state.payload as ProposalStatePayload).corePayload.destinationLatLng)
    }

    /** Opens the map and taps the stop (Azrieli Mall) of a route to Carmel Market. */
    private fun tapAStop(): MapActivity {
        backend.addRoute(RiderBackendStandIn.Stop("Azrieli Mall", 32.0750, 34.7925), RiderBackendStandIn.Stop("Carmel Market stop", 32.0690, 34.7695))
        val map = openMap(backend)
        val stop = com.google.android.gms.maps.model.LatLng(32.0750, 34.7925)
        waitFor("the stop's marker") { map.googleMap.markers.any { it.position == stop } }
        map.googleMap.performMarkerClick(map.googleMap.markers.first { it.position == stop })
        return map
    }

    /** The drawn rows of the timetable's list, or of another list of the sheet. */
    private fun departureRows(map: MapActivity, list: Class<*> = via.rider.components.pubtrans.recycler.PublicTransportLineSelectionRecyclerView::class.java): List<View> {
        fun find(v: View): List<View> = (if (list.isInstance(v) && v.isDrawn()) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it)) } } ?: emptyList())
        return find(map.window.decorView).flatMap { list -> (0 until (list as ViewGroup).childCount).map { list.getChildAt(it) }.filter { it.isDrawn() } }
    }

    @Test
    fun withLineDetailsOn_aDeparturesArrow_drawsItsLine_andAStopOfTheLineBecomesTheDestination() {
        backend.setCityToggle(1, "show_public_transport_line_details", true)
        val map = tapAStop()
        waitFor("the departures") { departureRows(map).size == 3 }
        // a row shows the line-details arrow (no select button); tapping it asks the server for the line and draws it
        val row = departureRows(map).first()
        assertEquals(true, row.findViewById<View>(R.id.arrow_image_view).isDrawn())
        assertEquals(false, row.findViewById<View>(R.id.btnSelect).isDrawn())
        row.tap()
        waitFor("the line's details") { holder.state is DestinationPoiPublicTransportWithLineDetailsSelectedState }
        val line = listOf(com.google.android.gms.maps.model.LatLng(32.0750, 34.7925), com.google.android.gms.maps.model.LatLng(32.0690, 34.7695))
        waitFor("the line drawn") { map.googleMap.polylines.any { it.points.containsAll(line) } }
        val stops = via.rider.components.pubtrans.linedetails.list.LineDetailsSelectionRecyclerView::class.java
        waitFor("the line's stops") { departureRows(map, stops).flatMap { textsOf(it) }.containsAll(listOf("Azrieli Mall", "Carmel Market stop")) }
        // a departure taken from the line at the rider's stop: the stop becomes the destination, and proposals are asked for it
        departureRows(map, stops).map { it.findViewById<View>(R.id.btnSelectStop) }.single { it.isDrawn() }.tap()
        waitFor("proposals to the stop") { holder.state is ProposalsListState }
        assertEquals(LatLng(32.0750, 34.7925), (holder.state.payload as ProposalStatePayload).corePayload.destinationLatLng)
        assertEquals(false, map.googleMap.polylines.any { it.points.containsAll(line) })
    }
}

/*
 * Books rides on the map against a RiderBackendStandIn that the Before method starts, registers a
 * rider with and fetches a city from. Tests move the state machine by dispatching events or
 * tapping drawn views, and awaitState pumps the main looper until a state arrives. The map's
 * waiting screen exists only as a recorded intent, so waitForDriver builds it, runs it to its
 * result and feeds that result back to the map. moveRide, setCityToggle and setDriversAvailable
 * drive the server side, and the backend's tip, rating and cancel records check what the app sent.
 */
package via.rider.ride

import via.rider.account.tap
import via.rider.account.isDrawn
import android.app.Activity
import via.rider.account.deviceInTelAviv
import via.rider.account.dialogTexts
import via.rider.account.tapDialogButton
import via.rider.util.LocationProvider
import android.os.Looper
import via.rider.activities.SearchingForDriverActivity
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.response.HeartBeatResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.DialogInterface
import android.widget.RatingBar
import maacom.saptco.R
import org.robolectric.shadows.ShadowDialog
import via.rider.activities.HomeActivity
import via.rider.activities.MapActivity
import via.rider.menu.awaitStarted
import via.rider.menu.tapMenuItem
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.frontend.call
import via.rider.frontend.request.AcceptProposalRequest
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.statemachine.states.proposal.error.AcceptProposalDoubleBookingErrorState
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.GetCityRequest
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.startNetwork
import via.rider.managers.HeartBeatManager
import via.rider.repository.CredentialsRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.frontend.entity.ride.RideStatus
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.proposal.error.GetProposalResetOriginErrorState
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.components.details.TravelReasonsWheelPicker
import via.rider.util.CitySynchronizer
import via.rider.activities.nextrides.MyNextJourneysActivity
import via.rider.components.timepicker.ProposalPreschedulingView
import via.rider.components.timepicker.timeslots.RideSchedulePicker
import via.rider.menu.shownTexts
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.statemachine.Event
import via.statemachine.State
import via.stub.backend.RiderBackendStandIn
import java.time.Duration

/** Ride jobs from the map screen, signed in, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RideBookingTest {

    private lateinit var backend: RiderBackendStandIn
    /**
     * A getter, so every use calls getInstance again instead of keeping the instance from when the
     * test object was built.
     */
    private val holder get() = StateMachineHolder.getInstance()
    private val azrieli = LatLng(32.0744, 34.7920)
    private val carmelMarket = LatLng(32.0684, 34.7691)
    /**
     * Stays null until destinationReady or a relaunch builds the map. endProcess uses safe calls,
     * so tests that never open the map still tear down.
     */
    private var map: org.robolectric.android.controller.ActivityController<MapActivity>? = null

    @Before
    fun signInOnTheMap() {
        backend = RiderBackendStandIn()
        // The backend runs and the network points at it before any request below. holder.reset
        // clears any state an earlier test left in the state machine.
        startNetwork(backend.start(0))
        holder.reset()
        val app = RuntimeEnvironment.getApplication()
        // deviceInTelAviv is called before LocationProvider.init, so the provider is set up after
        // the device's location.
        deviceInTelAviv()
        LocationProvider.init(app)
        val me = backend.registerRider("pw")
        // The rider registered with the backend becomes the stored identity, so the app's later
        // requests carry its id and token.
        CredentialsRepository(app).saveCredentials(me.id, me.authToken)
        val client = ClientInfo("rider", "1.0.0", "android", "15", "robolectric", "en")
        // call hands back the filled result, which is read right away. The city is saved before
        // any test opens the map, and city.response!! fails setup if the request answered with an
        // error instead.
        val city = call<GetCityResponse> { o ->
            GetCityRequest(LatLng(32.0853, 34.7818), null, client, null, 0, { o.response = it }, { o.error = it }).send()
        }
        RepositoriesContainer.getInstance().cityRepository.saveCity(city.response!!.cityInfo)
    }

    @After
    fun stop() {
        // endProcess runs before backend.stop, so the map and the heartbeat are shut down while
        // the backend still answers.
        endProcess()
        backend.stop()
    }

    /** The map closes and the process ends: a fresh one has no heartbeat of an earlier ride. */
    private fun endProcess() {
        // pause, stop and destroy are driven in the order Android runs them when a screen closes.
        map?.pause()?.stop()?.destroy()
        map = null
        HeartBeatManager.getInstance().cancelHeartBeat()
        // After its heartbeat is cancelled, the static instance field is set to null by
        // reflection, as a new process would find it. getDeclaredField throws here if the private
        // field is renamed.
        HeartBeatManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        holder.reset()
        // screens started before (the waiting screen) are not the new process's: the launcher's start is read after them
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    }

    /**
     * Polls for up to 10 s of wall time; each pass sleeps 10 ms for background work and advances
     * the main looper by 100 ms. On timeout the message names the current state and the awaited
     * type. Otherwise it returns the state cast to that type.
     */
    private fun <S : State<*>> awaitState(type: Class<S>): S {
        val deadline = System.currentTimeMillis() + 10_000
        while (!type.isInstance(holder.state) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue("in ${holder.state}, not ${type.simpleName}", type.isInstance(holder.state))
        return type.cast(holder.state)!!
    }

    /** Opens the map and sets origin and destination as the idle sheet does, then asks for proposals. */
    private fun destinationReady(from: LatLng = azrieli, to: LatLng = carmelMarket) {
        // setup runs create, start and resume. The 50 ms of looper time lets the map reach idle,
        // whose payload is cast next; the cast throws if the state machine is in any other state.
        map = Robolectric.buildActivity(MapActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val idle = holder.state.payload as IdleStatePayload
        idle.originLatLng = from
        // The payload is changed in place before the event is sent, so handling the event reads
        // these two points.
        idle.destinationLatLng = to
        holder.dispatch(Event.Builder(DestinationIsReadyForProposalEvent::class.java))
    }

    /** Taps the drawn proposal row [index] (reading [label]) and then the proposals view's confirm button. */
    private fun tapProposal(index: Int, label: String) {
        // The list is laid out first: findViewHolderForAdapterPosition returns null for a row that
        // is not bound, and the !! then fails the test.
        shadowOf(Looper.getMainLooper()).idle()
        val list = map!!.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvNewProposals)
        val row = list.findViewHolderForAdapterPosition(index)!!.itemView
        assertEquals(label, row.findViewById<android.widget.TextView>(R.id.tvProposalTitle).text.toString())
        // the row shows the proposal's pickup ETA and ride time, as the stand-in sent them
        assertTrue(via.rider.account.textsOf(row).toString(), via.rider.account.textsOf(row).any { it.matches(Regex("Pickup in \\d+ min, ride \\d+ min")) })
        row.tap()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = (list.parent as android.view.View).findViewById<android.widget.Button>(R.id.confirm_proposal_button)
        // The confirm button must already be visible after the row tap; otherwise the test fails
        // here instead of tapping a hidden button.
        assertEquals(android.view.View.VISIBLE, confirm.visibility)
        confirm.tap()
    }

    /**
     * Runs the waiting screen the map started for a result (the rider does [onScreen] on it first) until it answers
     * [expected], and hands its answer back (the found ride).
     */
    private fun waitForDriver(expected: Int, onScreen: (SearchingForDriverActivity) -> Unit = {}): RideDetails? {
        val mapShadow = shadowOf(map!!.get())
        // Robolectric records the intent the map started for a result instead of launching it. The
        // loop reads it as soon as the map has sent it, polling for up to 10 s.
        var started = mapShadow.nextStartedActivityForResult
        val deadline = System.currentTimeMillis() + 10_000
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); started = mapShadow.nextStartedActivityForResult
        }
        assertEquals(SearchingForDriverActivity::class.java.name, started!!.intent.component!!.className)
        // The waiting screen is built from the recorded intent, and onScreen runs right after
        // setup, before any further looper time passes.
        val waiting = Robolectric.buildActivity(SearchingForDriverActivity::class.java, started.intent).setup()
        try {
            onScreen(waiting.get())
            // This wait runs until the first deadline plus 10 s, so the whole method waits at most
            // about 20 s of wall time.
            while (!waiting.get().isFinishing && System.currentTimeMillis() < deadline + 10_000) {
                Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        } finally {
            // Destroying the screen in finally tears it down even when onScreen or the wait
            // throws.
            waiting.pause().stop().destroy()
        }
        val answer = shadowOf(waiting.get())
        assertEquals(expected, answer.resultCode)
        // receiveResult gives the waiting screen's code and intent to the map's result handling,
        // as Android does on return. The method returns null when the intent or its heartBeat
        // extra is missing.
        mapShadow.receiveResult(started.intent, answer.resultCode, answer.resultIntent)
        return (answer.resultIntent?.getSerializableExtra("heartBeat") as HeartBeatResponse?)?.currentRideDetails
    }

    @Test
    fun proposalsFromTheServerAreListed_oneIsBooked_andTheHeartbeatBringsTheAcceptedRide() {
        destinationReady()
        val listed = awaitState(ProposalsListState::class.java)
        val proposals = (listed.payload as ProposalStatePayload).proposalResponse.proposals
        // The backend lists Shared before Private, so index 0 in tapProposal is the shared ride.
        assertEquals(listOf("Shared", "Private"), proposals.map { it.rideCategoryLabel })
        assertTrue(proposals[0].callToActionButtonText!!.startsWith("Book shared ride"))

        // the rider taps the shared ride in the drawn list, then the confirm button under it
        tapProposal(0, "Shared")
        // the map waits for a driver on the waiting screen; its answer (found) brings the accepted ride
        assertEquals(RideStatus.ACCEPTED, waitForDriver(Activity.RESULT_OK)!!.rideStatus)
        val accepted = awaitState(AcceptedState::class.java)
        val ride = (accepted.payload as LegacyPayload).heartBeatResponse!!.currentRideDetails!!
        assertEquals(RideStatus.ACCEPTED, ride.rideStatus)
        assertEquals(false, backend.rideCancelled(ride.rideId!!))
        // the accepted ride's sheet shows the vehicle, the pickup ETA and the cancel button
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = map!!.get().findViewById<android.view.View>(R.id.accepted_proposal_layout)
        assertEquals(android.view.View.VISIBLE, sheet.visibility)
        // The plate on the sheet must equal the plate in the heartbeat's vanInfo, not merely be
        // present.
        assertEquals(ride.rideInfo!!.vanInfo!!.plateNumber, sheet.findViewById<android.widget.TextView>(R.id.tvPlateNumber).text.toString())
        assertTrue(sheet.findViewById<android.view.View>(R.id.tvPlateNumber).isDrawn())
        assertEquals("Cancel ride", sheet.findViewById<android.widget.TextView>(R.id.btnCancelRide).text.toString())

        // the driver picks the rider up: the next heartbeat boards the ride
        backend.moveRide(ride.rideId!!, "BOARDED")
        val boarded = awaitState(BoardedState::class.java)
        assertEquals(ride.rideId, (boarded.payload as LegacyPayload).heartBeatResponse!!.currentRideDetails!!.rideId)
        shadowOf(Looper.getMainLooper()).idle()
        // Boarding hides the accepted sheet and shows the in-ride layout. The same sheet view
        // object is checked again for the second ride at the end of the test.
        assertEquals(android.view.View.GONE, sheet.visibility)
        val inRide = map!!.get().findViewById<android.view.View>(R.id.spread_the_love_layout)
        assertEquals(android.view.View.VISIBLE, inRide.visibility)
        // its fare details show the ride's fare
        inRide.findViewById<android.view.View>(R.id.btnFareInfo).tap()
        shadowOf(Looper.getMainLooper()).idle()
        // Locale.US fixes the decimal point, so a cost of 5.5 is expected as "Ride fare: 5.50". On
        // failure, the dialog's texts become the message.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(String.format(java.util.Locale.US, "Ride fare: %.2f", ride.rideInfo!!.rideCost)))
        ShadowDialog.getLatestDialog().dismiss()

        // the rider opens the boarded sheet, which draws the server's tip options; the rider taps the second
        inRide.findViewById<android.view.View>(R.id.llInRideSheet).tap()
        val tips = inRide.findViewById<android.view.ViewGroup>(R.id.llTipOptions)
        var deadline = System.currentTimeMillis() + 10_000
        // The options are added after the sheet opens, so this waits until at least three are
        // present before reading the second one (index 1).
        while (tips.childCount < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("10.00 ILS", (tips.getChildAt(1) as android.widget.TextView).text.toString())
        tips.getChildAt(1).tap()
        deadline = System.currentTimeMillis() + 10_000
        while (backend.tipCents(ride.rideId!!) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The "10.00 ILS" option is recorded as 1000 cents, that is, 10.00 × 100.
        assertEquals(1000, backend.tipCents(ride.rideId!!))

        // the ride ends (the heartbeat holds no ride): the map asks the rider to rate it; "not now" leaves it idle
        backend.moveRide(ride.rideId!!, "COMPLETED")
        awaitState(ShowingRateYourRideDialogState::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).tap()
        awaitState(IdleState::class.java)
        // the side menu's feedback row brings the rating back; the rider gives four stars and the map is idle again
        map!!.get().tapMenuItem("Rate your ride")
        awaitState(ShowingRateYourRideDialogState::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The star bar must be drawn before its rating is set to 4, and the positive button then
        // sends 4 as the ride's rating.
        dialog.findViewById<RatingBar>(R.id.rateRideStars)!!.apply { assertTrue(isDrawn()) }.rating = 4f
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        awaitState(IdleState::class.java)
        assertEquals(4, backend.rating(ride.rideId!!))

        // the next ride's sheet opens as the first one's did, with its vehicle drawn
        (holder.state.payload as IdleStatePayload).apply { originLatLng = azrieli; destinationLatLng = carmelMarket }
        holder.dispatch(Event.Builder(DestinationIsReadyForProposalEvent::class.java))
        awaitState(ProposalsListState::class.java)
        tapProposal(0, "Shared")
        waitForDriver(Activity.RESULT_OK)
        awaitState(AcceptedState::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.findViewById<android.view.View>(R.id.tvPlateNumber).isDrawn())
    }

    /** Turns the city's toggle on at the stand-in and waits until the app has synced it. */
    private fun turnOnCityToggle(name: String, synced: via.rider.repository.FeatureToggleRepository.() -> Boolean) {
        backend.setCityToggle(1, name, true)
        CitySynchronizer.syncFeatureToggles(RuntimeEnvironment.getApplication())
        val toggles = RepositoriesContainer.getInstance().featureToggleRepository
        val deadline = System.currentTimeMillis() + 10_000
        while (!toggles.synced() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aScheduledRide_isBookedForTheChosenTimeslot_andListedInNextJourneys() {
        // allowPreschedulingRides is called with the FeatureToggleRepository as its receiver, as
        // the synced lambda's type requires.
        turnOnCityToggle("allow_prescheduling_rides") { allowPreschedulingRides() }
        destinationReady()
        awaitState(ProposalsListState::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = map!!.get()
        // the proposals' schedule button asks the stand-in for timeslots, shown in the timeslot picker
        screen.findViewById<android.view.View>(R.id.rlShowSchedulerBtn).tap()
        awaitState(PrescheduleTimeslotsState::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val picker = screen.findViewById<ProposalPreschedulingView>(R.id.pvProposalPreschedulingView)
        assertEquals(android.view.View.VISIBLE, picker.visibility)
        // the rider turns the day wheel from "Now" to the first day: its first timeslot is chosen
        val days = picker.findViewById<RideSchedulePicker>(R.id.tpSchedulePicker).getChildAt(0) as android.widget.NumberPicker
        // The day wheel is the picker's first child. One accessibility scroll-forward moves it one
        // step, from "Now" to the first day.
        days.accessibilityNodeProvider.performAction(android.view.View.NO_ID, android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null)
        // Forty steps of 25 ms give 1 s of looper time. computeScroll is called after each step so
        // the wheel's scroller advances and settles.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); days.computeScroll() }
        val first = PreschedulingTimeslotsRepository.getInstance().getTimeslotsFor(null)!!.timeslotOpeningTs!![0]
        // Timeslot openings are in seconds and the schedule's Date is in milliseconds, hence ×
        // 1000; an opening of 1,000 s is expected as 1,000,000 ms.
        assertEquals(first * 1000, RideScheduleRepository.getInstance().rideSchedule!!.startTime!!.time)
        screen.findViewById<android.view.View>(R.id.setScheduleButton).tap()
        // the chosen time is validated into proposals; the shared one is booked and confirmed
        awaitState(PrescheduleProposalsListState::class.java)
        tapProposal(0, "Shared")
        awaitState(PrescheduleConfirmationState::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnPrescheduleConfirmationDone).tap()
        awaitState(IdleState::class.java)
        // the confirmation opens next journeys, which lists the ride at its time
        var started = shadowOf(screen).nextStartedActivity
        // Intents started earlier are skipped until the next-journeys one. If none is found,
        // started ends as null and the !! below fails.
        while (started != null && started.component!!.className != MyNextJourneysActivity::class.java.name) started = shadowOf(screen).nextStartedActivity
        val journeys = Robolectric.buildActivity(MyNextJourneysActivity::class.java, started!!).setup()
        try {
            // Fifty passes, each a 20 ms sleep plus 50 ms of looper time, let the screen load its
            // journeys before its texts are read.
            repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
            assertTrue(journeys.get().shownTexts().toString(),
                journeys.get().shownTexts().contains(java.text.DateFormat.getDateTimeInstance().format(java.util.Date(first * 1000))))
        } finally {
            journeys.pause().stop().destroy()
        }
    }

    @Test
    fun theAppStartedAgain_opensOnTheAcceptedRide() {
        destinationReady()
        awaitState(ProposalsListState::class.java)
        tapProposal(0, "Shared")
        // The booked ride is kept so the relaunched map can be checked against its id.
        val ride = waitForDriver(Activity.RESULT_OK)!!
        endProcess()
        val states = ArrayList<State<*>>()
        // The listener is subscribed after endProcess's reset and before the launch, so it records
        // every state the new start passes through.
        holder.subscribe(via.statemachine.interfaces.StateChangeListener { now, _ -> states.add(now) })
        val app = RuntimeEnvironment.getApplication()
        // HomeActivity starts from the package's launch intent. awaitStarted gives the intent
        // HomeActivity started, and the map is built from that intent.
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        map = Robolectric.buildActivity(MapActivity::class.java, home.awaitStarted()).setup()
        val accepted = awaitState(AcceptedState::class.java)
        assertEquals(ride.rideId, (accepted.payload as LegacyPayload).heartBeatResponse!!.currentRideDetails!!.rideId)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.view.View.VISIBLE, map!!.get().findViewById<android.view.View>(R.id.accepted_proposal_layout).visibility)
        // the map opened on the ride (the launcher's heartbeat), never on the idle map
        assertTrue(states.toString(), states.none { it is IdleState })
    }

    @Test
    fun cancellingWhileWaitingForADriver_cancelsTheRide_andTheMapIsIdleAgain() {
        // With no drivers available, the waiting screen finds no driver and stays open until the
        // rider cancels, so its answer is RESULT_CANCELED.
        backend.setDriversAvailable(false)
        destinationReady()
        awaitState(ProposalsListState::class.java)
        tapProposal(0, "Shared")
        // on the waiting screen the rider cancels the request and confirms
        waitForDriver(Activity.RESULT_CANCELED) {
            it.findViewById<android.view.View>(R.id.closeBtn).tap()
            shadowOf(Looper.getMainLooper()).idle()
            tapDialogButton("Yes")
        }
        awaitState(IdleState::class.java)
        val rideId = RepositoriesContainer.getInstance().rideRepository.rideId.get()
        val deadline = System.currentTimeMillis() + 10_000
        // rideCancelled can answer null or false while the cancel is still under way; the loop
        // waits until it returns true.
        while (backend.rideCancelled(rideId) != true && System.currentTimeMillis() < deadline) {
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(true, backend.rideCancelled(rideId))
    }

    @Test
    fun secondBooking_showsTheServersMessage() {
        destinationReady()
        val proposals = (awaitState(ProposalsListState::class.java).payload as ProposalStatePayload).proposalResponse.proposals
        // the private ride is booked first (the app's own accept request, as from another screen)
        val client = ClientInfo("rider", "1.0.0", "android", "15", "robolectric", "en")
        // This is the identity the Before method saved; get fails if none is stored.
        val me = CredentialsRepository(RuntimeEnvironment.getApplication()).credentials.get()
        // proposals[1] is the private ride. Accepting it directly means the rider already holds a
        // booking when the shared ride is tapped next.
        call<AcceptProposalResponse> { o ->
            AcceptProposalRequest(me, client, 1L, proposals[1].proposal.proposalId, { o.response = it }, { o.error = it }).send()
        }
        tapProposal(0, "Shared")
        val error = awaitState(AcceptProposalDoubleBookingErrorState::class.java)
        // The message is the backend's text, carried to the error state in the payload's apiError.
        assertEquals("You already have a ride booked", (error.payload as ProposalStatePayload).apiError!!.message)
    }

    @Test
    fun originOutsideTheServiceArea_showsTheServersMessage() {
        // Only the origin changes; the destination keeps its default.
        destinationReady(from = LatLng(40.0, 20.0))
        val error = awaitState(GetProposalResetOriginErrorState::class.java)
        assertEquals("We don't pick up here yet", (error.payload as ProposalStatePayload).apiError!!.message)
    }

    @Test
    fun travelReasonToggle_startsTheBookingDetailsStep() {
        turnOnCityToggle("show_travel_reason_popup") { isShowTravelReasonPopup }
        val states = ArrayList<State<*>>()
        // The listener is subscribed before destinationReady, so the short-lived steps are
        // recorded, not only the state that awaitState ends on.
        holder.subscribe(via.statemachine.interfaces.StateChangeListener { now, _ -> states.add(now) })
        destinationReady()
        // the preschedule flow starts, and its view model moves it on to its first step, the booking details,
        // which asks for the city's travel reasons and shows them
        val step = awaitState(PrescheduleDetailsState::class.java)
        assertTrue(states.toString(), states.any { it is StartPrescheduleFlowState } && states.any { it is RequestingTravelReasonState })
        // The destination set in the idle payload is carried into the preschedule step's payload.
        assertEquals(carmelMarket, step.payload!!.destinationLatLng)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = map!!.get()
        val details = screen.findViewById<android.view.View>(R.id.bookingDetailsView)
        assertEquals(android.view.View.VISIBLE, details.visibility)
        val wheel = details.findViewById<TravelReasonsWheelPicker>(R.id.travelReasonsWheelPicker)
        // The reasons are shown in the order the backend sends them, so the second one is "Medical
        // appointment".
        assertEquals(listOf("Work", "Medical appointment", "Leisure"), wheel.displayedValues.toList())
        val next = screen.findViewById<android.widget.Button>(R.id.btnNext)
        assertEquals(android.view.View.VISIBLE, next.visibility)
        assertTrue("no reason picked yet", !next.isEnabled)
        // the rider opens the travel reasons and turns the wheel to the second one
        details.findViewById<android.view.View>(R.id.rlTravelReasonTitle).tap()
        shadowOf(Looper.getMainLooper()).idle()
        // (this wheel has no selector wheel here: its up arrow turns it)
        val children = (0 until wheel.childCount).map { wheel.getChildAt(it) }
        // tap's Boolean result is asserted for the first ImageButton child. On failure, the
        // wheel's children become the message.
        assertTrue(children.toString(), children.first { it is android.widget.ImageButton }.tap())
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); wheel.computeScroll() }
        // The second reason is stored under the key "medical", and Next becomes enabled once a
        // reason is held.
        assertEquals("medical", RepositoriesContainer.getInstance().travelReasonRepository.lastTravelReason)
        assertTrue(next.isEnabled)
        // Next goes on to the proposals
        next.tap()
        awaitState(ProposalsListState::class.java)
    }
}

/*
 * Runs the map screen's destination search and forced-update flows under Robolectric against a
 * live RiderBackendStandIn server. Before any test opens the map, start registers a rider, stores
 * its id and token with CredentialsRepository and sets a simulated GPS fix, so the screen starts
 * signed in and located. Tests then drive the screen by tapping and typing and wait on the shared
 * state machine. waitFor runs the main looper one task at a time, while idle moves the looper's
 * clock forward in 50 ms steps. stop tears down the screen only if a test created it.
 */
package via.rider.activities

import via.rider.account.tap
import via.rider.account.typeIn
import via.rider.account.isDrawn
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import via.rider.frontend.startNetwork
import via.rider.repository.CredentialsRepository
import via.rider.statemachine.StateMachineHolder
import via.stub.backend.RiderBackendStandIn
import android.view.View
import android.widget.TextView
import via.rider.frontend.entity.location.LatLng
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.statemachine.interfaces.StateChangeListener
import androidx.databinding.DataBindingUtil
import maacom.saptco.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import via.rider.databinding.BaseRideSheetBinding
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import java.time.Duration

/** Map jobs of a signed-in rider, driven on the map screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {

    private lateinit var backend: RiderBackendStandIn
    /**
     * Set only by openMap; stop checks whether it was set, since a test may never open the map.
     */
    private lateinit var controller: ActivityController<MapActivity>
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = RiderBackendStandIn()
        // start(0) asks for any free port; what it returns is handed to startNetwork before any
        // request is made.
        startNetwork(backend.start(0))
        val rider = backend.registerRider("Dana", "+12025550199", "dana@example.com", "secret")
        // The stored id and token let the map open as this rider, without a sign-in step.
        CredentialsRepository(app).saveCredentials(rider.id, rider.authToken)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // The provider is enabled before the fix is simulated; the fix becomes the rider's origin,
        // as the search test's origin assertion shows.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.0744; longitude = 34.7920 })
    }

    @After
    fun stop() {
        // Pause, stop and destroy run in lifecycle order, and only when openMap ran.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        backend.stop()
    }

    private fun idle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        // Each round moves the looper's clock 50 ms and sleeps 5 ms of real time, so the simulated
        // clock runs well ahead: 500 ms of real time allows at most 100 rounds, about 5 s of
        // looper time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        val looper = shadowOf(Looper.getMainLooper())
        while (!what()) {
            // The state in the message shows where the flow stopped.
            if (System.currentTimeMillis() > deadline) throw AssertionError("not within 10 s; state " + StateMachineHolder.getInstance().state)
            // one task at a time, so the wait ends at the step it waits for
            if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(5) else looper.runOneTask()
        }
    }

    private fun openMap(): MapActivity {
        // setup() takes the activity through create, start and resume in one go.
        controller = Robolectric.buildActivity(MapActivity::class.java).setup()
        // A 2 s idle lets the screen's first server calls and setup finish before a test touches
        // it.
        idle(2000)
        return controller.get()
    }

    /**
     * The !! fails the test if the sheet has no data binding.
     */
    private fun sheet(map: MapActivity) =
        DataBindingUtil.getBinding<BaseRideSheetBinding>(map.findViewById(R.id.PD_llAddressBottomId))!!

    private fun state() = StateMachineHolder.getInstance().state

    /** Taps the destination field and types [text]; waits until the suggestions for it arrived. */
    private fun searchDestination(map: MapActivity, text: String): List<SerializableSuggestion> {
        val sheet = sheet(map)
        sheet.destinationButton.tap()
        waitFor { state() is EditDestinationAddressState && sheet.destinationEditText.isDrawn() } // once the permitted areas are updated
        sheet.destinationEditText.typeIn(text)
        var suggestions: List<SerializableSuggestion>? = null
        // Suggestions count only once the payload's input text equals the typed text and no
        // autocomplete request is in flight, so an answer for a partial text is never taken.
        waitFor {
            suggestions = (state().payload as? EditIdleAddressStatePayload)
                ?.takeIf { it.destinationAddressInputText == text && state() !is RequestingDestinationAddressAutoCompleteState }
                ?.destinationAddressesSuggestions
            suggestions != null
        }
        idle(100) // the list lays its rows out on the next frame
        // Only place results are returned and other suggestion types are dropped, so a name that
        // matches nothing gives an empty list.
        return suggestions!!.filter { it.suggestionType == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT }
    }

    @Test
    fun searchAPlaceByName_andPickItsSuggestion_setsTheDestination() {
        val map = openMap()
        val found = searchDestination(map, "Carmel")
        // "Carmel" matches exactly one place.
        assertEquals(listOf("Carmel Market, Tel Aviv"), found.map { it.serializableFavorite.name })
        var destinationSet: IdleStatePayload? = null
        // The listener keeps the payload of SetDestinationState; the class is compared exactly, so
        // a subclass state does not count.
        StateMachineHolder.getInstance().subscribe(StateChangeListener { n, _ ->
            if (n.javaClass == SetDestinationState::class.java) destinationSet = n.payload as IdleStatePayload
        })
        val list = sheet(map).suggestionsList
        // The place is the list's second row, index 1.
        assertEquals("Carmel Market, Tel Aviv", list.getChildAt(1).findViewById<TextView>(R.id.titleText).text.toString())
        list.getChildAt(1).tap()

        // the place's point comes from its place id, and the destination is set
        waitFor { destinationSet != null }
        val core = destinationSet!!.corePayload
        // The origin is the simulated GPS fix set in start.
        assertEquals(LatLng(32.0744, 34.792), core.originLatLng)
        // The destination is the point looked up from the place's id.
        assertEquals(LatLng(32.0684, 34.7691), core.destinationLatLng)
    }

    @Test
    fun aNameThatMatchesNothing_showsNoSuggestion() {
        val map = openMap()
        // "Atlantis" matches no place, so the filtered list is empty.
        assertEquals(emptyList<SerializableSuggestion>(), searchDestination(map, "Atlantis"))
    }

    @Test
    fun anAppBelowTheServersMinimumVersion_showsTheForcedUpdate() {
        // The minimum is set before the map opens, so the first calls already meet it.
        backend.setMinAppVersion("9.0")
        openMap()
        // the city call is refused, and the rider is asked to update (Play's in-app update is not there)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The message quotes the server's minimum version, 9.0.
        assertEquals("Please update the app to version 9.0 or later", dialog.findViewById<TextView>(R.id.bottomSheetMessage).text.toString())
        assertEquals(app.getString(R.string.update), dialog.findViewById<TextView>(R.id.bottomSheetPositiveButton).text.toString())
    }
}

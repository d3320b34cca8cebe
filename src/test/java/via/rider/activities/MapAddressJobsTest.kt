/*
 * Sets pickup and drop-off on the map screen through the rider's own gestures: dragging the map,
 * the location button, the address fields and swap, out-of-zone handling, whitelisted pickup
 * spots, the sub-service bar and favourites. Each test opens the map with openMap against its own
 * backend. Tests that check ride state subscribe a listener that keeps the latest idle payload and
 * notes any proposal request. Assertions combine what the bottom sheet shows with that recorded
 * state. Teardown unsubscribes the listener, closes every screen and stops the backend.
 */
package via.rider.activities

import via.rider.account.tap
import via.rider.account.waitFor
import via.rider.account.isDrawn
import via.rider.account.typeIn
import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import maacom.saptco.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.databinding.BaseRideSheetBinding
import via.rider.databinding.RideMapViewBindingBase
import via.rider.features.subservices.SubServiceRepository
import via.rider.features.subservices.SubServicesBottomNavigationBar
import via.rider.menu.closeScreens
import via.rider.menu.idleFor
import via.rider.menu.open
import via.rider.menu.openMap
import via.rider.menu.shownTexts
import via.rider.menu.tapMenuRow
import via.rider.account.dialogTexts
import via.rider.repository.repository.RepositoriesContainer
import org.robolectric.shadows.ShadowDialog
import android.app.Activity
import via.rider.menu.textsOf
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.statemachine.interfaces.StateChangeListener
import via.stub.backend.RiderBackendStandIn

/** Setting pickup and drop-off with the rider's own taps on the map screen (from the launcher), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapAddressJobsTest {
    private val backend = RiderBackendStandIn()
    /**
     * Read through the getter on every use, so it is whatever StateMachineHolder currently
     * returns.
     */
    private val holder get() = StateMachineHolder.getInstance()
    /**
     * Both are written only by the listener below: lastIdle is replaced on every IdleState
     * entered, and proposalsRequested, once set, stays true for the rest of the test.
     */
    private var lastIdle: IdleStatePayload? = null
    private var proposalsRequested = false
    /**
     * The payload is safe-cast, so an idle state with a payload of another type sets lastIdle to
     * null.
     */
    private val states = StateChangeListener { state, _ ->
        if (state is IdleState<*>) lastIdle = state.payload as? IdleStatePayload
        if (state is RequestingProposalState) proposalsRequested = true
    }

    @After
    fun stop() {
        // Runs after every test, including tests that never subscribed the listener.
        holder.unsubscribe(states)
        closeScreens()
        backend.stop()
    }

    /** The rider's finger drags the map so that [to] comes under the pin. */
    private fun MapActivity.dragMapTo(to: LatLng) {
        // Searches depth-first from the window's root for the first MapView; the !! fails if the
        // screen has none.
        fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val mapView = find(window.decorView)!!
        // from is where [to] sits on screen now, and pin is the screen point of the camera target,
        // where the pin stands.
        val from = googleMap.projection.toScreenLocation(to)
        val pin = googleMap.projection.toScreenLocation(googleMap.cameraPosition.target)
        // down at the pin, then the finger moves by the way from [to] to the pin
        val endX = 2f * pin.x - from.x; val endY = 2f * pin.y - from.y
        val t = SystemClock.uptimeMillis()
        // Sends down, a move halfway, a move to the end and up, each 20 ms after the last, to the
        // map view's parent.
        listOf(MotionEvent.ACTION_DOWN to (pin.x.toFloat() to pin.y.toFloat()), MotionEvent.ACTION_MOVE to ((pin.x + endX) / 2 to (pin.y + endY) / 2),
            MotionEvent.ACTION_MOVE to (endX to endY), MotionEvent.ACTION_UP to (endX to endY))
            .forEachIndexed { i, (action, p) -> (mapView.parent as View).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, p.first, p.second, 0)) }
        // Idles for 1.5 s so the camera settles and the new centre is geocoded into the pickup.
        idleFor(1500)
    }

    /**
     * The address sheet's data binding; the !! fails if the sheet was not bound through data
     * binding.
     */
    private fun MapActivity.sheet() = DataBindingUtil.getBinding<BaseRideSheetBinding>(findViewById(R.id.PD_llAddressBottomId))!!
    /** Opens the destination field, types [name] and hands back its suggestions' list. */
    private fun MapActivity.destinationSuggestions(name: String) = sheet().let { sheet ->
        sheet.destinationButton.tap()
        // Typing waits until the field is drawn, because the button tap only starts opening it.
        waitFor("the destination field") { sheet.destinationEditText.isDrawn() }
        sheet.destinationEditText.typeIn(name)
        idleFor(1500)
        // Callers may keep this view: the out-of-zone test reads the next search's rows from the
        // same list.
        sheet.suggestionsList
    }

    private fun MapActivity.sheetTexts() = textsOf(findViewById(R.id.PD_llAddressBottomId))

    @Test
    fun pickupByMovingTheMap_theLocationButton_andASwap_endWithBothAddressesReadyForProposals() {
        val app = RuntimeEnvironment.getApplication()
        // Location permissions are granted so that the location button can return the pickup to
        // the device's place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // City 1's swap toggle is set before the map opens, so the map reads it when it starts.
        backend.setCityToggle(1, "swap_address_enabled", true)
        val map = openMap(backend)
        holder.subscribe(states)

        // the map moved under the pin: the camera's stop is geocoded into the pickup
        map.dragMapTo(LatLng(32.0684, 34.7691))
        assertTrue(map.sheetTexts().toString(), map.sheetTexts().contains("Carmel Market, Tel Aviv"))
        // The origin's latitude must match the drag target within 1e-4 degrees, about 11 m.
        assertEquals(32.0684, lastIdle!!.originLatLng!!.lat, 1e-4)

        // the map's location button brings the pickup back to where the rider stands
        DataBindingUtil.findBinding<RideMapViewBindingBase>(map.findViewById(R.id.rlMain))!!.centeringButton.tap()
        idleFor(1500)
        assertTrue(map.sheetTexts().toString(), map.sheetTexts().contains("Azrieli, Tel Aviv"))

        // the rider opens the destination field and swaps: the current place becomes the drop-off
        val sheet = map.sheet()
        sheet.destinationButton.tap()
        waitFor("the swap button") { sheet.arrivalButton.isDrawn() }
        sheet.arrivalButton.tap()
        idleFor(800)
        // After the swap, the device's place is the drop-off and the origin is cleared until a new
        // pickup is chosen.
        assertEquals("Azrieli, Tel Aviv", lastIdle!!.destinationAddress!!.defaultAddress)
        assertEquals(null, lastIdle!!.originLatLng)

        // then picks the pickup by name
        sheet.originEditText.typeIn("Carmel")
        idleFor(1500)
        val list = sheet.suggestionsList
        list.getChildAt(1).tap()
        idleFor(1500)

        // the idle state ends holding both, and the destination-ready event asked for proposals
        assertEquals(32.0684, lastIdle!!.originLatLng!!.lat, 1e-4)
        assertEquals(32.0744, lastIdle!!.destinationLatLng!!.lat, 1e-4)
        assertTrue(lastIdle!!.isReadyForProposal)
        assertTrue(proposalsRequested)
    }

    @Test
    fun theMapDraggedOutOfTheZone_saysSo_andBackInTheZoneItNoLongerDoes() {
        val map = openMap(backend)
        val ooz = listOf("Your current location is out of the service area", "Out of zone")
        map.dragMapTo(LatLng(32.175, 34.80)) // north of the city's area
        // Both out-of-zone texts must show; the sheet's texts serve as the failure message, so a
        // miss reports what was on screen.
        assertTrue(map.sheetTexts().toString(), map.sheetTexts().containsAll(ooz))
        map.dragMapTo(LatLng(32.08, 34.79))
        // Back inside the zone, neither text may remain.
        assertTrue(map.sheetTexts().toString(), map.sheetTexts().none { it in ooz })
    }

    @Test
    fun aDropoffOutOfTheZone_showsOutOfZone_andItsButtonReopensTheDestinationField() {
        val map = openMap(backend)
        holder.subscribe(states)
        val list = map.destinationSuggestions("Central Station")
        list.getChildAt(1).tap() // Central Station, Jerusalem
        idleFor(2000)
        assertTrue(map.sheetTexts().toString(), map.sheetTexts().contains("Out of zone"))
        // An out-of-zone drop-off must not start a proposal request.
        assertTrue(proposalsRequested.not())

        // the out-of-zone button opens the destination field again; an in-zone drop-off gets proposals
        (map.findViewById<View>(R.id.tvOOZTitle).parent as View).tap()
        waitFor("the destination field") { map.sheet().destinationEditText.isDrawn() }
        map.sheet().destinationEditText.typeIn("Carmel")
        idleFor(1500)
        // list is the view returned earlier; it now holds the rows for the new search, so its
        // second row is the in-zone place.
        list.getChildAt(1).tap()
        idleFor(1500)
        assertTrue(proposalsRequested)
    }

    @Test
    fun theCitysAreasAreDrawn_andAWhitelistedPickupIsChosenFromTheManualSelectionList() {
        backend.setCityToggle(1, "manual_whitelist_selection", true)
        backend.addPlace(1, "pickup", "Azrieli North Gate", 32.0760, 34.7915)
        val map = openMap(backend)
        holder.subscribe(states)
        // the city's service area (from /service_area/get) is drawn on the map
        val drawn = map.googleMap.polygons.flatMap { it.holes.flatten() } // drawn as the hole in the shade outside it
        // Two opposite corners of the area must both be among the hole points.
        assertTrue(drawn.toString(), drawn.contains(LatLng(32.00, 34.70)) && drawn.contains(LatLng(32.17, 34.90)))

        // a destination by name, while the rider stands where pickups must be whitelisted spots
        val list = map.destinationSuggestions("Carmel")
        list.getChildAt(1).tap()
        idleFor(2000)

        // the manual-selection list offers the city's pickup spots; the chosen one becomes the origin
        assertTrue(proposalsRequested.not())
        val spots = map.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvManualSelections)
        assertTrue(spots.isDrawn())
        // Each row is read as its own list of texts: first the city's existing pickup, then the
        // one added above.
        assertEquals(listOf(listOf("Azrieli"), listOf("Azrieli North Gate")), (0 until spots.childCount).map { textsOf(spots.getChildAt(it)) })
        spots.getChildAt(1).tap()
        idleFor(1500)
        // The chosen spot's coordinates become the origin exactly, compared as a maps LatLng.
        assertEquals(LatLng(32.0760, 34.7915), lastIdle!!.originLatLng!!.googleStyleLatLng)
        assertTrue(proposalsRequested)
    }

    @Test
    fun theBottomNavigationSwitchesTheSubService_savesIt_andFitsTheCameraToItsAreas() {
        backend.setCityToggle(1, "show_subservice_selector", true)
        backend.setSubServices(1, "On demand", "Airport")
        val map = openMap(backend)
        val bar = map.findViewById<SubServicesBottomNavigationBar>(R.id.PD_subServicesBottomNavigationBarId)
        assertTrue(bar.isDrawn())
        assertEquals(listOf("On demand", "Airport"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() })
        assertEquals(17f, map.googleMap.cameraPosition.zoom)

        bar.findViewById<View>(bar.menu.getItem(1).itemId).tap()
        idleFor(2000)
        // The selection is saved in SubServiceRepository, not only shown in the bar.
        assertEquals("Airport", SubServiceRepository.getInstance(map).getSelectedSubService()!!.display_name)
        // the camera fits the city's areas (32.00-32.17, 34.70-34.90)
        val camera = map.googleMap.cameraPosition
        // The target is the centre of the areas' bounds: (32.00 + 32.17) / 2 = 32.085 and (34.70 +
        // 34.90) / 2 = 34.80, each within 0.01.
        assertEquals(32.085, camera.target.latitude, 0.01)
        assertEquals(34.80, camera.target.longitude, 0.01)
        // Fitting the whole area needs a much wider view than the starting zoom of 17.
        assertTrue(camera.zoom < 12f)
    }

    @Test
    fun aSuggestionIsKeptAsAFavourite_throughTheMapsFavouriteMode() {
        val map = openMap(backend)
        holder.subscribe(states)
        val list = map.destinationSuggestions("Carmel")
        // the place's end icon: the map opens its favourite mode for a result (request code 5)
        list.getChildAt(1).findViewById<View>(R.id.arrowIcon).tap()
        idleFor(800)
        val started = shadowOf(map).nextStartedActivityForResult
        // The same started intent is used both to build the favourite screen and later to return
        // its result to the map.
        assertEquals(5, started.requestCode)
        val favourite = open(FavoritePickupDropoffActivity::class.java, started.intent)
        assertEquals(listOf("Keep Carmel Market, Tel Aviv as a favourite?", "Save", "Cancel"), dialogTexts())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bottomSheetPositiveButton).tap()
        assertEquals(Activity.RESULT_OK, shadowOf(favourite).resultCode)
        assertTrue(favourite.isFinishing)
        // Saving alone already stores the place among the custom favourites, before the map hears
        // of it.
        assertEquals(listOf("Carmel Market, Tel Aviv"), RepositoriesContainer.getInstance().favoritesAddressRepository.getCustomFavoritesOrdered().map { it.name })

        // back on the map, the answer to request 5 is the AddedFavoriteFinishedEvent: the favourites are read again
        shadowOf(map).receiveResult(started.intent, shadowOf(favourite).resultCode, shadowOf(favourite).resultIntent)
        idleFor(500)
        assertTrue(lastIdle!!.shouldRefreshFavorites)
        // and the side menu's favourites row lists it
        val favourites = open(FavoritesActivity::class.java, map.tapMenuRow("Favourites"))
        // Menu rows may carry more text after the name, so only the start of each text is matched.
        assertTrue(favourites.shownTexts().toString(), favourites.shownTexts().any { it.startsWith("Carmel Market, Tel Aviv") })
    }
}

/*
 * Opens the map screen against a RiderBackendStandIn, checks the side menu's rows in their exact
 * order, then taps the Profile row and checks which screen that tap started and that the drawer is
 * still open. After each test, the opened screens are closed first and the backend is stopped
 * last.
 */
package via.rider.menu

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import maacom.saptco.R
import via.rider.activities.ProfileActivity
import via.rider.components.ViaDrawerLayout
import via.stub.backend.RiderBackendStandIn

@RunWith(RobolectricTestRunner::class)
class SideMenuTest {
    private val backend = RiderBackendStandIn()

    @After
    fun stop() {
        closeScreens()
        backend.stop()
    }

    @Test
    fun sideMenuListsTheCityMenuAndItsProfileRowOpensTheProfile() {
        val map = openMap(backend)
        assertEquals(listOf("Profile", "Ride credit", "Pass", "Promo codes", "Scan a ticket", "Tickets", "Buy tickets",
                "Concessions", "Support centre", "Share the app", "Refer a friend", "Next journeys", "Rate your ride", "Payment", "Favourites",
                "Ride history", "Inbox", "My tickets", "Add a ticket manually", "Contact us", "Tel Aviv transit app", "City website"), map.menuRows())

        // tapMenuRow hands back the intent the tap started. Its component is null for an implicit
        // intent, so the !! on the next line fails the test there.
        val started = map.tapMenuRow("Profile")

        assertEquals(ProfileActivity::class.java.name, started.component!!.className)
        assertTrue(map.findViewById<ViaDrawerLayout>(R.id.drawerLayout).isDrawerOpen2) // the menu stays open behind the row's screen
    }
}

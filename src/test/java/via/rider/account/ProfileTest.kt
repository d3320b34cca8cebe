package via.rider.account

import android.view.View
import android.widget.TextView
import maacom.saptco.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import via.rider.activities.EditAccountInfoActivity
import via.rider.activities.ProfileActivity
import via.rider.frontend.startNetwork
import via.rider.repository.CredentialsRepository
import via.stub.backend.RiderBackendStandIn

/** The profile screen of a signed-in rider, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val backend = RiderBackendStandIn()
    private lateinit var rider: RiderBackendStandIn.Identity

    @Before
    fun start() {
        startNetwork(backend.start(0))
        deviceInTelAviv()
        rider = backend.registerRider("secret1", "Dana", "Levi", "+12025550199", "dana@example.com")
        CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(rider.id, rider.authToken)
    }

    @After
    fun stop() = backend.stop()

    private fun openProfile(): ProfileActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitFor("the account") { profile.findViewById<TextView>(R.id.tvEmail).text.isNotEmpty() }
        return profile
    }

    @Test
    fun profileShowsTheAccount_andItsRowsOpenTheirEditScreens() {
        val profile = openProfile()
        assertEquals("Dana Levi", profile.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("+12025550199", profile.findViewById<TextView>(R.id.cell_phone).text.toString())
        assertEquals("Log out", profile.findViewById<TextView>(R.id.btnLogout).text.toString())

        profile.findViewById<View>(R.id.llName).performClick()
        opens(profile, EditAccountInfoActivity::class.java)
    }
}

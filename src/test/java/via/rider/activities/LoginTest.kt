/*
 * Logs a registered rider in through the launcher's Log in button and the login form. A correct
 * phone and password save credentials and start the map, and a direct account request with those
 * credentials confirms the server accepts them. A wrong password keeps the form open and shows the
 * server's message. A web login in the rider configuration, saved through Jackson before the form
 * opens, makes the form show its web login container. Each test gets its own backend, started in
 * start and stopped in stop.
 */
package via.rider.activities

import via.rider.account.tap
import via.rider.account.isDrawn
import via.rider.account.typeIn
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.fasterxml.jackson.databind.ObjectMapper
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.frontend.call
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.frontend.startNetwork
import via.rider.managers.ActivityClassResolver
import via.rider.repository.CredentialsRepository
import via.stub.backend.RiderBackendStandIn

/** A signed-out rider who has an account logs in through the launcher's "Log in" and the login form. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var backend: RiderBackendStandIn
    /**
     * Looked up on every use, so it always refers to the application of the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = RiderBackendStandIn()
        startNetwork(backend.start(0))
    }

    @After
    fun stop() {
        backend.stop()
    }

    private fun openLogin(): LoginActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().get()
        home.findViewById<View>(R.id.btnHomeLogIn).tap()
        // The intent that HomeActivity recorded on the tap is built into the LoginActivity, as the
        // system would start it.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun type(login: LoginActivity, id: Int, text: String) = login.findViewById<TextView>(id).typeIn(text)

    /**
     * Unlike a boolean wait, this returns the first non-null value from what. Each round runs the
     * main looper's queued work, tries what and sleeps 10 ms, for at most 10 s, so network answers
     * posted to the main thread get handled.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer within 10 s")
    }

    @Test
    fun logInWithPhoneAndPassword_opensTheMapSignedInAsTheSameRider() {
        val rider = backend.registerRider("Dana", "+12025550199", "dana@example.com", "secret")
        val login = openLogin()
        val button = login.findViewById<View>(R.id.btnLogIn)
        assertFalse(login.findViewById<View>(R.id.llWebLoginContainer).isDrawn()) // no web login configured
        assertEquals("+1", login.findViewById<TextView>(R.id.country_phone_code).text.toString())
        type(login, R.id.cell_phone, "(202) 555-0199")
        assertFalse(button.isEnabled) // no password yet
        type(login, R.id.etPassword, "secret")
        button.tap()

        // Waits for the started intent, since the login request answers asynchronously.
        val map = waitFor { shadowOf(login).nextStartedActivity }
        assertEquals(ActivityClassResolver.getInstance(app).resolvedClassName, map.component!!.className)
        val who = CredentialsRepository(app).credentials.get()
        assertEquals(rider.id, who.id)
        // the new token is the one the server now takes: the account is Dana's
        val account = call<GetAccountResponse> { o ->
            GetAccountRequest(who, 1L, null, true, { o.response = it }, { o.error = it }).send()
        }
        // The request above carried the saved credentials, so a readable first name shows the
        // server took the new token; a refused token would leave response null and fail at the
        // first !!.
        assertEquals("Dana", account.response!!.riderAccount!!.riderProfile!!.name!!.firstName)
        // The map is built from the started intent and must stay open, then it is torn down so it
        // does not outlive the test.
        val controller = Robolectric.buildActivity(MapActivity::class.java, map).setup()
        assertFalse(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun wrongPassword_showsTheServersError_andKeepsTheForm() {
        backend.registerRider("Dana", "+12025550199", "dana@example.com", "secret")
        val login = openLogin()
        type(login, R.id.etEmail, "dana@example.com")
        type(login, R.id.etPassword, "wrong")
        login.findViewById<View>(R.id.btnLogIn).tap()

        // The newest dialog of any kind is taken, and the message is read from the bottom sheet's
        // own view.
        val dialog = waitFor { ShadowDialog.getLatestDialog() }
        assertEquals("Wrong phone, email or password", dialog.findViewById<TextView>(R.id.bottomSheetMessage).text.toString())
        assertFalse(login.isFinishing)
        // The form keeps the typed email and its button stays enabled, so the rider can retry at
        // once.
        assertEquals("dana@example.com", login.findViewById<TextView>(R.id.etEmail).text.toString())
        assertTrue(login.findViewById<View>(R.id.btnLogIn).isEnabled)
        assertFalse(CredentialsRepository(app).credentials.isPresent)
    }

    @Test
    fun aWebLoginInTheRiderConfiguration_showsItsButton() {
        // A minimal rider configuration whose login configuration names an integration that is
        // also listed under integrations.
        val json = """{"show_next_rides":false,"integrations":{"okta":{}},"login_configurations":{"web_login_integration":"okta"}}"""
        // Saved before the login screen opens, so the form reads it when it is built.
        ViaRiderApplication.getInstance().responseManager2
            .saveRiderConfiguration(ObjectMapper().readValue(json, GetRiderConfigurationResponse::class.java))
        assertTrue(openLogin().findViewById<View>(R.id.llWebLoginContainer).isDrawn())
    }
}

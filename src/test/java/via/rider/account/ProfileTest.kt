/*
 * Robolectric tests of a signed-in rider's profile screen and the screens it opens. Before each
 * test a new backend is started and wired into the app's network, a rider is registered on it, and
 * that rider's id and token are saved, so the app starts signed in. openProfile reaches
 * ProfileActivity the way a rider would, and each test then taps and types on real views. Tests
 * wait on the main loop for results that arrive later, then check what the screens show and what
 * the backend recorded. After each test, every screen is closed before the backend stops.
 */
package via.rider.account

import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.app.AlertDialog
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import via.rider.activities.EditProfileActivity
import android.widget.TextView
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import via.rider.activities.ChangePasswordActivity
import via.rider.activities.concessions.ConcessionsActivity
import via.rider.activities.ChangePaymentMethodActivity
import via.rider.activities.EnterVerificationCodeActivity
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
import via.rider.activities.HomeActivity
import via.rider.activities.MapActivity
import via.rider.activities.ProfileActivity
import android.view.ViewGroup
import via.rider.ViaRiderApplication
import via.rider.components.data_tracking.DataTrackingView
import via.rider.features.consent_manager.activity.ConsentManagerEditActivity
import via.rider.menu.awaitStarted
import via.rider.menu.closeScreens
import via.rider.menu.idleFor
import via.rider.menu.open
import via.rider.menu.tapMenuRow
import org.robolectric.Shadows.shadowOf
import via.rider.frontend.startNetwork
import via.rider.repository.CredentialsRepository
import via.stub.backend.RiderBackendStandIn

/** The profile screen of a signed-in rider, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own backend and
     * its own state.
     */
    private val backend = RiderBackendStandIn()
    /**
     * Set in start(); reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var rider: RiderBackendStandIn.Identity

    @Before
    fun start() {
        // This runs before the rider is registered, so the registration and every later request of
        // the screens go to this backend.
        startNetwork(backend.start(0))
        deviceInTelAviv()
        rider = backend.registerRider("Dana", "+12025550199", "dana@example.com", "secret1")
        // The credentials are saved before any activity opens, so the launcher sees a signed-in
        // rider. Later tests compare the stored token with rider.authToken.
        CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(rider.id, rider.authToken)
    }

    @After
    fun stop() {
        // Screens are closed while the backend still answers. Then the backend is stopped.
        closeScreens()
        backend.stop()
    }

    /** Launcher -> map -> the side menu's "Profile" row. */
    private fun openProfile(): ProfileActivity {
        val app = RuntimeEnvironment.getApplication()
        // The app's own launch intent is force-unwrapped, so a missing launcher entry fails the
        // test here.
        val home = open(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The idle second lets the map finish its start before the side menu is used.
        val map = open(MapActivity::class.java, home.awaitStarted()).also { idleFor(1000) }
        val profile = open(ProfileActivity::class.java, map.tapMenuRow("Profile"))
        // The email field fills only once the account has loaded, so later reads of the profile's
        // fields are not empty.
        waitFor("the account") { profile.findViewById<TextView>(R.id.tvEmail).text.isNotEmpty() }
        return profile
    }

    @Test
    fun profileShowsTheAccount_andItsRowsOpenTheirEditScreens() {
        val profile = openProfile()
        assertEquals("Dana", profile.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("+12025550199", profile.findViewById<TextView>(R.id.cell_phone).text.toString())
        assertEquals("Log out", profile.findViewById<TextView>(R.id.btnLogout).text.toString())

        // each account row opens the edit screen titled for its field, which shows that field's row only
        for ((row, texts) in listOf(R.id.llName to listOf("Dana", "Save", "Edit name"), R.id.llEmail to listOf("dana@example.com", "Save", "Edit email"),
                R.id.llPhoneNumber to listOf("+1", "2025550199", "Save", "Edit phone number"))) {
            // Every pass starts from the same profile screen. opens(...).get() returns the edit
            // screen that the tap started.
            profile.findViewById<View>(row).tap()
            val edit = opens(profile, EditAccountInfoActivity::class.java).get()
            // The whole ordered list of texts is compared, so any extra, missing or reordered view
            // fails. The phone row expects the country code "+1" and the national number as two
            // separate texts.
            assertEquals(texts, textsOf(edit.window.decorView))
        }
        // the special settings are the server's concessions
        profile.findViewById<View>(R.id.llSpecialSettings).tap()
        val concessions = opens(profile, ConcessionsActivity::class.java).get()
        // The concessions come from the server, so the test waits for them instead of asserting at
        // once.
        waitFor("concessions") { textsOf(concessions.window.decorView).containsAll(listOf("Special settings", "Wheelchair", "Senior")) }
    }

    @Test
    fun businessProfile_listedOpenedAndRemoved() {
        backend.addBusinessProfile(rider.id, "dana@other.example.com")
        // There are two business profiles, so the end of the test can show that only the tapped
        // one was removed.
        backend.addBusinessProfile(rider.id, "dana@work.example.com")
        val profile = openProfile()
        waitFor("profiles") { textsOf(profile.findViewById(R.id.rvProfiles)).containsAll(listOf("Business", "dana@work.example.com")) }

        tapText(profile.findViewById(R.id.rvProfiles), "dana@work.example.com")
        val edit = opens(profile, EditProfileActivity::class.java).get()
        assertEquals("dana@work.example.com", edit.findViewById<TextView>(R.id.tvEmail).text.toString())
        tapText(edit.window.decorView, "Remove profile") // the drawn copy of the button (the other shows with the keyboard)
        val confirm = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        // The confirmation button is tapped only once it is drawn.
        waitFor("the confirmation") { confirm.isDrawn() }
        confirm.tap()
        // The edit screen finishing shows that the removal went through.
        waitFor("removal") { edit.isFinishing }

        val again = openProfile()
        waitFor("profiles") { textsOf(again.findViewById(R.id.rvProfiles)).contains("dana@other.example.com") }
        assertFalse(textsOf(again.findViewById(R.id.rvProfiles)).contains("dana@work.example.com"))
    }

    @Test
    fun newBusinessProfile_paysWithTheChosenCard_andIsChosen() {
        val card = backend.addCard(rider.id)
        backend.addBusinessProfile(rider.id, "dana@work.example.com")
        val profile = openProfile()
        waitFor("profiles") { textsOf(profile.findViewById(R.id.rvProfiles)).contains("New profile") }
        tapText(profile.findViewById(R.id.rvProfiles), "New profile")
        val started = profile.awaitStarted()
        val create = open(ChangePaymentMethodActivity::class.java, started)
        val done = create.findViewById<View>(R.id.create_button)
        assertFalse(done.isEnabled) // no card chosen yet
        tapText(create.findViewById(R.id.rvPaymentDefaults), "Credit card")
        done.tap()
        waitFor("the new profile") { create.isFinishing }
        // Robolectric does not pass results between activities by itself. receiveResult delivers
        // the create screen's result code and intent to the profile's onActivityResult.
        shadowOf(profile).receiveResult(started, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        closeScreens(create) // back on the profile, which chooses the new profile once the account is in
        waitFor("the choice") { backend.chosenPersona(rider.id) == "SELF_BUSINESS dana@example.com $card" }
        waitFor("the announcement") { dialogTexts().contains("Receipts of its rides go to dana@example.com") }
        // The expected order is: the new business profile first, then Personal, then the earlier
        // business profile, and the "New profile" entry last.
        assertEquals(listOf("Business", "dana@example.com", "Credit card", "Personal", "Credit card", "Business", "dana@work.example.com", "New profile"),
            textsOf(openProfile().findViewById(R.id.rvProfiles)))
    }

    @Test
    fun newPhone_savedWithTheCodeSentToIt() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.llPhoneNumber).tap()
        val edit = opens(profile, EditAccountInfoActivity::class.java).get()
        edit.findViewById<EditText>(R.id.cell_phone).typeIn("2025550177")
        edit.findViewById<View>(R.id.btnAction).tap()
        val code = opens(edit, EnterVerificationCodeActivity::class.java).get()
        code.findViewById<EditText>(R.id.etVerificationCode).typeIn(backend.codeSentTo("+12025550177"))
        code.findViewById<View>(R.id.tvVerify).tap()
        waitFor("the update") { code.isFinishing }

        val again = openProfile()
        assertEquals("+12025550177", again.findViewById<TextView>(R.id.cell_phone).text.toString())
    }

    @Test
    fun changePassword_wrongCurrentPasswordRefused_thenChanged() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.change_password_link).tap()
        val screen = opens(profile, ChangePasswordActivity::class.java).get()
        val send = screen.findViewById<TextView>(R.id.tvNext)
        assertEquals("Change password", send.text.toString())

        screen.findViewById<EditText>(R.id.etCurrentPassword).typeIn("wrong")
        screen.findViewById<EditText>(R.id.etNewPassword).typeIn("secret2")
        // offline: the app says so, and once the dialog is closed the button takes a tap again
        val connectivity = screen.getSystemService(ConnectivityManager::class.java)
        val network = shadowOf(connectivity)
        val online = connectivity.activeNetworkInfo
        // A null active network makes the device look offline.
        network.setActiveNetworkInfo(null)
        send.tap()
        waitFor("no connection") { dialogTexts().contains(screen.getString(R.string.dialog_no_connection_title)) }
        tapDialogButton("OK")
        network.setActiveNetworkInfo(online)
        assertTrue(send.isClickable)
        send.tap()
        // The refusal comes from the backend, which rejects the wrong current password.
        waitFor("refusal") { dialogTexts().contains("The current password is wrong") }
        tapDialogButton("OK")

        screen.findViewById<EditText>(R.id.etCurrentPassword).typeIn("secret1")
        screen.findViewById<EditText>(R.id.etNewPassword).typeIn("secret2")
        send.tap()
        waitFor("confirmation") { dialogTexts().contains("Password changed") }
        // A successful change leaves a new token in the stored credentials. The token from
        // registration must no longer be there.
        assertNotEquals(rider.authToken, CredentialsRepository(screen).credentials.get().authToken)
    }

    @Test
    fun logOut_revokesTheSession() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.btnLogout).tap()
        waitFor("the question") { dialogTexts().contains("Do you want to log out?") }
        tapDialogButton("Log out")
        assertTrue(profile.isFinishing)
        waitFor("logout") { backend.accountState(rider.id) == "logged out" }
    }

    @Test
    fun deleteAccount_fromTheProfilesPrivacyEntry() {
        val profile = openProfile()
        waitFor("delete entry") { textsOf(profile.findViewById(R.id.privacySettingsLayout)).contains("Delete account") }
        assertTrue(textsOf(profile.findViewById(R.id.privacySettingsLayout)).contains("Privacy settings"))
        tapText(profile.findViewById(R.id.privacySettingsLayout), "Delete account")
        waitFor("the question") { dialogTexts().contains("Delete your account?") }
        tapDialogButton("Delete account")
        waitFor("deletion") { backend.accountState(rider.id) == "deleted" }
        // After deletion the stored credentials are removed, so the rider is signed out.
        waitFor("sign-out") { !CredentialsRepository(profile).credentials.isPresent }
    }

    @Test
    fun consentChangedInThePrivacySettings_readsBackChanged_afterReopeningAndANewStart() {
        fun openSettings(profile: ProfileActivity): ConsentManagerEditActivity {
            waitFor("privacy settings") { textsOf(profile.findViewById(R.id.privacySettingsLayout)).contains("Privacy settings") }
            tapText(profile.findViewById(R.id.privacySettingsLayout), "Privacy settings")
            return open(ConsentManagerEditActivity::class.java, profile.awaitStarted())
        }
        // single() needs exactly one child with this key; none or two throw. Every child of the
        // container must be a DataTrackingView, or the cast fails.
        fun analytics(settings: ConsentManagerEditActivity) = settings.findViewById<ViewGroup>(R.id.data_tracking_container)
            .let { c -> (0 until c.childCount).map { c.getChildAt(it) as DataTrackingView }.single { it.key == "analytics_tracking" } }
        val profile = openProfile()
        val settings = openSettings(profile)
        // Analytics starts unchecked, so a checked box later can only come from the change made
        // here.
        assertFalse(analytics(settings).isChecked)
        analytics(settings).findViewById<View>(R.id.checkBox).tap()
        settings.findViewById<View>(R.id.save_data_tracking_settings).tap()
        shadowOf(profile).receiveResult(settings.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        // The server's copy must read GRANTED before the screen is reopened.
        waitFor("the server's copy") { backend.consent(rider.id)["analytics_tracking"] == "GRANTED" }
        closeScreens(settings)
        assertTrue(analytics(openSettings(profile)).isChecked)
        // a new start: the process's cached account is gone, the launcher opens the map and the profile again
        closeScreens()
        ViaRiderApplication.getInstance().responseManager2.clear()
        assertTrue(analytics(openSettings(openProfile())).isChecked)
    }

    @Test
    fun emailWarningOnTheIdleMap_goesOnceTheServerHasTheEmailVerified() {
        val app = RuntimeEnvironment.getApplication()
        // This uses the same launcher-to-map path as openProfile, but it stays on the map.
        val home = open(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val map = open(MapActivity::class.java, home.awaitStarted()).also { idleFor(1000) }
        val warning = map.findViewById<View>(R.id.card)
        // The warning's visible texts must be exactly this one line.
        waitFor("the warning") { warning.isDrawn() && textsOf(warning) == listOf("Please verify your email") }
        // The email is verified only on the server. The warning goes away only after the refresh
        // tap makes the app ask again.
        backend.verifyEmail(rider.id)
        warning.findViewById<View>(R.id.btnRefresh).tap()
        waitFor("the warning gone") { !warning.isDrawn() }
    }

    @Test
    fun resendVerificationEmail_fromTheProfile() {
        val profile = openProfile()
        val resend = profile.findViewById<View>(R.id.resendEmailView)
        // The rider's email starts unverified, so the resend view shows this note.
        assertTrue(textsOf(resend).contains("Your e-mail address is not verified yet."))
        tapText(resend, "Resend")
        // The backend records what it sent, so the test checks for an email to the rider's
        // address.
        waitFor("email") { backend.sent().contains("EMAIL:dana@example.com") }
        waitFor("note") { textsOf(resend).contains("Verification e-mail sent. Check your inbox.") }
    }
}

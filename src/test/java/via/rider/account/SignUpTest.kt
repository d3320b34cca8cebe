/*
 * Drives rider sign-up end to end under Robolectric. The launcher's HomeActivity opens the sign-up
 * form, and the form is filled. Next leads through the consent intro to the verification-code
 * screen, and a correct code then starts the map, or the payment step when the backend asks for
 * billing. The helpers must run in the order openForm, fill, nextThroughConsent, enterCode,
 * because each works on the screen the previous one left open. Assertions read the screens, the
 * saved credentials and what the backend recorded: codes sent, consent answers and messages.
 */
package via.rider.account

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import org.junit.Assert.assertFalse
import android.widget.TextView
import maacom.saptco.R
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
import via.rider.activities.AddPaymentMethodActivity
import via.rider.activities.EnterVerificationCodeActivity
import via.rider.activities.HomeActivity
import via.rider.activities.MapActivity
import via.rider.activities.SignUpActivity
import via.rider.features.consent_manager.activity.ConsentManagerIntroActivity
import via.rider.features.consent_manager.activity.ConsentManagerEditActivity
import via.rider.components.data_tracking.DataTrackingView
import via.rider.analytics.AnalyticsManager
import via.rider.activities.ProfileActivity
import via.rider.menu.awaitStarted
import via.rider.menu.closeScreens
import via.rider.menu.idleFor
import via.rider.menu.open
import via.rider.menu.shownTexts
import via.rider.menu.shownViews
import via.rider.activities.EditCreditCardActivity
import via.rider.menu.tapMenuRow
import via.sdk.consentmanager.ConsentResult
import via.sdk.consentmanager.ConsentType
import android.view.ViewGroup
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity
import via.rider.frontend.startNetwork
import via.rider.managers.ActivityClassResolver
import via.rider.util.LocationProvider
import via.rider.repository.CredentialsRepository
import via.rider.repository.RiderConfigurationRepository
import via.stub.backend.RiderBackendStandIn

/** Sign-up as a new rider does it, from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    /**
     * JUnit builds a new test instance for every test, so each test gets its own backend and no
     * riders, codes or toggles carry over.
     */
    private val backend = RiderBackendStandIn()

    @Before
    fun start() {
        // The app's network layer is pointed at this backend before any screen is built.
        startNetwork(backend.start(0))
        deviceInTelAviv()
    }

    @After
    fun stop() = backend.stop()

    /** Launcher -> form -> Next; returns the form once the configuration it reads has arrived. */
    private fun openForm(): SignUpActivity {
        val app = RuntimeEnvironment.getApplication()
        // The activity is built from the package's launch intent rather than a hand-made one, so
        // the manifest decides where the flow starts.
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        home.findViewById<TextView>(R.id.btnHomeSignUp).tap()
        // In Robolectric the tap only records the start; opens takes the recorded start from
        // HomeActivity and builds the form.
        val form = opens(home, SignUpActivity::class.java).get()
        // Polls until the rider configuration's consent type is set, so filling and tapping Next
        // never race the configuration request the form reads.
        waitFor("configuration") { RiderConfigurationRepository.getInstance(form).riderConfigurationConsentType != null }
        return form
    }

    /**
     * Only first name and phone vary between tests, and the email is built from the lower-cased
     * first name, so riders with different first names get different emails.
     */
    private fun fill(form: SignUpActivity, first: String, phone: String) {
        form.findViewById<EditText>(R.id.first_name).typeIn(first)
        form.findViewById<EditText>(R.id.last_name).typeIn("Levi")
        form.findViewById<EditText>(R.id.etEmail).typeIn("${first.lowercase()}@example.com")
        form.findViewById<EditText>(R.id.cell_phone).typeIn(phone)
        form.findViewById<EditText>(R.id.etPassword).typeIn("secret1")
    }

    /** Next, the consent intro's "Allow all" (or [choice]), then the code screen (the stand-in sent a code). */
    private fun nextThroughConsent(form: SignUpActivity, choice: Int = R.id.btnConsentAllow): EnterVerificationCodeActivity {
        val next = form.findViewById<TextView>(R.id.toolbar_button)
        // Next must carry its label and be drawn and enabled before the tap, so a disabled button
        // fails here instead of the tap silently doing nothing.
        assertEquals("Next", next.text.toString())
        assertTrue(next.isDrawn() && next.isEnabled)
        next.tap()
        val intro = opens(form, ConsentManagerIntroActivity::class.java).get()
        // choice is the view id tapped on the intro: btnConsentAllow by default, or btnConsentDeny
        // to refuse the optional tracking.
        intro.findViewById<TextView>(choice).tap()
        assertTrue(intro.isFinishing)
        // Robolectric does not deliver activity results by itself, so the form's pending request
        // is taken from its queue and the intro's result code and data are handed back to the
        // form, which then starts the code screen.
        val request = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(request.intent, shadowOf(intro).resultCode, shadowOf(intro).resultIntent)
        return opens(form, EnterVerificationCodeActivity::class.java).get()
    }

    private fun enterCode(screen: EnterVerificationCodeActivity, code: String) {
        screen.findViewById<EditText>(R.id.etVerificationCode).typeIn(code)
        screen.findViewById<TextView>(R.id.tvVerify).tap()
    }

    @Test
    fun signUpFromTheLauncher_wrongCodeRefused_thenTheMapOpensWithItsWelcome() {
        val form = openForm()
        fill(form, "Dana", "(202) 555-0199")
        val code = nextThroughConsent(form)

        // Picks a code that is certainly wrong: 0000, unless that happens to be the code the
        // backend sent, in which case 9999. The backend keys sent codes by the number in
        // international form with +1, not as typed with parentheses, spaces and a dash.
        enterCode(code, "0000".takeIf { it != backend.codeSentTo("+12025550199") } ?: "9999")
        waitFor("refusal") { dialogTexts().contains("The code is wrong. Check the SMS and try again") }

        // The real code; the !! fails the test if the backend never sent a code to this number.
        enterCode(code, backend.codeSentTo("+12025550199")!!)
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept
        // across polls instead of being lost on the next call.
        waitFor("the map") { intent = intent ?: shadowOf(code).nextStartedActivity; intent != null }
        // The map class is whatever ActivityClassResolver resolves at runtime, so the started
        // component is compared with that rather than with MapActivity by name.
        assertEquals(ActivityClassResolver.getInstance(code).resolvedClassName, intent!!.component!!.className)
        assertEquals("Welcome, Dana", intent!!.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"))
        assertTrue(intent!!.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false))
        assertTrue(CredentialsRepository(code).credentials.isPresent)
        // LocationProvider is initialised before the map is built, as every test here does before
        // opening the map.
        LocationProvider.init(code.application)
        val map = Robolectric.buildActivity(MapActivity::class.java, intent).setup()
        try {
            waitFor("the welcome") { dialogTexts().contains("Welcome, Dana") }
        } finally {
            // The teardown sits in finally so that a failed wait does not leave the map running
            // into the next test.
            map.pause().stop().destroy()
        }
    }

    @Test
    fun consentDeniedAtSignUp_isKeptAnsweredWithTheAccount_andAnalyticsEventsAreRefused() {
        val form = openForm()
        fill(form, "Gil", "(202) 555-0166")
        val code = nextThroughConsent(form, R.id.btnConsentDeny)
        enterCode(code, backend.codeSentTo("+12025550166")!!)
        // The map's start intent, waited for on the code screen and opened further down.
        val mapStart = code.awaitStarted()
        val rider = CredentialsRepository(code).credentials.get().id
        // Denying at the intro rejects both optional kinds while essential stays granted, and the
        // backend stores the answer against the new rider's id.
        assertEquals(mapOf("analytics_tracking" to "REJECTED", "marketing_tracking" to "REJECTED", "essential_tracking" to "GRANTED"),
            backend.consent(rider))
        LocationProvider.init(code.application)
        try {
            // the account's answer carries the choice: the profile's privacy settings show it
            val map = open(MapActivity::class.java, mapStart).also { idleFor(1000) }
            val profile = open(ProfileActivity::class.java, map.tapMenuRow("Profile"))
            waitFor("privacy settings") { textsOf(profile.findViewById(R.id.privacySettingsLayout)).contains("Privacy settings") }
            tapText(profile.findViewById(R.id.privacySettingsLayout), "Privacy settings")
            val settings = open(ConsentManagerEditActivity::class.java, profile.awaitStarted())
            // Every child of the container is cast to DataTrackingView, so a child of any other
            // kind fails the test with a cast error.
            val switches = settings.findViewById<ViewGroup>(R.id.data_tracking_container).let { c -> (0 until c.childCount).map { c.getChildAt(it) as DataTrackingView } }
            assertEquals(mapOf("essential_tracking" to true, "analytics_tracking" to false, "marketing_tracking" to false),
                switches.associate { it.key to it.isChecked })
            // and the analytics check follows it
            val consent = AnalyticsManager.getInstance(map).consentManager
            // An event needing ANALYTICS is refused while one needing only OPERATIONAL passes, so
            // the refusal comes from the stored answer and not from a blanket block.
            assertEquals(ConsentResult.Failure, consent.verify("ride_booked", setOf(ConsentType.ANALYTICS)))
            assertTrue(consent.verify("ride_booked", setOf(ConsentType.OPERATIONAL)) is ConsentResult.Success)
        } finally {
            closeScreens()
        }
    }

    @Test
    fun missingFirstName_refusedWithTheAppsMessage() {
        val form = openForm()
        fill(form, "", "(202) 555-0123")
        // An empty first name keeps the toolbar's Next disabled, so the form can only be sent
        // through the keyboard action below.
        assertFalse(form.findViewById<TextView>(R.id.toolbar_button).isEnabled)
        // the keyboard's Next on the phone field still sends the form
        form.findViewById<EditText>(R.id.cell_phone).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        waitFor("refusal") { dialogTexts().contains("Please enter your first name") }
    }

    @Test
    fun aPhoneInUse_typedInAnotherFormat_isRefusedWithTheServersMessage() {
        // The existing rider is stored in international form while the new one types a dashed
        // national form, so the server must treat the two as the same number and answer with its
        // own message.
        backend.registerRider("Dana", "+12025550199", "dana@example.com", "secret1")
        val form = openForm()
        fill(form, "Noa", "202-555-0199")
        form.findViewById<TextView>(R.id.toolbar_button).tap()
        waitFor("refusal") { dialogTexts().contains("An account with these details exists; log in instead") }
    }

    @Test
    fun aPhoneNotValidForItsCountry_isRefusedAndNoCodeIsSent() {
        val form = openForm()
        fill(form, "Noa", "1234567")
        form.findViewById<TextView>(R.id.toolbar_button).tap()
        waitFor("refusal") { dialogTexts().contains("This phone number is not valid. Check it and try again") }
        // The backend recorded no SMS: the number is refused before any code goes out.
        assertEquals(emptyList<String>(), backend.sent())
    }

    @Test
    fun paymentStep_aDeclinedCardStaysThere_anAcceptedOneCreatesTheAccountWithIt() {
        // Makes sign-up ask for a payment method, so a correct code leads to
        // PaymentMethodsLoaderActivity instead of the map.
        backend.setSignUpBillingType("credit_card")
        val form = openForm()
        fill(form, "Omer", "(415) 555-0172")
        val code = nextThroughConsent(form)
        enterCode(code, backend.codeSentTo("+14155550172")!!)
        // the rider has no account yet: the server still answers the methods it offers
        val loader = opens(code, PaymentMethodsLoaderActivity::class.java).get()
        val step = opens(loader, AddPaymentMethodActivity::class.java).get()
        waitFor("the methods") { textsOf(step.window.decorView).containsAll(listOf("Credit card", "Voucher")) }
        tapText(step.window.decorView, "Credit card")
        idleFor(100)
        // Card fields are found by hint among the touchable EditTexts of the methods list; single
        // fails if a hint matches no field or more than one.
        val fields = step.findViewById<ViewGroup>(R.id.llPaymentMethods).touchables.filterIsInstance<EditText>()
        listOf("Card number" to "4111111111111111", "MM/YY" to "09/31", "CVV" to "123", "Billing zip" to "94107").forEach { (hint, text) ->
            fields.single { it.hint == hint }.typeIn(text)
        }
        step.shownViews("OK").tap()
        // Payments are refused until setPaymentsAccepted(true) further down, so the first OK
        // brings the generic error.
        waitFor("the refusal") { dialogTexts().contains("Something went wrong. Please try again.") }
        // The step stays open and no credentials exist, so the declined card did not create an
        // account.
        assertFalse(step.isFinishing)
        assertFalse(CredentialsRepository(step).credentials.isPresent)
        tapDialogButton("OK")
        backend.setPaymentsAccepted(true)
        step.shownViews("OK").tap()
        val mapStart = step.awaitStarted()
        assertTrue(CredentialsRepository(step).credentials.isPresent)
        LocationProvider.init(step.application)
        try {
            val map = open(MapActivity::class.java, mapStart)
            waitFor("the welcome") { dialogTexts().contains("Welcome, Omer") }
            tapDialogButton("OK")
            // The saved card appears by the last four digits of the number typed above.
            assertTrue(open(EditCreditCardActivity::class.java, map.tapMenuRow("Payment")).shownTexts().contains("Visa ••1111"))
        } finally {
            closeScreens()
        }
    }
}

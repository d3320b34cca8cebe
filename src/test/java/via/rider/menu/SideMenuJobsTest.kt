/*
 * Robolectric tests that open the map screen against a local backend object, tap a side-menu row
 * and follow the screen or intent it starts. Each test drives that screen by tapping views, typing
 * text, calling web-view bridges by reflection or feeding a QR frame to the camera. It then checks
 * both what the screen shows and what the backend recorded. Many flows run twice: first the
 * backend refuses or can't be reached, then it accepts, so the error path and the success path are
 * both covered. Screens must be closed, and the backend stopped, after each test.
 */
package via.rider.menu

import via.rider.account.tap
import via.rider.account.typeIn
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Switch
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import java.text.DateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import maacom.saptco.R
import via.rider.activities.GenericWebViewActivity
import via.rider.activities.EditCreditCardActivity
import via.rider.activities.EditPaymentMethodsActivity
import via.rider.activities.FavoritesActivity
import via.rider.activities.HistoryActivity
import via.rider.activities.InboxActivity
import via.rider.activities.ProfileActivity
import android.view.ViewGroup
import via.rider.frontend.call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.AcceptProposalRequest
import via.rider.frontend.request.ProposalRequest
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.activities.concessions.ConcessionsActivity
import via.rider.activities.PromoCodesActivity
import via.rider.activities.RideCreditActivity
import via.rider.activities.nextrides.MyNextJourneysActivity
import via.rider.activities.SpreadTheLoveActivity
import via.rider.activities.ViaPassActivity
import via.rider.activities.support.SupportCenterActivity
import via.rider.activities.tickets.AddTicketActivity
import via.rider.activities.tickets.TicketsActivity
import via.rider.activities.tickets.WebTicketsActivity
import via.rider.account.dialogTexts
import via.rider.account.tapDialogButton
import via.rider.account.tapText
import via.rider.account.waitFor
import via.rider.components.CheckableImageView
import android.graphics.Bitmap
import android.graphics.Color
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import via.rider.account.isDrawn
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity
import via.stub.backend.RiderBackendStandIn

/** The side menu's jobs, each started from its row on the map screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SideMenuJobsTest {
    /**
     * JUnit 4 builds a new instance of this class for each test method, so every test starts with
     * its own backend holding no cards, tickets or rides, and with payments refused until a test
     * calls setPaymentsAccepted(true).
     */
    private val backend = RiderBackendStandIn()

    /**
     * Runs after every test, including those that already stopped the backend mid-test to make the
     * server unreachable; screens are closed before the backend is stopped.
     */
    @After
    fun stop() {
        closeScreens()
        backend.stop()
    }

    /** The rider, who let the app use the camera, points the scan screen's camera at a QR code of [text]. */
    private fun AddTicketActivity.pointCameraAtQrCode(text: String) {
        // Fails at once if the scanner view is not drawn, so a frame is never fed to a screen that
        // isn't showing the scanner.
        assertTrue(findViewById<View>(R.id.qrScanView).isDrawn())
        // Encodes the text as a 240 by 240 QR bit matrix; each true bit is a dark module.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val picture = Bitmap.createBitmap(code.width, code.height, Bitmap.Config.ARGB_8888)
        // Copies the matrix into the bitmap one pixel at a time, black for a set bit and white
        // otherwise; code[x, y] is the matrix's get(x, y) called through Kotlin's index operator.
        for (x in 0 until code.width) for (y in 0 until code.height) picture.setPixel(x, y, if (code[x, y]) Color.BLACK else Color.WHITE)
        // Gives the drawn picture to the camera provider for this activity, then idles so the
        // screen can handle the frame before the caller checks the result.
        ProcessCameraProvider.pointCameraAt(this, picture)
        idleFor()
    }

    @Test
    fun nextJourneysListsTheBookedRideAndCancelsIt() {
        val map = openMap(backend)
        // Ride start in epoch seconds, one day ahead: with the clock at 1,700,000,000 s the start
        // is 1,700,086,400 s.
        val start = System.currentTimeMillis() / 1000 + 86_400
        val rideId = backend.bookRide(rider.id, start)
        val started = map.tapMenuRow("Next journeys")
        val journeys = open(MyNextJourneysActivity::class.java, started)
        idleFor(1000)
        // Date takes milliseconds, hence start * 1000; the list must show the start in the default
        // locale's date-time format, exactly as DateFormat produces it.
        assertTrue(journeys.shownTexts().contains(DateFormat.getDateTimeInstance().format(Date(start * 1000))))
        journeys.shownViews("Cancel ride").tap()
        idleFor(1000)
        // The cancel must reach the backend as well as empty the list.
        assertEquals(true, backend.rideCancelled(rideId))
        assertTrue(journeys.shownTexts().contains("You have no upcoming journeys"))
        assertFalse(journeys.shownTexts().contains("Cancel ride"))
        // back to the map to set a pickup time: the map closes its menu
        val drawer = map.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout)
        // The drawer was opened by tapping the menu row; this tap finishes the journeys screen
        // with RESULT_OK.
        journeys.shownViews("Set a pickup time").tap()
        assertEquals(Activity.RESULT_OK, shadowOf(journeys).resultCode)
        // Robolectric does not hand a finished activity's result back on its own, so the map
        // receives it here under the intent that started the journeys screen.
        shadowOf(map).receiveResult(started, shadowOf(journeys).resultCode, shadowOf(journeys).resultIntent)
        // 40 idles of 25 ms make one second; computeScroll advances the drawer's slide frame by
        // frame, and without it the drawer would not reach its closed state.
        repeat(40) { idleFor(25); drawer.computeScroll() } // the closing slide's frames
        assertFalse(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
    }

    @Test
    fun favouritesHistoryInboxMyTicketsAndAddManually_openFromTheirRows_andTheLinksOpenTheirAppAndPage() {
        val map = openMap(backend)
        // Each triple is a menu row, the screen it must start and a text that screen must show;
        // the two ticket rows both start the web tickets screen, each showing its own text.
        for ((row, screen, shows) in listOf(Triple("Favourites", FavoritesActivity::class.java, "No saved places yet"),
                Triple("Ride history", HistoryActivity::class.java, "No past rides to show"), Triple("Inbox", InboxActivity::class.java, "No messages yet"),
                Triple("My tickets", WebTicketsActivity::class.java, "rider tickets"), Triple("Add a ticket manually", WebTicketsActivity::class.java, "add ticket"))) {
            val opened = open(screen, map.tapMenuRow(row))
            // The shown texts are the failure message, so a miss prints what the screen did show.
            assertTrue(opened.shownTexts().toString(), opened.shownTexts().contains(shows))
            // Each screen is closed before the next row is tapped.
            closeScreens(opened)
        }
        // These two rows start an intent rather than an in-app screen, so only the intent's data
        // string is checked.
        assertEquals("market://details?id=il.co.telaviv.transit", map.tapMenuRow("Tel Aviv transit app").dataString)
        assertEquals("https://example.com/tel-aviv", map.tapMenuRow("City website").dataString)
    }

    @Test
    fun rideHistoryListsTheRidesTheRiderBookedAndFinished() {
        // The block given to openMap registers a rider with password "pw" and has them book and
        // finish a ride before the map is shown.
        val map = openMap(backend) { registerRider("pw").also { bookAndFinishARide(it) } }
        val history = open(HistoryActivity::class.java, map.tapMenuRow("Ride history"))
        idleFor(500)
        // single fails if zero or several shown texts name this route; the matching text is split
        // into its lines.
        val row = history.shownTexts().single { it.contains("Azrieli → Carmel Market") }.lines()
        assertEquals(3, row.size) // its date, the way, how it ended and its price
        // The third line carries both the ending and the price, with exactly two decimals, e.g.
        // "Completed · 18.40 ILS".
        assertTrue(row.toString(), row[0].isNotBlank() && row[2].matches(Regex("Completed · \\d+\\.\\d{2} ILS")))
    }

    /** The rider books a ride from Azrieli to Carmel Market with the app's requests; the driver ends it. */
    private fun bookAndFinishARide(me: RiderBackendStandIn.Identity) {
        val who = WhoAmI(me.id, me.authToken, me.accountType)
        val client = ClientInfo("rider", "1.0.0", "android", "15", "robolectric", "en")
        // Asks for a ride offer between the two points for one passenger; call collects the
        // response or error through the two callbacks.
        val offered = call<ProposalResponse> { o -> ProposalRequest(who, 1L, client, LatLng(32.0744, 34.7920), LatLng(32.0684, 34.7691), 1, { o.response = it }, { o.error = it }).send() }
        // Accepts the first proposal offered; the !! throws if the backend offered none.
        val booked = call<AcceptProposalResponse> { o -> AcceptProposalRequest(who, client, 1L, offered.response!!.proposals!![0].proposal.proposalId, { o.response = it }, { o.error = it }).send() }
        // Marks the booked ride completed on the server, so history lists it as a finished ride.
        backend.moveRide(booked.response!!.rideId!!, "COMPLETED")
    }

    @Test
    fun billingListsTheStoredCard() {
        val map = openMap(backend) { registerRider("pw").also { addCard(it.id) } }
        // With a stored card the Payment row opens the billing list directly; without one it opens
        // the payment-methods loader, as the next test shows.
        val billing = open(EditCreditCardActivity::class.java, map.tapMenuRow("Payment"))
        assertTrue(billing.shownTexts().containsAll(listOf("Personal", "Credit card")))
    }

    @Test
    fun aCardIsAddedOnceThePaymentIsAccepted_andTheBillingListAndProfileShowIt() {
        val map = openMap(backend) { registerRider("Dana", "+12025550199", "dana@example.com", "pw")}
        val loader = open(PaymentMethodsLoaderActivity::class.java, map.tapMenuRow("Payment"))
        // The loader starts the add-payment screen itself; awaitStarted returns that intent.
        val add = open(EditPaymentMethodsActivity::class.java, loader.awaitStarted())
        tapText(add.window.decorView, "Credit card")
        idleFor(100)
        val form = add.findViewById<ViewGroup>(R.id.llPaymentMethods)
        // Each card field is found by its hint among the form's touchable views; single fails if a
        // hint matches no EditText or more than one.
        listOf("Card number" to "4111111111111111", "MM/YY" to "12/30", "CVV" to "123", "Billing zip" to "12345").forEach { (hint, text) ->
            (form.touchables.single { it is EditText && it.hint == hint } as EditText).typeIn(text) // the card form's fields, by their hints
        }
        add.shownViews("OK").tap()
        idleFor()
        // The backend still refuses payments, so the first OK only shows an error and stores no
        // card.
        assertTrue(dialogTexts().contains("Something went wrong. Please try again."))
        ShadowDialog.getLatestDialog().dismiss()
        backend.setPaymentsAccepted(true)
        add.shownViews("OK").tap()
        idleFor()
        // Once payments are accepted the add screen finishes after OK.
        assertTrue(add.isFinishing)
        closeScreens(loader)
        // the billing list (the rider's personal profile) and the profile's payment row show the stored card
        val billing = open(EditCreditCardActivity::class.java, map.tapMenuRow("Payment"))
        // The card is shown by brand and its last four digits, here "Visa ••1111".
        assertTrue(billing.shownTexts().containsAll(listOf("Personal", "Visa ••1111")))
        tapText(billing.window.decorView, "Visa ••1111")
        // Tapping the stored card goes through the loader again, and the loader opens the edit
        // screen for that card.
        val editing = open(EditPaymentMethodsActivity::class.java, open(PaymentMethodsLoaderActivity::class.java, billing.awaitStarted()).awaitStarted())
        assertTrue(editing.shownTexts().containsAll(listOf("Credit card", "Enter new details")))
        closeScreens(billing)
        val profile = open(ProfileActivity::class.java, map.tapMenuRow("Profile"))
        idleFor(500)
        // The profile's payment row shows brand and last digits as separate texts.
        assertTrue(profile.shownTexts().containsAll(listOf("Payment method", "Visa", "1111")))
    }

    @Test
    fun concessionIsSwitchedOnWithItsField_aMissingOrRefusedValueIsNotSaved() {
        val map = openMap(backend)
        val screen = open(ConcessionsActivity::class.java, map.tapMenuRow("Concessions"))
        assertTrue(screen.shownTexts().containsAll(listOf("Concessions", "Wheelchair", "Wheelchair-accessible vehicle", "Senior")))
        val list = screen.findViewById<RecyclerView>(R.id.rvConcessions)
        // The view holder is looked up again on every call, because the list may rebind its rows
        // after each change.
        fun wheelchair() = list.findViewHolderForAdapterPosition(0)!!.itemView
        fun switchOn() {
            // The switch is marked pressed before the tap, as a real touch would leave it.
            wheelchair().findViewById<Switch>(R.id.switchConcession).apply { isPressed = true; tap() }
            idleFor(100)
        }
        switchOn()
        val apply = wheelchair().findViewById<View>(R.id.btnConcessionApply)
        assertTrue(textsOf(wheelchair()).contains("Disability card number"))
        // Apply stays disabled while the card number field is empty.
        assertFalse(apply.isEnabled) // the card number is missing: the app sends nothing
        // A 13-digit number the backend refuses: an error dialog appears and the switch turns back
        // off.
        wheelchair().findViewById<EditText>(R.id.etDynamicField).typeIn("1234567890123")
        wheelchair().findViewById<View>(R.id.btnConcessionApply).tap()
        idleFor()
        assertTrue(textsOf(ShadowDialog.getLatestDialog().window!!.decorView).contains("Disability card number is not valid"))
        ShadowDialog.getLatestDialog().dismiss()
        assertFalse(wheelchair().findViewById<Switch>(R.id.switchConcession).isChecked)

        switchOn()
        // A number the backend accepts; the screen is then closed so that reopening it reads the
        // saved state.
        wheelchair().findViewById<EditText>(R.id.etDynamicField).typeIn("1234")
        wheelchair().findViewById<View>(R.id.btnConcessionApply).tap()
        idleFor()
        closeScreens(screen)
        // kept by the server: opened again, it shows the concession on with its card number
        val again = open(ConcessionsActivity::class.java, map.tapMenuRow("Concessions"))
        val row = again.findViewById<RecyclerView>(R.id.rvConcessions).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<Switch>(R.id.switchConcession).isChecked)
        // The reopened row shows the switch on and the same card number.
        assertEquals("1234", row.findViewById<EditText>(R.id.etDynamicField).text.toString())
    }

    @Test
    fun theWheelchairAccessibleVehicleChoiceThatIsNotSaved_showsTheErrorAndGoesBack() {
        // With this city toggle set, the first concessions row is the wheelchair-accessible
        // vehicle choice.
        backend.setCityToggle(1, "display_wav_toggle_in_map", true)
        val screen = open(ConcessionsActivity::class.java, openMap(backend).tapMenuRow("Concessions"))
        val list = screen.findViewById<RecyclerView>(R.id.rvConcessions)
        fun wav() = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Switch>(R.id.switchConcession)
        assertTrue(textsOf(list.findViewHolderForAdapterPosition(0)!!.itemView).contains("Wheelchair accessible vehicle"))
        assertFalse(wav().isChecked)
        // The backend is stopped before the switch is tapped, so the save cannot reach the server.
        backend.stop() // the server can't be reached
        wav().apply { isPressed = true; tap() }
        idleFor(1000)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // After the failed save the error dialog shows and the switch goes back to off.
        assertFalse(wav().isChecked)
    }

    @Test
    fun scanTicketStoresTheScannedTicketAndAnnouncesIt_thenShowsTheRidersTickets() {
        // Camera permission is granted before the scan screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scan = open(AddTicketActivity::class.java, openMap(backend).tapMenuRow("Scan a ticket"))
        assertTrue(scan.shownTexts().contains("Enter the ticket details manually"))
        scan.pointCameraAtQrCode("T-77")
        // Exactly one ticket, the scanned code, is stored for the rider.
        assertEquals(listOf("T-77"), backend.ticketIds(rider.id))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        tapDialogButton("See my tickets")
        val web = open(WebTicketsActivity::class.java, scan.awaitStarted())
        // See my tickets opens the web tickets page on the rider-tickets path, with
        // activated=false in its query.
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl.endsWith("/web/rider_tickets?activated=false"))
    }

    @Test
    fun aScannedTicketThatCannotBeAdded_isAskedForAgainOnlyOnceTheErrorIsClosed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scan = open(AddTicketActivity::class.java, openMap(backend).tapMenuRow("Scan a ticket"))
        backend.stop() // the server can't be reached; the code stays in front of the camera
        // A lambda, so the count of showing dialogs is taken afresh on each call.
        val errors = { ShadowDialog.getShownDialogs().count { it.isShowing } }
        scan.pointCameraAtQrCode("T-79")
        idleFor(1000)
        // One failed add gives one error dialog, not one per repeated frame.
        assertEquals(1, errors())
        tapDialogButton("OK")
        idleFor(1000)
        // The first dialog is closed, so the one showing is new: the scanner reads the same code
        // again only once the error is dismissed.
        assertEquals(1, errors()) // the scanner took the code again: one new error
    }

    @Test
    fun webTicketsPageBuysTicketsWithTheCardOnFileOnceThePaymentIsAccepted() {
        val map = openMap(backend)
        backend.addCard(rider.id)
        val web = open(WebTicketsActivity::class.java, map.tapMenuRow("Buy tickets"))
        val view = web.findViewById<WebView>(R.id.webview)
        // Robolectric's web view never finishes a load on its own, so the page-finished callback
        // is called by hand with the loaded URL before the page's bridge is used.
        shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)
        val page = shadowOf(view).getJavascriptInterface("WebTicketsJsInterface")
        // The bridge is called by reflection, as the page's script would call it, asking for two
        // single tickets.
        val buy = { page.javaClass.getMethod("purchaseTickets", String::class.java).invoke(page, "{\"single\": 2}") }
        buy()
        idleFor()
        assertTrue(dialogTexts().contains("The payment was declined"))
        // A declined payment stores no tickets.
        assertEquals(emptyList<String>(), backend.ticketIds(rider.id))
        ShadowDialog.getLatestDialog().dismiss()
        backend.setPaymentsAccepted(true)
        buy()
        idleFor()
        // The accepted purchase stores one ticket per requested single, 2 in all, and the screen
        // sets RESULT_OK.
        assertEquals(2, backend.ticketIds(rider.id).size)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
    }

    @Test
    fun ticketsListsTheRidersTicketsAgainAfterOneIsAdded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val tickets = open(TicketsActivity::class.java, openMap(backend).tapMenuRow("Tickets"))
        // A new rider starts with no tickets in the list.
        assertEquals(0, tickets.findViewById<ListView>(R.id.lvTickets).adapter.count)
        tickets.shownViews("Add ticket").tap()
        val scan = open(AddTicketActivity::class.java, shadowOf(tickets).nextStartedActivity)
        scan.pointCameraAtQrCode("T-78")
        // waitFor checks the condition repeatedly until the backend has stored the ticket.
        waitFor("the ticket stored") { backend.ticketIds(rider.id).contains("T-78") }
        scan.finish()
        // Finishing and closing the scan screen brings the tickets list back, and it must reload
        // to show the new ticket.
        closeScreens(scan)
        waitFor("the ticket listed") { tickets.shownTexts().contains("Ticket T-78") }
    }

    @Test
    fun webPageOnTheAllowListGetsTheRidersCredentialsAnotherGetsNone() {
        val web = open(WebTicketsActivity::class.java, openMap(backend).tapMenuRow("Buy tickets"))
        val view = web.findViewById<WebView>(R.id.webview)
        val bridge = shadowOf(view).getJavascriptInterface("WebviewJsInterface")
        val whosAsking = { bridge.javaClass.getMethod("getWhosAsking").invoke(bridge) as String }
        // the stand-in serves the stage's page that the web view loads
        assertTrue(URL(shadowOf(view).lastLoadedUrl).readText().contains("<h1>purchase tickets</h1>"))
        shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)
        // For the loaded page the bridge's answer includes the rider's auth token.
        assertTrue(whosAsking().contains(rider.authToken))
        shadowOf(view).webViewClient.onPageFinished(view, "https://elsewhere.example/page")
        // After a page on another host finishes, the bridge answers with an empty JSON object.
        assertEquals("{}", whosAsking())
    }

    @Test
    fun referAFriendShowsTheRidersCodeAndShares() {
        val share = open(SpreadTheLoveActivity::class.java, openMap(backend).tapMenuRow("Refer a friend"))
        // The referral code is "FRIEND" followed by the rider's id, e.g. FRIEND42 for id 42.
        assertTrue(share.shownTexts().contains("Share your referral code FRIEND${rider.id}"))
        // Tapping the code copies it to the clipboard as the first item of the primary clip.
        share.shownViews("Share your referral code FRIEND${rider.id}").tap()
        val clipboard = share.getSystemService(ClipboardManager::class.java)
        assertEquals("FRIEND${rider.id}", clipboard.primaryClip!!.getItemAt(0).text.toString())
        share.shownViews("Share").tap()
        // Share starts a chooser, and the intent it wraps carries the invite text with the code.
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Ride with me in Tel Aviv: use my code FRIEND${rider.id}", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun supportCentreListsTheCitysOptions_callsOrEmailsTheCity_andOpensItsTerms() {
        // CALL_PHONE is granted so that confirming the dialog can start an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val support = open(SupportCenterActivity::class.java, openMap(backend).tapMenuRow("Support centre"))
        assertTrue(support.shownTexts().containsAll(listOf("I lost an item in Tel Aviv", "Call us", "Email us", "Terms of use")))
        tapText(support.window.decorView, "Call us")
        idleFor(100)
        // Calling asks for confirmation in a dialog showing the city's number first.
        assertTrue(dialogTexts().contains("Call +972355501?"))
        tapDialogButton("Call")
        val call = support.awaitStarted()
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+972355501", call.dataString)

        tapText(support.window.decorView, "Email us")
        val mail = support.awaitStarted()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The email goes to the city's support address, and its body includes the rider's id.
        assertEquals(listOf("support-tel-aviv@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Rider id: ${rider.id}"))

        support.shownViews("Terms of use").tap()
        // Terms of use opens the generic web view screen.
        assertEquals(GenericWebViewActivity::class.java.name, support.awaitStarted().component!!.className)
        // the city's own action opens its page
        tapText(support.window.decorView, "I lost an item in Tel Aviv")
        val page = support.awaitStarted()
        assertEquals(GenericWebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://example.com/tel-aviv/lost-item", page.getStringExtra(GenericWebViewActivity.EXTRA_URL_TO_LOAD))
    }

    @Test
    fun promoCodeIsRedeemedOnceAndAnUnknownOneIsRefused() {
        val map = openMap(backend)
        val promo = open(PromoCodesActivity::class.java, map.tapMenuRow("Promo codes"))
        val code = promo.findViewById<EditText>(R.id.etPromoCode)
        // The backend does not know this code, so the screen stays open and shows an error dialog.
        code.typeIn("NOPE")
        promo.shownViews("Apply").tap()
        idleFor()
        assertFalse(promo.isFinishing)
        assertTrue(textsOf(ShadowDialog.getLatestDialog().window!!.decorView).contains("This promo code is not valid"))

        // This code is accepted: the screen finishes with RESULT_OK.
        code.typeIn("welcome10")
        promo.shownViews("Apply").tap()
        idleFor()
        assertTrue(promo.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(promo).resultCode)
    }

    @Test
    fun rideCreditIsBoughtWithTheCardOnFileOnceThePaymentIsAccepted_andAutoRefillIsSet() {
        val map = openMap(backend)
        backend.addCard(rider.id)
        val loader = open(PaymentMethodsLoaderActivity::class.java, map.tapMenuRow("Ride credit"))
        val credit = open(RideCreditActivity::class.java, loader.awaitStarted())
        // The backend offers three credit purchase options.
        assertEquals(3, credit.findViewById<RecyclerView>(R.id.purchase_options_list).adapter!!.itemCount)
        assertTrue(credit.shownTexts().containsAll(listOf("Balance: $0.00", "Pay $20.00, get $22.00", "Auto-refill")))
        fun buy() {
            credit.shownViews("Pay $20.00, get $22.00").tap()
            idleFor(100) // the dialog's frame
            // Paying asks for confirmation in a dialog naming both the price and the credit.
            assertTrue(dialogTexts().contains("Pay $20.00 for $22.00 of ride credit?"))
            tapDialogButton("Confirm")
            idleFor()
        }
        buy()
        // While payments are refused, the balance stays at $0.00.
        assertTrue(dialogTexts().contains("The payment was declined"))
        assertTrue(credit.shownTexts().contains("Balance: $0.00"))
        ShadowDialog.getLatestDialog().dismiss()

        backend.setPaymentsAccepted(true)
        buy()
        // The success dialog gives the credit in cents: 2200 cents is the $22.00 the balance then
        // shows.
        assertTrue(dialogTexts().contains("Added 2200 cents of ride credit"))
        tapDialogButton("OK")
        assertTrue(credit.shownTexts().contains("Balance: $22.00"))

        val autoRefill = credit.findViewById<CheckableImageView>(R.id.billing_auto_refill)
        // Turning auto-refill on asks for confirmation in a dialog; the switch is checked only
        // after the server confirms.
        autoRefill.tap()
        idleFor(100)
        tapDialogButton("Confirm") // "Refill your balance automatically?"
        idleFor()
        assertTrue(dialogTexts().contains("Auto refill is on"))
        assertTrue(autoRefill.isChecked)
    }

    @Test
    fun passListsTheOffersAndIsBoughtOnceThePaymentIsAccepted() {
        val map = openMap(backend)
        backend.addCard(rider.id)
        val pass = open(ViaPassActivity::class.java, map.tapMenuRow("Pass"))
        // The pass screen lists both offers, each with its length and price.
        assertTrue(pass.shownTexts().containsAll(listOf("30-day pass, 30.00 USD", "90-day pass, 70.00 USD")))
        pass.shownViews("30-day pass, 30.00 USD").tap()
        pass.shownViews("Buy pass").tap()
        idleFor()
        // A pass can't be bought while payments are refused; once they are accepted, Buy pass ends
        // with RESULT_OK.
        assertTrue(textsOf(ShadowDialog.getLatestDialog().window!!.decorView).contains("The payment was declined"))
        backend.setPaymentsAccepted(true)
        pass.shownViews("Buy pass").tap()
        idleFor()
        assertEquals(Activity.RESULT_OK, shadowOf(pass).resultCode)
    }

    @Test
    fun passLinkWithASubscriptionId_opensThePassWithThatOfferChosen() {
        // The app opens with a deep link naming the pass page and subscription id 12; the map then
        // starts the pass screen on its own.
        val map = openMap(backend, android.net.Uri.parse("maacom.saptco://open?page=viapass&purchase_subscription_id=12"))
        val pass = open(ViaPassActivity::class.java, map.awaitStarted())
        // The offer with id 12 is the 90-day pass, so it is the one chosen and the 30-day pass is
        // not.
        assertTrue((pass.shownViews("90-day pass, 70.00 USD") as android.widget.Checkable).isChecked)
        assertFalse((pass.shownViews("30-day pass, 30.00 USD") as android.widget.Checkable).isChecked)
    }
}

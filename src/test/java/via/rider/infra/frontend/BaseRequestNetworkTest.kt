/*
 * Sends the app's real request classes through the network stack to a RiderBackendStandIn that is
 * started per test with one registered rider, and checks what reaches each listener. Each request
 * is built inside call, which waits on the Robolectric main looper until a listener has filled the
 * Outcome. Several tests then read the backend's own records, such as app events and ticket ids,
 * to confirm that the server stored what was sent. Tests whose later calls depend on earlier ones
 * run them in order within one method, since a changed password, a logout or a deleted account
 * invalidates the token that later calls use.
 */
package via.rider.infra.frontend

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import via.rider.frontend.ViaApi
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.ContactDataInvalid
import via.rider.frontend.error.TException
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.frontend.request.ChangePasswordRequest
import via.rider.frontend.request.LogoutRequest
import via.rider.frontend.request.MultilegProposalRequest
import via.rider.frontend.request.SendAppEventInfo
import via.rider.frontend.request.SendAppEventRequest
import via.rider.frontend.request.account.DeleteAccountRequest
import via.rider.frontend.request.concessions.GetConcessionsRequest
import via.rider.frontend.request.concessions.SetConcessionRequest
import via.rider.frontend.request.tickets.AddExistingTicketRequest
import via.rider.frontend.request.tickets.GetTicketsRequest
import via.rider.frontend.request.tickets.PurchaseTicketsRequest
import via.rider.frontend.response.ChangePasswordResponse
import via.rider.frontend.response.LogoutResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.frontend.response.SendAppEventResponse
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.frontend.Outcome
import via.rider.frontend.awaitOutcome
import via.rider.frontend.call
import via.rider.frontend.startNetwork
import via.stub.backend.RiderBackendStandIn

/**
 * Real request classes sent through NetworkModule and BaseRequest to the rider backend stand-in
 * (stubs/backend) on 127.0.0.1: the parsed answer reaches the response listener, and an error JSON
 * reaches the error listener as the APIError subclass its error_type names.
 */
@RunWith(RobolectricTestRunner::class)
class BaseRequestNetworkTest {

    private lateinit var backend: RiderBackendStandIn
    private lateinit var rider: WhoAmI
    private val client = ClientInfo("rider", "1.0.0", "android", "15", "robolectric", "en")

    @Before
    fun startServerAndModule() {
        backend = RiderBackendStandIn()
        // The backend starts first because its base URL is what startNetwork needs; the rider is
        // registered directly on the backend, not through a request.
        val baseUrl = backend.start(0)
        rider = backend.registerRider("old-pass").let { WhoAmI(it.id, it.authToken, it.accountType) }
        startNetwork(baseUrl)
    }

    @After
    fun stopServer() {
        backend.stop()
    }

    /**
     * info defaults to the shared client, which lets a test swap in an outdated app version.
     */
    private fun delete(who: WhoAmI?, info: ClientInfo = client) = call<DeleteAccountResponse> { o ->
        DeleteAccountRequest(who, 1L, info, { o.response = it }, { o.error = it }).send()
    }

    @Test
    fun deleteAccount_deliversParsedResponse_thenTheRiderIsUnknown() {
        val first = delete(rider)
        assertNull(first.error)
        // The response is compared whole with equals, so its single value must be deleted-
        // followed by the rider id.
        assertEquals(DeleteAccountResponse("deleted-${rider.id}"), first.response)

        // The same token, used after the deletion, is refused as an authentication error.
        val second = delete(rider)
        assertNull(second.response)
        val error = second.error!!
        assertTrue(error is AuthError)
        assertEquals("Please log in again", error.message)
        // The error is marked as having finished its retries.
        assertTrue(error.isFinishedRetries)
    }

    @Test
    fun sendAppEvent_sendsTypeAndInfo_andTheServerStoresIt() {
        val outcome = call<SendAppEventResponse> { o ->
            SendAppEventRequest(rider, 1L, client, "accept_terms", SendAppEventInfo(mapOf("terms_version" to "v3")),
                { o.response = it }, { o.error = it }).send()
        }
        assertEquals(SendAppEventResponse("event-1-accept_terms"), outcome.response)
        // single fails unless exactly one event was stored for this rider.
        val stored = backend.appEvents(rider.id).single()
        assertEquals("accept_terms", stored["event_type"])
        // The info map arrives as event_info exactly as it was built.
        assertEquals(mapOf("terms_version" to "v3"), stored["event_info"])
    }

    @Test
    fun errorJson_becomesTheNamedApiErrorSubclass_onTheErrorListener() {
        // An empty token, a forged token and a valid token sent with another rider's id are each
        // refused as AuthError, so the backend ties a token to its own rider id.
        val noToken = delete(WhoAmI(rider.id, "", "rider")).error
        assertTrue(noToken is AuthError)
        assertEquals("Please log in again", noToken!!.message)
        // frontendError carries the same text as the message.
        assertEquals("Please log in again", noToken.frontendError)

        assertTrue(delete(WhoAmI(rider.id, "forged", "rider")).error is AuthError)
        assertTrue(delete(WhoAmI(rider.id + 99, rider.authToken, "rider")).error is AuthError)

        // App version 0.1 is refused as UnsupportedAppVersion, and the error carries an
        // announcement with a title and a body.
        val oldApp = delete(rider, client.copy(appVersion = "0.1")).error
        assertTrue(oldApp is UnsupportedAppVersion)
        assertEquals("Update", oldApp!!.announcement!!.title)
        assertTrue(oldApp.announcement!!.body!!.startsWith("Please update the app"))
    }

    @Test
    fun missingRequiredField_isRefusedByTheServer_asPlainApiError() {
        // An empty event type makes the backend refuse the body, and the error that arrives is
        // exactly the APIError class, not a subclass.
        val outcome = call<SendAppEventResponse> { o ->
            SendAppEventRequest(rider, 1L, client, "", SendAppEventInfo(), { o.response = it }, { o.error = it }).send()
        }
        assertNull(outcome.response)
        assertEquals(APIError::class.java, outcome.error!!.javaClass)
        assertEquals("event_type is required", outcome.error!!.message)
        // The refusal stored nothing.
        assertTrue(backend.appEvents(rider.id).isEmpty())
    }

    @Test
    fun noServer_isRetriedByThePolicy_thenDeliveredAsTException() {
        // The port is read before stop; a new NetworkModule is then built for that address, where
        // nothing is listening.
        val port = backend.port()
        backend.stop()
        startNetwork("http://127.0.0.1:$port/")
        // Two retries 10 ms apart keep the failing call short.
        val outcome = call<DeleteAccountResponse> { o ->
            DeleteAccountRequest(rider, 1L, client, { o.response = it }, { o.error = it })
                .setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(2).withDelayInMillis(10).build())
                .send()
        }
        // Once the retries are used up, the connection failure is delivered as TException with its
        // cause attached.
        assertTrue(outcome.error is TException)
        assertNotNull(outcome.error!!.cause)
        assertTrue(outcome.error!!.isFinishedRetries)
    }

    @Test
    fun changePassword_givesNewIdentity_theOldTokenIsRefused_andAWrongPasswordIsContactDataInvalid() {
        val changed = call<ChangePasswordResponse> { o ->
            ChangePasswordRequest(rider, 1L, "old-pass", "new-pass", client, { o.response = it }, { o.error = it }).send()
        }
        // The new identity keeps the rider id but has a new token, and the old WhoAmI is refused
        // from then on.
        val newIdentity = changed.response!!.newIdentity
        assertEquals(rider.id, newIdentity.id)
        assertNotEquals(rider.authToken, newIdentity.authToken)
        assertEquals("Password changed", changed.response!!.message)

        val oldToken = call<ChangePasswordResponse> { o ->
            ChangePasswordRequest(rider, 1L, "new-pass", "other", client, { o.response = it }, { o.error = it }).send()
        }
        assertTrue(oldToken.error is AuthError)

        // With a valid token, a wrong current password is a ContactDataInvalid, not an AuthError.
        val wrongPassword = call<ChangePasswordResponse> { o ->
            ChangePasswordRequest(newIdentity, 1L, "old-pass", "other", client, { o.response = it }, { o.error = it }).send()
        }
        assertTrue(wrongPassword.error is ContactDataInvalid)
    }

    @Test
    fun logout_revokesTheToken() {
        val out = call<LogoutResponse> { o -> LogoutRequest(rider, 1L, client, { o.response = it }, { o.error = it }).send() }
        assertEquals(LogoutResponse("logout-${rider.id}"), out.response)
        // The revoked token is checked with a different request, so the logout holds for other
        // endpoints too.
        assertTrue(delete(rider).error is AuthError)
    }

    @Test
    fun setConcession_isStoredPerRider_andGetConcessionsReturnsIt() {
        // Enabling concession 7 with an empty field list is refused because its card field is
        // required.
        val missingCard = call<SetConcessionResponse> { o ->
            SetConcessionRequest(rider, 1L, client, rider.id, 7, true, arrayListOf(), { o.response = it }, { o.error = it }).send()
        }
        assertEquals("card is required", missingCard.error!!.message)

        val set = call<SetConcessionResponse> { o ->
            SetConcessionRequest(rider, 1L, client, rider.id, 7, true, arrayListOf(mapOf("card" to "1234")),
                { o.response = it }, { o.error = it }).send()
        }
        // The response lists the concessions; single picks id 7, which must now be enabled with
        // the card value stored.
        val setting = set.response!!.concessionsSettings!!.single { it.id == "7" }
        assertTrue(setting.isEnabled)
        assertEquals("1234", setting.dynamicFields.single().value)
        // minLength 4 is not in the request, so it comes from the backend's side of the field.
        assertEquals(4, setting.dynamicFields.single().minLength)

        val got = call<GetConcessionsResponse> { o ->
            GetConcessionsRequest(rider, 1L, client, rider.id, { o.response = it }, { o.error = it }).send()
        }
        assertTrue(got.response!!.concessionsSettings!!.single { it.id == "7" }.isEnabled)
        // Concession 8 is listed but stays disabled, so enabling 7 changed only that one.
        assertFalse(got.response!!.concessionsSettings!!.single { it.id == "8" }.isEnabled)

        val other = backend.registerRider("x").let { WhoAmI(it.id, it.authToken, it.accountType) }
        val othersView = call<GetConcessionsResponse> { o ->
            GetConcessionsRequest(other, 1L, client, other.id, { o.response = it }, { o.error = it }).send()
        }
        // A second rider sees 7 disabled, so settings are kept per rider.
        assertFalse(othersView.response!!.concessionsSettings!!.single { it.id == "7" }.isEnabled)
    }

    @Test
    fun tickets_purchasedAndAdded_areStoredForTheRider() {
        // Purchases need a card on file and the backend set to accept payments, and both are
        // arranged directly on the backend.
        backend.addCard(rider.id)
        backend.setPaymentsAccepted(true)
        val bought = call<PurchaseTicketsResponse> { o ->
            PurchaseTicketsRequest(rider, 1L, client, null, mapOf("day" to 2, "single" to 1), { o.response = it }, { o.error = it }).send()
        }
        // The id ends in the ticket count: 2 day plus 1 single gives 3.
        assertEquals(PurchaseTicketsResponse("purchase-${rider.id}-3"), bought.response)

        val zero = call<PurchaseTicketsResponse> { o ->
            PurchaseTicketsRequest(rider, 1L, client, null, mapOf("day" to 0), { o.response = it }, { o.error = it }).send()
        }
        // A zero quantity is refused as a plain APIError and buys nothing.
        assertEquals(APIError::class.java, zero.error!!.javaClass)

        val scan = listOf(ScanTicketDetails("ticket_id", "T-77"), ScanTicketDetails("operator", "metro"))
        val added = call<AddExistingTicketResponse> { o ->
            AddExistingTicketRequest(rider, 1L, client, scan, { o.response = it }, { o.error = it }).send()
        }
        assertEquals("validated", added.response!!.validationStatus)
        assertEquals("T-77", added.response!!.ticketsDetails!!.id)
        val again = call<AddExistingTicketResponse> { o ->
            AddExistingTicketRequest(rider, 1L, client, scan, { o.response = it }, { o.error = it }).send()
        }
        // Scanning the same ticket again reports already_added and stores no second copy.
        assertEquals("already_added", again.response!!.validationStatus)

        val got = call<GetTicketsResponse> { o ->
            GetTicketsRequest(rider, 1L, client, rider.id, { o.response = it }, { o.error = it }).send()
        }
        // Four tickets in total: the three bought plus T-77, with the refused and the repeated
        // calls adding none.
        assertEquals("tickets-${rider.id}-4", got.response!!.uuid)
        assertEquals(4, backend.ticketIds(rider.id).size)
        assertTrue("T-77" in backend.ticketIds(rider.id))
    }

    @Test
    fun multilegRoute_hasALegPerStopPair_pricedFromDistance() {
        val route = backend.addRoute(
            RiderBackendStandIn.Stop("Tel Aviv", 32.0853, 34.7818),
            RiderBackendStandIn.Stop("Jerusalem", 31.7683, 35.2137)
        )
        // A round trip adds the reverse leg after the outbound one.
        fun ask(roundTrip: Boolean) = call<MultilegProposalResponse> { o ->
            MultilegProposalRequest(rider, 1L, client, route, { o.response = it }, { o.error = it }, "en", roundTrip).send()
        }
        val oneWay = ask(false).response!!
        val leg = oneWay.legs!!.single()
        assertEquals("Tel Aviv", leg.pickupTitle)
        assertEquals("Jerusalem", leg.dropoffTitle)
        // about 54 km: 2.50 + 1.20 per km
        val price = leg.priceStr!!.toDouble()
        // For 50 to 58 km, the accepted range is 62.5 to 72.1.
        assertTrue("price $price", price in 2.5 + 1.2 * 50..2.5 + 1.2 * 58)
        assertEquals("Tel Aviv", oneWay.requestedPickupTitle)

        val round = ask(true).response!!
        // The round trip's legs end first in Jerusalem, then back in Tel Aviv.
        assertEquals(listOf("Jerusalem", "Tel Aviv"), round.legs!!.map { it.dropoffTitle })
        // The single total must equal twice the one-way leg price within 0.011, about one cent.
        assertEquals(2 * price, round.tripPrice!!.single().price!!.toDouble(), 0.011)

        val unknown = call<MultilegProposalResponse> { o ->
            MultilegProposalRequest(rider, 1L, client, "no-such-route", { o.response = it }, { o.error = it }, "en", false).send()
        }
        // An unknown route id is refused with a message naming it.
        assertEquals("no route no-such-route", unknown.error!!.message)
    }

    @Test
    fun cancelledRequest_deliversNothing() {
        // The listeners write into a bare Outcome because call would fail the test when no answer
        // comes.
        val outcome = Outcome<DeleteAccountResponse>()
        val request = DeleteAccountRequest(rider, 1L, client, { outcome.response = it }, { outcome.error = it })
        request.send()
        request.cancel()
        // The looper is pumped for the full 500 ms, so a late answer would still have time to
        // land.
        val deadline = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(request.isCancelled)
        // Neither listener ran.
        assertFalse(outcome.done)
    }
}

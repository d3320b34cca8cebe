package via.rider.infra.frontend

import android.os.Looper
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.frontend.ViaApi
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.ContactDataInvalid
import via.rider.frontend.request.ChangePasswordRequest
import via.rider.frontend.request.concessions.SetConcessionRequest
import via.rider.frontend.response.ChangePasswordResponse
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.frontend.error.TException
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.frontend.request.SendAppEventInfo
import via.rider.frontend.request.SendAppEventRequest
import via.rider.frontend.request.account.DeleteAccountRequest
import via.rider.frontend.response.SendAppEventResponse
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.infra.ViaInfra
import via.rider.infra.frontend.error.APIError
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * Real request classes sent through NetworkModule and BaseRequest to a small HTTP server on
 * 127.0.0.1 that answers from what it receives: the parsed answer reaches the response listener,
 * and an error JSON reaches the error listener as the APIError subclass its error_type names.
 */
@RunWith(RobolectricTestRunner::class)
class BaseRequestNetworkTest {

    private val mapper = ObjectMapper()
    private lateinit var server: HttpServer
    private val deletedRiders = mutableSetOf<Long>()
    private val calls = AtomicInteger()
    private val passwords = mutableMapOf(42L to "old-pass")
    private val concessionsEnabled = mutableMapOf("7" to false)

    private val rider = WhoAmI(42L, "token-42", "rider")
    private val client = ClientInfo("rider", "1.0.0", "android", "15", "robolectric", "en")

    @Before
    fun startServerAndModule() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            calls.incrementAndGet()
            val body = mapper.readTree(exchange.requestBody.readBytes())
            val who = body.get("whos_asking")
            val (code, answer) = when {
                exchange.requestMethod != "POST" -> 405 to """{"error_type":"InvalidRequest","message":"POST only"}"""
                who == null || who.isNull || who.get("auth_token")?.asText().isNullOrEmpty() ->
                    401 to """{"error_type":"AuthError","message":"no session","frontend_error":"Please log in again"}"""
                body.get("client_details")?.get("app_version")?.asText() == "0.1" ->
                    426 to """{"error_type":"UnsupportedAppVersion","message":"app too old",
                              "announcement":{"title":"Update","body":"Please update the app","buttons":[]}}"""
                exchange.requestURI.path == "/account/rider/delete" -> {
                    val id = who.get("id").asLong()
                    if (!deletedRiders.add(id)) 404 to """{"error_type":"AccountNotFound","message":"rider $id not found"}"""
                    else 200 to """{"uuid":"deleted-$id"}"""
                }
                exchange.requestURI.path == "/account/rider/password/change" -> {
                    val id = who.get("id").asLong()
                    if (passwords[id] != body.get("current_password").asText())
                        403 to """{"error_type":"ContactDataInvalid","message":"wrong password"}"""
                    else {
                        passwords[id] = body.get("new_password").asText()
                        200 to """{"uuid":"pw","message":"Password changed",
                                  "new_identity":{"id":$id,"auth_token":"token-$id-${passwords[id]}","account_type":"rider"}}"""
                    }
                }
                exchange.requestURI.path == "/account/rider/concessions/set" -> {
                    concessionsEnabled[body.get("concession_id").asText()] = body.get("is_enabled").asBoolean()
                    200 to """{"uuid":"c","concessions_settings":[""" + concessionsEnabled.entries.joinToString(",") {
                        """{"id":"${it.key}","name":"Wheelchair","is_enabled":${it.value},"is_editable":true,
                            "dynamic_fields":[{"server_key":"card","min_length":4}]}"""
                    } + "]}"
                }
                exchange.requestURI.path == "/app/event/send" -> {
                    val type = body.get("event_type")?.asText()
                    if (type.isNullOrEmpty()) 400 to """{"error_type":"InvalidRequest","message":"event_type is required"}"""
                    else 200 to """{"uuid":"$type-${body.get("event_info").get("terms_version").asText()}"}"""
                }
                else -> 404 to """{"error_type":"NotFound","message":"${exchange.requestURI.path}"}"""
            }
            val bytes = answer.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        startModule("http://127.0.0.1:${server.address.port}/")
    }

    private fun startModule(baseUrl: String) {
        ViaInfra.start(
            RuntimeEnvironment.getApplication(),
            NetworkModule.Builder(baseUrl, ViaApi::class.java, null)
                .withDefaultTimeoutInMillis(5_000)
                .withLoggingInterceptorConfig(object : LoggingInterceptorConfig {})
                .build()
        )
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private class Outcome<T> {
        @Volatile var response: T? = null
        @Volatile var error: APIError? = null
        val done get() = response != null || error != null
    }

    private fun <T> awaitOutcome(outcome: Outcome<T>) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!outcome.done && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("no answer within 10 s", outcome.done)
    }

    private fun delete(who: WhoAmI?, info: ClientInfo = client): Outcome<DeleteAccountResponse> {
        val outcome = Outcome<DeleteAccountResponse>()
        DeleteAccountRequest(who, 1L, info, { outcome.response = it }, { outcome.error = it }).send()
        awaitOutcome(outcome)
        return outcome
    }

    @Test
    fun deleteAccount_deliversParsedResponse_thenTheServerKnowsTheRiderIsGone() {
        val first = delete(rider)
        assertNull(first.error)
        assertEquals(DeleteAccountResponse("deleted-42"), first.response)

        val second = delete(rider)
        assertNull(second.response)
        val error = second.error!!
        assertEquals(APIError::class.java, error.javaClass)
        assertEquals("rider 42 not found", error.message)
        assertTrue(error.isFinishedRetries)
    }

    @Test
    fun sendAppEvent_sendsTypeAndInfo_andGetsParsedResponse() {
        val outcome = Outcome<SendAppEventResponse>()
        SendAppEventRequest(rider, 1L, client, "accept_terms", SendAppEventInfo(mapOf("terms_version" to "v3")),
            { outcome.response = it }, { outcome.error = it }).send()
        awaitOutcome(outcome)
        assertEquals(SendAppEventResponse("accept_terms-v3"), outcome.response)
    }

    @Test
    fun errorJson_becomesTheNamedApiErrorSubclass_onTheErrorListener() {
        val noToken = delete(WhoAmI(7L, "", "rider")).error
        assertTrue(noToken is AuthError)
        assertEquals("no session", noToken!!.message)
        assertEquals("Please log in again", noToken.frontendError)

        val oldApp = delete(rider, client.copy(appVersion = "0.1")).error
        assertTrue(oldApp is UnsupportedAppVersion)
        assertEquals("Update", oldApp!!.announcement!!.title)
        assertEquals("Please update the app", oldApp.announcement!!.body)
    }

    @Test
    fun missingRequiredField_isRefusedByTheServer_asPlainApiError() {
        val outcome = Outcome<SendAppEventResponse>()
        SendAppEventRequest(rider, 1L, client, "", SendAppEventInfo(), { outcome.response = it }, { outcome.error = it }).send()
        awaitOutcome(outcome)
        assertNull(outcome.response)
        assertEquals(APIError::class.java, outcome.error!!.javaClass)
        assertEquals("event_type is required", outcome.error!!.message)
    }

    @Test
    fun noServer_isRetriedByThePolicy_thenDeliveredAsTException() {
        val port = server.address.port
        server.stop(0)
        startModule("http://127.0.0.1:$port/")
        val outcome = Outcome<DeleteAccountResponse>()
        DeleteAccountRequest(rider, 1L, client, { outcome.response = it }, { outcome.error = it })
            .setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(2).withDelayInMillis(10).build())
            .send()
        awaitOutcome(outcome)
        assertTrue(outcome.error is TException)
        assertNotNull(outcome.error!!.cause)
        assertTrue(outcome.error!!.isFinishedRetries)
        assertEquals(0, calls.get())
    }

    @Test
    fun changePassword_givesNewIdentity_andTheOldPasswordIsThenRefusedAsContactDataInvalid() {
        val changed = Outcome<ChangePasswordResponse>()
        ChangePasswordRequest(rider, 1L, "old-pass", "new-pass", client, { changed.response = it }, { changed.error = it }).send()
        awaitOutcome(changed)
        assertEquals(WhoAmI(42L, "token-42-new-pass", "rider"), changed.response!!.newIdentity)
        assertEquals("Password changed", changed.response!!.message)

        val again = Outcome<ChangePasswordResponse>()
        ChangePasswordRequest(rider, 1L, "old-pass", "other", client, { again.response = it }, { again.error = it }).send()
        awaitOutcome(again)
        assertTrue(again.error is ContactDataInvalid)
    }

    @Test
    fun setConcession_sendsIdAndState_andGetsTheSettingsBack() {
        val outcome = Outcome<SetConcessionResponse>()
        SetConcessionRequest(rider, 1L, client, 42L, 7, true, arrayListOf(mapOf("card" to "1234")),
            { outcome.response = it }, { outcome.error = it }).send()
        awaitOutcome(outcome)
        val setting = outcome.response!!.concessionsSettings!!.single()
        assertEquals("7", setting.id)
        assertTrue(setting.isEnabled)
        assertEquals(4, setting.dynamicFields.single().minLength)
    }

    @Test
    fun cancelledRequest_deliversNothing() {
        val outcome = Outcome<DeleteAccountResponse>()
        val request = DeleteAccountRequest(rider, 1L, client, { outcome.response = it }, { outcome.error = it })
        request.send()
        request.cancel()
        val deadline = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(request.isCancelled)
        assertFalse(outcome.done)
    }
}

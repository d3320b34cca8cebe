/*
 * Sends the app's own request classes to a RiderBackendStandIn server that is started fresh before
 * every test and stopped after it. Each request gets callbacks that store its answer in o.response
 * or its failure in o.error, and call returns that holder for the test to read. Sign-up needs a
 * phone code: info asks the server to send one and reads it back with codeSentTo before it builds
 * the RiderInfo. Later requests identify the rider with the WhoAmI that account creation returns.
 */
package via.rider.frontend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.person.PersonaType
import via.rider.frontend.entity.rider.RiderInfo
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.frontend.error.AccountExistsError
import via.rider.frontend.error.ServiceInactiveError
import via.rider.frontend.request.AddPersonaRequest
import via.rider.frontend.request.CheckNewAccountValidRequest
import via.rider.frontend.request.ChoosePersonaRequest
import via.rider.frontend.request.CreateAccountRequest
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.request.GetCityRequest
import via.rider.frontend.request.ServiceAreaRequest
import via.rider.frontend.request.UpdateProfileRequest
import via.rider.frontend.response.AddPersonaResponse
import via.rider.frontend.response.CheckNewAccountValidResponse
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.CreateAccountResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.frontend.entity.verification.VerificationType
import via.rider.frontend.request.SendVerificationRequest
import via.rider.frontend.response.VerificationResponse
import via.rider.infra.frontend.error.APIError
import via.stub.backend.RiderBackendStandIn

/**
 * The app's own account and city requests against the rider backend stand-in: sign up, then fetch
 * the account with the identity the server handed out; the refusals of sign-up; the city of a point.
 */
@RunWith(RobolectricTestRunner::class)
class AccountRequestsTest {

    private lateinit var backend: RiderBackendStandIn
    /**
     * One ClientInfo is shared by every request.
     */
    private val client = ClientInfo("rider", "1.0.0", "android", "15", "robolectric", "en")

    @Before
    fun start() {
        backend = RiderBackendStandIn()
        startNetwork(backend.start(0))
    }

    @After
    fun stop() {
        backend.stop()
    }

    /**
     * Only email and phone are set; the other contact fields are null or false.
     */
    private fun contact(phone: String?, email: String?) = ContactDetails(email, phone, null, false, null)

    /**
     * When a phone is given, a verification code is requested first and put into the RiderInfo;
     * with no phone, the code is null.
     */
    private fun info(first: String, phone: String?, email: String?, password: String?) = RiderInfo(
        PersonName(first, "Levi", null), contact(phone, email), password, null, null, null, phone?.let { codeSentTo(it) },
        null, null, null
    )

    /** Has the server send a code to the phone and reads it, as the rider reads the SMS. */
    private fun codeSentTo(phone: String): String {
        // Only the server holding a code matters here; the verification answer is not checked.
        call<VerificationResponse> { o ->
            SendVerificationRequest(null, phone, "", VerificationType.SMS, 1L, client, { o.response = it }, { o.error = it }, null).send()
        }
        // The server reports the code it sent to that phone, which stands in for reading the SMS.
        return backend.codeSentTo(phone)
    }

    private fun create(info: RiderInfo) = call<CreateAccountResponse> { o ->
        CreateAccountRequest(info, client, 1L, LatLng(32.08, 34.78), { o.response = it }, { o.error = it }).send()
    }

    private fun get(who: WhoAmI) = call<GetAccountResponse> { o ->
        GetAccountRequest(who, 1L, client, true, { o.response = it }, { o.error = it }).send()
    }

    @Test
    fun createAccount_thenGetAccount_returnsTheSameRider_andUpdateAndPersonasAreKept() {
        val created = create(info("Dana", "+972501234567", "dana@example.com", "secret")).response!!
        val who = created.whoAmI!!
        // The server gives a positive id and a non-empty token; every later request uses this
        // WhoAmI.
        assertTrue(who.id > 0 && !who.authToken.isNullOrEmpty())
        assertEquals("Dana", created.riderAccount!!.riderProfile!!.name!!.firstName)

        val profile = get(who).response!!.riderAccount!!.riderProfile!!
        assertEquals(PersonName("Dana", "Levi", null), profile.name)
        assertEquals("+972501234567", profile.contact!!.phone)
        assertEquals("dana@example.com", profile.contact!!.email)

        // The update changes the last name and the email and keeps the phone.
        val updated = call<UpdateProfileResponse> { o ->
            UpdateProfileRequest(who, 1L, RiderProfile(PersonName("Dana", "Cohen", null), contact("+972501234567", "d@example.com")),
                client, { o.response = it }, { o.error = it }).send()
        }
        assertEquals("Cohen", updated.response!!.riderProfile!!.name!!.lastName)
        val after = get(who).response!!.riderAccount!!
        // A fresh get shows that the update was stored, not only echoed back.
        assertEquals("Cohen", after.riderProfile!!.name!!.lastName)
        assertEquals("d@example.com", after.riderProfile!!.contact!!.email)

        fun add(type: PersonaType) = call<AddPersonaResponse> { o ->
            AddPersonaRequest(who, PersonaInfo(null, "work@example.com", null, type, false, false), 1L, client,
                { o.response = it }, { o.error = it }).send()
        }.response!!
        // Both adds use the same type with a work email; each response lists every persona.
        val first = add(PersonaType.SELF_BUSINESS).newPersonaId!!
        val second = add(PersonaType.SELF_BUSINESS)
        // Two adds of the same type still get distinct ids.
        assertNotEquals(first, second.newPersonaId)
        // The personal persona comes first, then the added ones in the order they were added.
        assertEquals(listOf(PersonaType.PERSONAL, PersonaType.SELF_BUSINESS, PersonaType.SELF_BUSINESS), second.personas!!.map { it.personaType })
        assertEquals(listOf(first, second.newPersonaId), second.personas!!.drop(1).map { it.personaId })
        val chosen = call<ChoosePersonaResponse> { o ->
            ChoosePersonaRequest(who, 1L, client, second.newPersonaId!!, { o.response = it }, { o.error = it }).send()
        }
        // The chosen persona is listed first in the answer.
        assertEquals(second.newPersonaId, chosen.response!!.personas!!.first().personaId)
    }

    @Test
    fun signUp_withAUsedPhoneOrEmail_isAccountExistsError_andAMissingPasswordAPlainApiError() {
        // The first sign-up succeeds, so its phone and email are now taken.
        assertNull(create(info("Dana", "+972501234567", "dana@example.com", "secret")).error)

        // The same phone with a different email is refused as AccountExistsError.
        val samePhone = create(info("Other", "+972501234567", "other@example.com", "pw")).error
        assertTrue(samePhone is AccountExistsError)
        assertEquals("An account with these details exists; log in instead", samePhone!!.message)

        // The check ignores case: the email written in upper case still matches the one stored at
        // sign-up.
        val sameEmail = call<CheckNewAccountValidResponse> { o ->
            CheckNewAccountValidRequest(contact(null, "DANA@example.com"), "pw", PersonName("X", "Y", null), client, 1L,
                null, false, null, { o.response = it }, { o.error = it }).send()
        }
        assertTrue(sameEmail.error is AccountExistsError)

        val fresh = call<CheckNewAccountValidResponse> { o ->
            CheckNewAccountValidRequest(contact("+972509999999", null), "pw", PersonName("X", "Y", null), client, 1L,
                null, false, null, { o.response = it }, { o.error = it }).send()
        }
        // A new phone passes the check, and the answer asks for phone verification.
        assertTrue(fresh.response!!.isShouldVerifyPhone)

        // With no password the error is exactly APIError, not a subclass such as
        // AccountExistsError.
        val noPassword = create(info("Noa", "+972507777777", null, null)).error
        assertEquals(APIError::class.java, noPassword!!.javaClass)
        assertEquals("password is required", noPassword.message)
    }

    @Test
    fun getCity_answersTheCityWhosePolygonHoldsThePoint_andItsServiceArea() {
        // Only a point is given; the other arguments are null or 0.
        fun city(lat: Double, lng: Double) = call<GetCityResponse> { o ->
            GetCityRequest(LatLng(lat, lng), null, client, null, 0, { o.response = it }, { o.error = it }).send()
        }
        // A point inside city 2's polygon gives that city and its centre.
        val jerusalem = city(31.78, 35.22).response!!.cityInfo
        assertEquals(2L, jerusalem.cityId)
        assertEquals(LatLng(31.7683, 35.2137), jerusalem.cityCenter)
        // outside both polygons, nearest to Tel Aviv's centre
        assertEquals(1L, city(32.20, 34.85).response!!.cityInfo.cityId)
        // far from every city
        assertTrue(city(51.5, -0.12).error is ServiceInactiveError)

        // The service area is asked for by city id 2.
        val area = call<ServiceAreaResponse> { o ->
            ServiceAreaRequest(null, 2L, client, { o.response = it }, { o.error = it }).send()
        }.response!!
        // City 2 has a single service polygon with four points.
        assertEquals(4, area.servicePolygons.single().latLngList.size)
    }
}

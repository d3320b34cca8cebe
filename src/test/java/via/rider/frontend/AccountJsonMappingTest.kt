/*
 * Checks that Jackson reads a snake_case account response into the app's entity classes. The
 * mapper ignores unknown properties, so the extra key in the sample does not fail the read, and
 * parts absent from the JSON come out null.
 */
package via.rider.frontend

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.verification.VerificationState
import via.rider.frontend.response.GetAccountResponse

class AccountJsonMappingTest {
    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @Test
    fun getAccountResponseReadsSnakeCaseAndLeavesAbsentPartsNull() {
        // unknown_key sits at the top level and must be skipped, not fail the read.
        val json = """{"uuid":"u1","rider_account":{"rider_profile":{"name":{"first_name":"Dana","last_name":"Levi"},
            "contact":{"email":"d@x.io","phone_details":{"iso_country_code":"IL","e164_format":"+972501234567","country_phone_code":"972"}}},
            "email_verification_state":{"state":"NOT_VERIFIED"}},"unknown_key":1}"""
        val response = mapper.readValue(json, GetAccountResponse::class.java)
        val profile = response.riderAccount!!.riderProfile!!
        // fullName joins the first and last names with a space.
        assertEquals("Dana Levi", profile.name!!.fullName)
        assertEquals("IL", profile.contact!!.phoneDetails!!.getISOCountryCode())
        assertEquals(VerificationState.NOT_VERIFIED, response.riderAccount!!.emailVerificationState!!.state)
        assertNull(response.wavInfo)
        assertNull(response.concessionSettings)
        assertNull(response.riderAccount!!.accountBalance)
    }

    @Test
    fun fullNameSkipsEmptyMiddleName() {
        // An empty middle name adds no extra space: "A" and "B" give "A B".
        assertEquals("A B", PersonName("A", "B", "").fullName)
    }
}

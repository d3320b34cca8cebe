/*
 * Reads rider configuration JSON into GetRiderConfigurationResponse and checks nested blocks, null
 * defaults and the boolean helper methods. It then writes the parsed object back to JSON and reads
 * it again to confirm the values survive. A second test parses an almost empty payload, and a
 * third checks the type rules of LegPreview entries inside LegsDetails. Everything runs on one
 * ObjectMapper that ignores unknown keys.
 */
package via.rider.frontend

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import via.rider.frontend.entity.ride.recurring.LegPreview
import via.rider.frontend.entity.ride.recurring.LegsDetails
import via.rider.frontend.response.GetRiderConfigurationResponse

/**
 * Jackson mapping of the rider configuration response (absent blocks, the integrations map, and a
 * write-and-read-back keeping the server keys), and the leg-preview rules of the recurring-ride
 * legs.
 */
class RiderConfigurationJsonMappingTest {

    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @Test
    fun riderConfiguration_mapsBlocksAndIntegrations_leavesAbsentKeysNull_andRoundTrips() {
        // login_configurations carries only a key that no class knows, showing that an unmapped
        // field inside a block does not fail the read.
        val json = """
            {"uuid":"c-1","show_next_rides":true,
             "links":{"faq_link":"https://example.test/faq"},
             "integrations":{"okta":{"disabled_account_fields":[{"key":"email","explanation_text":"From Okta"}],
                                     "hidden_account_fields":[{"key":"password"}]}},
             "app_configurations":{"apis":[{"name":"get_proposal","timeout":30}],"web_payment_processor":true,
                                   "concession_toggle":{"show_on_map":true,"concession_id":4}},
             "menu_metadata":{"city_id":7,"version":3,"menu_items":[{"type":"help_center","label":"Help",
                              "action_data":{"url":"https://example.test/help"}}]},
             "signup_configurations":{"signup_type":"otp"},
             "login_configurations":{"anything":1}}
        """.trimIndent()

        val response = mapper.readValue(json, GetRiderConfigurationResponse::class.java)

        // showNextRides reads as a plain boolean, while showSubServiceSelector stays null when
        // absent.
        assertTrue(response.showNextRides)
        assertNull(response.showSubServiceSelector)
        assertNull(response.agreementsConfigurations)
        assertNull(response.phoneVerificationConfigurations)
        assertNull(response.consentTypes)
        assertEquals("https://example.test/faq", response.links!!.faqLink)
        assertNull(response.links!!.privacyPolicyLink)
        // integrations parses as a map keyed by the JSON object's own keys, so the provider block
        // is fetched by its key.
        val okta = response.integrations!!["okta"]!!
        assertEquals("From Okta", okta.disabledAccountFields!!.single().explanationText)
        assertEquals("password", okta.hiddenAccountFields!!.single().key)
        val app = response.appConfigurationMap!!
        // web_payment_processor is read through the method isWebPaymentProcessor, not a plain
        // field.
        assertTrue(app.isWebPaymentProcessor())
        assertFalse("an absent flag reads as off", app.isQRServerValidation())
        assertNull("an absent pickup-first flag stays null for the caller's default", app.pickupFirstEnable)
        assertTrue(app.concessionToggle!!.canShowOnMap())
        assertEquals(7L, response.menuMetadata!!.cityId)
        // isValid holds here with one menu item; the second test shows that an empty item list
        // fails it.
        assertTrue(response.menuMetadata!!.isValid())
        assertEquals("https://example.test/help", response.menuMetadata!!.menuItems!![0].actionData!!.url)
        assertEquals("otp", response.signUpConfigurations!!.signUpType)
        // No login-by-username key was sent, so the flag reads false.
        assertFalse(response.signUpConfigurations!!.isEnableLoginByUsername)

        // The repository stores these blocks as JSON and reads them back: the keys must survive.
        val again = mapper.readValue(mapper.writeValueAsString(response), GetRiderConfigurationResponse::class.java)
        // Values from three different blocks are checked after the round trip, since a property
        // written under a different key than the one it is read from would come back null.
        assertEquals(30, again.appConfigurationMap!!.apiConfigList!!.single().timeout)
        assertTrue(again.appConfigurationMap!!.isWebPaymentProcessor())
        assertEquals(3L, again.menuMetadata!!.version)
        assertEquals("okta", again.integrations!!.keys.single())
        assertTrue(again.showNextRides)
    }

    @Test
    fun riderConfiguration_withoutAnyBlock_isAllNullAndMenuIsInvalidWhenEmpty() {
        // Only menu_metadata is present, and its item list is empty.
        val response = mapper.readValue("""{"menu_metadata":{"city_id":1,"menu_items":[]}}""",
                GetRiderConfigurationResponse::class.java)

        // An absent show_next_rides gives false, not null, unlike the nullable blocks below.
        assertFalse(response.showNextRides)
        assertNull(response.links)
        assertNull(response.integrations)
        assertNull(response.appConfigurationMap)
        assertFalse("a menu without items may not replace the saved one", response.menuMetadata!!.isValid())
    }

    @Test
    fun legPreview_typeRules() {
        val details = mapper.readValue("""
            {"enable_view_trip":true,"legs_preview":[{"type":"walking","duration":4},{"type":"via"},{"type":"bus"},{}]}
        """.trimIndent(), LegsDetails::class.java)
        // Destructuring needs at least four entries, matching the four objects in the JSON, in
        // order.
        val (walk, via, bus, empty) = details.legsPreview!!

        // shouldEnableViewTrip returns a nullable Boolean: true here, and null for a default
        // LegsDetails.
        assertEquals(true, details.shouldEnableViewTrip())
        assertTrue(walk.isWalkingType())
        assertFalse(walk.isViaType())
        assertTrue(via.isViaType())
        assertFalse(bus.isViaType() || bus.isWalkingType())
        // A leg whose type is neither walking nor via is still valid, because validity needs only
        // a non-empty type.
        assertTrue(bus.isValid())
        assertFalse("a leg without a type is not shown", empty.isValid())
        assertFalse(LegPreview(type = "").isValid())
        assertNull(LegsDetails().shouldEnableViewTrip())
    }
}

/*
 * Deserializes hand-written server JSON with one shared Jackson ObjectMapper into a multileg
 * proposal response, vehicle live data and the contact-support configuration, then checks the
 * result field by field. Each test builds its JSON, reads it, and walks the nested objects with
 * non-null assertions, so a key renamed in a mapping annotation shows up as a null or a wrong
 * value. No Android runtime or network is involved.
 */
package via.rider.frontend

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import via.rider.frontend.entity.directions.VehicleLiveData
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations
import via.rider.frontend.entity.support.account.ContactSupportType
import via.rider.frontend.entity.support.account.LegalLinkType
import via.rider.frontend.response.MultilegProposalResponse

/**
 * Jackson mapping of server payloads into the API entities and responses: snake_case keys, nested
 * entities, and absent keys arriving as null.
 */
class ApiEntityJsonMappingTest {

    /**
     * Unknown keys are skipped instead of throwing, which is what lets the first payload carry
     * unknown_key and still parse.
     */
    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @Test
    fun multilegProposalResponse_mapsLegsPricesAndLargeRideId_andLeavesAbsentHeadersNull() {
        // The payload mixes cases on purpose: a stop given as an empty object, vehicle_live_data
        // sent as an explicit null, and a second trip price with no price key.
        val json = """
            {"uuid":"u-1","ride_id":9007199254740993,
             "duration_header":{"label":"Trip","text":"25 min",
                                "time":{"timestamp":1700000000,"timezone":"Asia/Riyadh","time_display_type":"PICKUP_ETA"}},
             "legs":[{"type":"walk","is_current":true,
                      "stops":[{"location":{"lat":24.71,"lng":46.67}},{}],
                      "polyline":[{"lat":24.7,"lng":46.6},{"lat":24.8,"lng":46.7}],
                      "vehicle_live_data":null}],
             "trip_prices":[{"label":"Total","price":"SAR 12"},{"label":"Discount"}],
             "unknown_key":1}
        """.trimIndent()

        val response = mapper.readValue(json, MultilegProposalResponse::class.java)

        assertEquals("u-1", response.uuid)
        // 9007199254740993 is 2^53 + 1, the first integer a double cannot hold exactly, so
        // equality here shows ride_id was read as a long and not through a floating-point value.
        assertEquals(9007199254740993L, response.rideId)
        // None of these headers appears in the JSON, so each must come back null rather than as an
        // empty object.
        assertNull(response.scheduledHeader)
        assertNull(response.etadHeader)
        assertNull(response.callToAction)
        // The time block sits two levels down, and its time_display_type string must map to the
        // enum constant of the same name.
        val time = response.durationHeader!!.time!!
        assertEquals(TimeDisplayType.PICKUP_ETA, time.timeDisplayType)
        assertEquals("Asia/Riyadh", time.timezone)
        val leg = response.legs!!.single()
        assertEquals(true, leg.isCurrent)
        assertNull(leg.pickupTitle)
        assertNull(leg.vehicleLiveData)
        assertEquals(24.71, leg.stops!![0].location!!.lat, 0.0)
        assertEquals(46.67, leg.stops!![0].location!!.lng, 0.0)
        assertNull("a stop without location keeps it null", leg.stops!![1].location)
        assertEquals(2, leg.polyline!!.size)
        // The JSON key is trip_prices while the property is tripPrice, so this size check also
        // covers the renamed mapping.
        assertEquals(2, response.tripPrice!!.size)
        assertNull(response.tripPrice!![1].price)
    }

    @Test
    fun vehicleLiveData_absentKeysAreNull_presentOnesMapNested() {
        // An empty object must leave every field null, including the isRealTime flag, so that flag
        // is nullable and has no false default.
        val empty = mapper.readValue("{}", VehicleLiveData::class.java)
        assertNull(empty.vanCurrentLocation)
        assertNull(empty.pickupEtaTimestamp)
        assertNull(empty.isRealTime)
        assertNull(empty.polylineToPickup)

        val full = mapper.readValue(
            """{"van_current_location":{"van_location":{"lat":1.5,"lng":2.5},"last_update_ts":42},
                "is_real_time":false,"polyline_to_pickup":[{"lat":1.0,"lng":2.0}]}""",
            VehicleLiveData::class.java
        )
        assertEquals(1.5, full.vanCurrentLocation!!.vanLocation!!.lat, 0.0)
        // last_update_ts maps to lastUpdateTimestamp, and the 42 must arrive as a Long.
        assertEquals(42L, full.vanCurrentLocation!!.lastUpdateTimestamp)
        assertEquals(false, full.isRealTime)
        assertEquals(2.0, full.polylineToPickup!!.single().lng, 0.0)
    }

    @Test
    fun contactSupportConfigurations_mapEmailKeyToMail_defaultsAndLegalLinks() {
        val json = """
            {"contact_support_items":{
               "call_contact_support_details":{"type":"CALL","label":"Call us",
                  "options":[{"label":"Riyadh","phone":"+966","is_default":true,"type":"CALL"}]},
               "email_contact_support_details":{"type":"EMAIL","show_additional_default_support_options":true,
                  "options":[{"label":"Mail","email":"help@example.com"}]}},
             "legal_items":[{"label":"Legal","links":[{"id":"1","label":"Write","url":"mailto:a@b.c","type":"MAILTO","is_fullscreen":true}]}]}
        """.trimIndent()

        val config = mapper.readValue(json, ContactSupportConfigurations::class.java)
        val items = config.contactSupportItems!!
        val call = items.callDetails!!
        assertEquals(ContactSupportType.CALL, call.type)
        assertFalse("absent show flag reads false", call.showDefault)
        assertNull(call.validOptions)
        assertTrue(call.options!!.single().isDefault)
        val mail = items.emailDetails!!.options!!.single()
        // The option's email key lands in the property named mail.
        assertEquals("help@example.com", mail.mail)
        assertFalse("absent is_default reads false", mail.isDefault)
        // The email option has no type key, so its type stays null even though the details block
        // around it is typed EMAIL.
        assertNull(mail.type)
        assertTrue(items.emailDetails!!.showDefault)

        assertNull(config.header)
        val legal = config.legalItems!!.single()
        val link = legal.links!!.single()
        assertEquals(LegalLinkType.MAILTO, link.type)
        assertEquals(true, link.isFullScreen)
        assertNull(link.webViewState)
        // toString is checked only by prefix: it must start with the class name, then id=1 and
        // label=Write in that order.
        assertTrue(link.toString().startsWith("ContactSupportLegalItemLinks(id=1, label=Write"))
        // The parent's toString embeds each link's own toString inside the list brackets.
        assertTrue(legal.toString().contains("links=[ContactSupportLegalItemLinks("))
    }
}

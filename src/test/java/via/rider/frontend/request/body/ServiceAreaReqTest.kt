/*
 * Serializes a ServiceAreaReq to a Jackson tree and checks the body under snake_case keys: manual
 * selection is always true and OVERLAY_POLYGONS is the only supported feature, plus the city id
 * and the app version nested in client_details, with the first argument null.
 */
package via.rider.frontend.request.body

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.clientinfo.ClientInfo

class ServiceAreaReqTest {

    @Test
    fun alwaysAsksForOverlayPolygonsAndManualSelection() {
        val body = ServiceAreaReq(null, ClientDetails.of(ClientInfo(appVersion = "1.0")), 7L)
        val json = ObjectMapper().valueToTree<com.fasterxml.jackson.databind.JsonNode>(body)

        assertEquals(true, json["support_manual_selection"].asBoolean())
        assertEquals(listOf("OVERLAY_POLYGONS"), json["supported_features"].map { it.asText() })
        assertEquals(7L, json["city_id"].asLong())
        assertEquals("1.0", json["client_details"]["app_version"].asText())
    }
}

/*
 * Serialized as its lowercase value, pickup or dropoff, not as its constant name.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonValue

/** Which side of the ride a whitelist of selectable locations is for. */
enum class ManualSelectionWhitelistType(@get:JsonValue val value: String) {
    PICKUP("pickup"),
    DROPOFF("dropoff")
}

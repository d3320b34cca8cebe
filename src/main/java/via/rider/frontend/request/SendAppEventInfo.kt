/*
 * Keeps event details as an ordered map that Jackson writes as the object's own fields and fills
 * key by key when reading. The constructor copies the given map, so later puts leave the caller's
 * map alone.
 */
package via.rider.frontend.request

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter

/**
 * The details of an app event ("event_info"), e.g. which terms and conditions were accepted. The
 * keys depend on the event type, so they are kept as a flat JSON object.
 */
class SendAppEventInfo @JvmOverloads constructor(values: Map<String, Any?> = emptyMap()) {

    private val values: MutableMap<String, Any?> = LinkedHashMap(values)

    @JsonAnyGetter
    fun getValues(): Map<String, Any?> = values

    @JsonAnySetter
    fun put(key: String, value: Any?): SendAppEventInfo {
        values[key] = value
        return this
    }

    override fun equals(other: Any?): Boolean = other is SendAppEventInfo && other.values == values

    override fun hashCode(): Int = values.hashCode()

    override fun toString(): String = "SendAppEventInfo$values"
}

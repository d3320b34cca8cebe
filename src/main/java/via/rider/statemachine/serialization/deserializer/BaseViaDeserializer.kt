/*
 * Subclasses call these helpers while building their object from a Jackson tree; a missing key and
 * an explicit JSON null both give the default.
 */
package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * Base of the state machine's deserializers: reads single fields of an object node, falling back
 * to a default when the field is absent or null.
 */
abstract class BaseViaDeserializer<T>(vc: Class<T>) : StdDeserializer<T>(vc) {

    protected fun readString(node: JsonNode, key: String, defaultValue: String?): String? {
        val value = node.get(key)
        return if (value == null || value.isNull) defaultValue else value.asText()
    }

    protected fun readInt(node: JsonNode, key: String, defaultValue: Int): Int {
        val value = node.get(key)
        // asInt(defaultValue) also gives the default when the value cannot be read as a number:
        // {"n": "7"} gives 7, while {"n": "x"} gives the default.
        return if (value == null || value.isNull) defaultValue else value.asInt(defaultValue)
    }
}
